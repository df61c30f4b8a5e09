/*
 * Wraps the app's default SharedPreferences, which are fetched on first use and cached in this
 * instance. Each setter opens an editor, writes one key and commits it at once, while each getter
 * falls back to a fixed default when the key is absent. The first-run flag is cleared as soon as
 * it is read, and search sources are stored as one comma-joined string of source keys. The class
 * also builds the download paths and shows the About dialog.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppPreferences {
	private static final String KEY_FIRST_RUN = "first_run";
	private static final String KEY_LAST_VERSION = "last_version";
	private static final String KEY_CURRENT_SONG_INDEX = "current_song_index";
	private static final String KEY_REPEAT_MODE = "repeat_mode";
	private static final String KEY_SHUFFLE = "shuffle";
	private static final String KEY_SCAN_MEDIA_ON_LOAD = "scan_media_on_load";
	private static final String KEY_SONG_DOWNLOAD_DIRECTORY = "song_download_directory";
	
	private static final String KEY_LAST_FEED_LIST_UPDATE = "last_feed_list_update";	
	private static final String KEY_SEARCH_SOURCES = "search_sources";
	private static final String KEY_DOWNLOAD_COUNT = "download_count";
	
	/**
	 * Built from the external storage root once, when the class loads; songsDir is the default
	 * download directory when none has been saved.
	 */
	public static final String appDir = Environment.getExternalStorageDirectory().toString() + "/tinytunes";
	public static final String songsDir = appDir + "/songs";
	
	
	
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Null means not read yet. Once read, it is held for the life of this instance, so later calls
	 * still see the first answer.
	 */
	private Boolean firstRun;
	
	
	public AppPreferences(Context context) {
		this.context = context;
	}
	
	/**
	 * Looks up the shared preferences only on the first call; later calls reuse the cached object.
	 */
	private SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		return prefs;
	}
	
	/**
	 * On the first call, the stored flag defaults to true and is then overwritten with false, so a
	 * later AppPreferences instance reports false. This instance keeps returning true because the
	 * cached field is checked first.
	 */
	public boolean isFirstRun() {
		if (firstRun == null) {
			firstRun = getPrefs().getBoolean(KEY_FIRST_RUN, true);
			if (firstRun) {
				Editor e = getPrefs().edit();
				e.putBoolean(KEY_FIRST_RUN, false);
				e.commit();				
			}
		}
		
		return firstRun;
	}
	
	public int getLastVersion() {
		return getPrefs().getInt(KEY_LAST_VERSION, 0);
	}
	
	public void setLastVersion(int version) {
		Editor e = getPrefs().edit();
		e.putInt(KEY_LAST_VERSION, version);
		e.commit();					
	}
	
	public void setCurrentSongIndex(int index) {
		Editor e = getPrefs().edit();
		e.putInt(KEY_CURRENT_SONG_INDEX, index);
		e.commit();					
	}
	
	public int getCurrentSongIndex() {
		return getPrefs().getInt(KEY_CURRENT_SONG_INDEX, 0);
	}
	
	public void setRepeatMode(int repeatMode) {
        Editor e = getPrefs().edit();
        e.putInt(KEY_REPEAT_MODE, repeatMode);
        e.commit();                                     
	}
	
	public int getRepeatMode() {
		return getPrefs().getInt(KEY_REPEAT_MODE, 0);
	}
	
	public void setShuffle(Boolean shuffle) {
		Editor e = getPrefs().edit();
		e.putBoolean(KEY_SHUFFLE, shuffle);
		e.commit();					
	}	
	
	public Boolean getShuffle() {
		return getPrefs().getBoolean(KEY_SHUFFLE, false);
	}
	
	/**
	 * Defaults to true, and resetAfterUpgrade removes the key so the default applies again.
	 */
	public Boolean getScanMediaOnLoad() {
		return getPrefs().getBoolean(KEY_SCAN_MEDIA_ON_LOAD, true);
	}
	
	/**
	 * After an upgrade the downloads are scanned again on the next launch.
	 */
	public void resetAfterUpgrade() {
		Editor e = getPrefs().edit();
		e.remove(KEY_SCAN_MEDIA_ON_LOAD);
		e.commit();
	}
	
	public String getSongDownloadDirectory() {
		return getPrefs().getString(KEY_SONG_DOWNLOAD_DIRECTORY, AppPreferences.songsDir);
	}
	
	public void setSongDownloadDirectory(String dir) {
		Editor e = getPrefs().edit();
		e.putString(KEY_SONG_DOWNLOAD_DIRECTORY, dir);
		e.commit();					
	}	
	
	/**
	 * A missing key gives 0, the epoch. Any exception while reading, such as a value stored under
	 * another type, also leaves 0.
	 */
	public Date getLastFeedListUpdate() {
		long d = 0;
		try {
			d = getPrefs().getLong(KEY_LAST_FEED_LIST_UPDATE, 0);
		}
		catch(Exception e) {
			//error, ignore it..
		}
		return new Date(d);
	}
	
	public void setLastFeedListUpdate(Date d) {
		Editor e = getPrefs().edit();
		// A null date is stored as 0, so it reads back the same as a missing value.
		e.putLong(KEY_LAST_FEED_LIST_UPDATE, d != null ? d.getTime() : 0);
		e.commit();					
	}
	
	/**
	 * With no stored value, every source except UNKNOWN is returned. Otherwise the stored string
	 * is split on commas, and keys that map to UNKNOWN are dropped. clearSearchSources leads to
	 * the all-sources default, but an empty list saved by setSearchSources stores "", which is not
	 * null and so takes the split path instead.
	 */
	public List<SongSource> getSearchSources() {
		List<SongSource> sources = new ArrayList<SongSource>();
		
		String se = getPrefs().getString(KEY_SEARCH_SOURCES, null);
		
		if (se != null) {
			for(String s : se.split(",")) {
				SongSource ss = SongSource.fromKey(s);
				if (ss != SongSource.UNKNOWN) {
					sources.add(ss);
				}							
			}
		}
		else {
			for(SongSource source : SongSource.values()) {
				if (source != SongSource.UNKNOWN) {
					sources.add(source);
				}				
			}
		}
		return sources;		
	}
	
	public void clearSearchSources() {
		Editor e = getPrefs().edit();
		e.remove(KEY_SEARCH_SOURCES);
		e.commit();					
	}
	
	
	/**
	 * Joins the keys with commas, adding a comma only before each key after the first: for sources
	 * with keys a and b this stores "a,b". A null or empty list stores "".
	 */
	public void setSearchSources(List<SongSource> sources) {
		String s = "";
		if (sources != null) {
			for(SongSource ss : sources) {
				if (s.length() > 0) s += ",";
				s += ss.key;
			}
		}
		Editor e = getPrefs().edit();
		e.putString(KEY_SEARCH_SOURCES, s);
		e.commit();					
	}
	
	/**
	 * Links web URLs in the about text and appends " v" plus the version name to the title. If the
	 * package lookup fails, the title has no version.
	 */
	public void showAboutDialog() {
		SpannableString s = new SpannableString(context.getString(R.string.about_message));
		Linkify.addLinks(s, Linkify.WEB_URLS);

		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);			
			version = " v" + pInfo.versionName;
		} catch (NameNotFoundException e) {}

		Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("OK", null);
	    builder.setTitle(context.getString(R.string.about) + version);
	    builder.setMessage(s);
	    AlertDialog d = builder.create();
	    d.show();

	    // Make the textview clickable. Must be called after show()
	    ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void setDownloadCount(int count) {
		Editor e = getPrefs().edit();
		e.putInt(KEY_DOWNLOAD_COUNT, count);
		e.commit();
	}
	
	public int getDownloadCount() {
		return getPrefs().getInt(KEY_DOWNLOAD_COUNT, 0);
	}
}
