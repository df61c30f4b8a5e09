/*
 * Lists movies that match a keyword, filtered by a genre the user picks from a single-choice
 * dialog. The options menu adds Genres and Search items. Search opens FrmCategory in search mode,
 * and Genres opens the dialog. Picking a different genre stores its id and reloads the grid from
 * page 1 through refreshData and loadData.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;

public class GenreDialogFragment extends CategoryBaseFragment {
	/**
	 * Set only by the constructor and sent with every request; the no-argument constructor leaves
	 * it empty.
	 */
	String keyword = "";
	/**
	 * Empty until a genre is picked, so earlier requests carry an empty genre id.
	 */
	String genreId = "";
	private int genreIndex = -1;

	public GenreDialogFragment() {
		super();
		this.keyword = "";
	}

	public GenreDialogFragment(String keyword) {
		super();
		this.keyword = keyword;
	}

	private void showGenreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		// Entries follow app.genres order, so which indexes app.genres directly. genreIndex starts
		// at -1, so no genre shows as checked until one is picked.
		String[] genreAry = new String[this.app.genres.size()];

		for (int i = 0; i < this.app.genres.size(); i++)
			genreAry[i] = app.genres.get(i).name;

		builder.setTitle("Choose Genres").setSingleChoiceItems(genreAry, this.genreIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking the genre that is already checked only closes the dialog, with
						// no reload.
						if (genreIndex != which) {
							genreId = app.genres.get(which).id;
							refreshData();
							genreIndex = which;
						}
						dialog.dismiss();
					}
				});
		builder.setIcon(R.drawable.collections_dark);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem mnGenre = menu.add("Genres");
		mnGenre.setIcon(R.drawable.collections_dark);
		MenuItemCompat.setShowAsAction(mnGenre, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem mnSearch = menu.add("Search");
		mnSearch.setIcon(R.drawable.ic_action_search);
		MenuItemCompat.setShowAsAction(mnSearch, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are told apart by their title text, which must match the strings passed to
		// menu.add.
		String title = item.getTitle().toString();
		if (title.equals("Search")) {
			Intent intent = new Intent(this.getActivity(),
					FrmCategory.class);
			// FrmCategory receives Search set to true, a Name of "Search" and an empty Key.
			intent.putExtra("Search", true);
			intent.putExtra("Name", "Search");
			intent.putExtra("Key", "");
			startActivity(intent);
		} else if (title.equals("Genres")) {
			this.showGenreDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void refreshData() {
		// Going back to page 0 and clearing endOfData makes loadData request page 1 and lets
		// scrolling load further pages for the new filter.
		showState(false, false);
		this.page = 0;
		this.endOfData = false;
		adapter.clear();
		this.loadData();
	}

	@Override
	public void loadData() {
		// The page is incremented before the URL is built, and each request asks for 32 items.
		this.loader.execute(
				UrlBuilder.buildFilteredUrl(this.keyword,
						this.genreId, ++this.page, 32),
				loaderListener);
	}
}
