/*
 * Lists the movies of one genre, page by page, and titles the host's action bar "Genres: " with
 * the genre name. The genre comes from the constructor or, when none was given, from the host
 * activity's intent extras ID and Name. The host is cast to FrmCategory.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.os.Bundle;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;

public class GenreFragment extends CategoryBaseFragment {
	Genre genre;

	public GenreFragment() {
		super();
	}

	public GenreFragment(Genre genre) {
		super();
		this.genre = genre;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system: the genre comes from the FrmCategory extras it was built from.
		if (this.genre == null) {
			this.genre = new Genre(getActivity().getIntent().getStringExtra("ID"), getActivity().getIntent().getStringExtra("Name"));
		}

		((FrmCategory) this.getActivity()).getSupportActionBar()
				.setTitle("Genres: " + this.genre.name);
	}

	@Override
	public void refreshData() {
		// Resets to page 0 and empties the grid, so loadData asks for page 1 again; endOfData is
		// left as it was.
		showState(false, false);
		this.page = 0;
		adapter.clear();
		this.loadData();
	}

	@Override
	public void loadData() {
		// Requests the next page of this genre's id, 32 items per page.
		this.loader.execute(
				UrlBuilder.buildGenreUrl(genre.id, ++this.page,
						32), loaderListener);
	}

}
