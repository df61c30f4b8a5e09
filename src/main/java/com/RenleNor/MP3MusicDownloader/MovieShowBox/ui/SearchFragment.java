/*
 * Runs keyword searches from a SearchView placed in the action bar. The view is expanded and
 * focused when the menu is created. Submitting a non-empty query stores it as the keyword and
 * reloads from page 1. loadData sends a search request for the next page of 32 only while a
 * keyword is set.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;

public class SearchFragment extends CategoryBaseFragment {

	String keyword = "";
	String genreId = "";
	/**
	 * Tag used for every log line written by this fragment.
	 */
	private String logTag = "FrmCategorySearch";

	public SearchFragment() {
		super();
	}

	public SearchFragment(String keyword, String genreId) {
		super();
		this.keyword = keyword;
		this.genreId = genreId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem mnSearchItem = menu.add("Search");
		mnSearchItem.setIcon(R.drawable.ic_action_search);
		MenuItemCompat.setShowAsAction(mnSearchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// The SearchView is built from the action bar's themed context, which requires the host
		// activity to be a FrmCategory.
		SearchView searchView = new SearchView(((FrmCategory)getActivity())
				.getSupportActionBar().getThemedContext());

		searchView.setOnQueryTextListener(new SearchQueryListener(searchView));
		searchView.onActionViewExpanded();
		searchView.requestFocus();
		// No search has run yet, so the list view replaces the progress view that onCreateView
		// left showing.
		this.showState(true, false);
		MenuItemCompat.setActionView(mnSearchItem, searchView);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void refreshData() {
		AppLog.log(this.logTag, "threadRefreshData");
		this.showState(false, false);
		this.page = 0;
		this.endOfData = false;
		adapter.clear();
		this.loadData();
	}

	@Override
	public void loadData() {
		AppLog.log(this.logTag, "threadLoadData");
		// commons-lang3 isEmpty is true for both null and an empty string. With no keyword nothing
		// is requested, so a scroll-triggered loadMoreData leaves loadingMore set.
		if (!org.apache.commons.lang3.StringUtils.isEmpty(this.keyword)) {
			AppLog.log(this.logTag, "threadLoadData keyWord=="
					+ this.keyword);
			this.loader.execute(UrlBuilder.buildSearchUrl(this.keyword,
					++this.page, 32), loaderListener);
		}

	}

	class SearchQueryListener implements
			SearchView.OnQueryTextListener {

		SearchQueryListener(SearchView searchView) {
			this.searchView = searchView;
		}

		public boolean onQueryTextChange(String newText) {
			// Returning false leaves typing to the SearchView's default handling; no search runs
			// until the query is submitted.
			return false;
		}

		public boolean onQueryTextSubmit(String query) {
			AppLog.log(logTag, "search ;" + query);
			// Empty submissions are ignored, but still return true so the submit event counts as
			// handled.
			if (!TextUtils.isEmpty(query)) {
				keyword = query;
				refreshData();
				// Clearing focus after starting the search moves focus away from the query field.
				this.searchView.clearFocus();
			}
			return true;
		}

		private final SearchView searchView;
	}
}
