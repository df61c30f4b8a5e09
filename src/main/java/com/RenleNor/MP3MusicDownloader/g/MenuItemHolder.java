/*
 * Caches a menu row's title view so recycled rows skip lookup.
 */
package com.RenleNor.MP3MusicDownloader.g;

import android.widget.TextView;

class MenuItemHolder {
	TextView titleView;
}
