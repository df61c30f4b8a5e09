/*
 * Shows movies matching a keyword and a genre picked from a single-choice dialog, which is built
 * with the support AlertDialog. Its Genres and Search menu items work as in GenreDialogFragment.
 * Search starts FrmCategory in search mode, and choosing a new genre triggers a reload from page
 * 1. Until a genre is picked, requests send the genre id "0".
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;

public class GenreMenuFragment extends CategoryBaseFragment
{
  private int genreIndex = -1;
  String keyword = "";
  /**
   * Sent as the genre filter until a genre is chosen in the dialog.
   */
  String genreId = "0";

  public GenreMenuFragment()
  {
  }

  public GenreMenuFragment(String keyword)
  {
    // The keyword stays fixed for the fragment's life and goes into every filtered request.
    this.keyword = keyword;
  }


  private void showGenreDialog()
  {
    // The list mirrors app.genres in order, so which is an index into that list. genreIndex starts
    // at -1, so no entry shows as checked until a genre is picked.
    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    String[] genreAry = new String[this.app.genres.size()];

    for (int i = 0; i < this.app.genres.size(); i++){
      genreAry[i] = app.genres.get(i).name;
    }

    builder.setTitle("Choose Genres").setSingleChoiceItems(genreAry, this.genreIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which)
      {
        // Picking the genre that is already checked just closes the dialog without reloading.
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
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Items are matched by title, so these strings must match the titles added in onCreateOptionsMenu(Menu,
    // MenuInflater).
    String title = item.getTitle().toString();
    if (title.equals("Search")) {
      Intent intent = new Intent(getActivity(), FrmCategory.class);
      intent.putExtra("Search", true);
      intent.putExtra("Name", "Search");
      intent.putExtra("Key", "");
      // Opens FrmCategory with Search set to true, Name "Search" and an empty Key.
      startActivity(intent);
    }
    else if (title.equals("Genres")) {
      this.showGenreDialog();
    }

    return super.onOptionsItemSelected(item);
  }


  @Override
  public void refreshData() {
    // Setting page back to 0 means the pre-increment in loadData asks for page 1; clearing
    // endOfData lets scrolling fetch later pages again.
    showState(false, false);
    this.page = 0;
    this.endOfData = false;
    adapter.clear();
    this.loadData();
  }

  @Override
  public void loadData() {
    // Each call moves page forward by one and asks for 32 items filtered by keyword and genre id.
    this.loader.execute(UrlBuilder.buildFilteredUrl(this.keyword, this.genreId, ++this.page, 32), loaderListener);
  }
}
