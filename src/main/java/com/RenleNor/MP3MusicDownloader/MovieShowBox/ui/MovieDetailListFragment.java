/*
 * Shows a movie's episodes in a grid, loads that list from the network, and when an episode is
 * tapped loads its streams into a quality dialog whose Play button opens an external player
 * activity. onCreateView builds the views, shows the progress view and calls loadData;
 * dataCallback then decodes and parses the reply, fills the adapter, switches to the list or empty
 * view and passes the description and name to MovieInfoFragment.setInfo. A tap cancels the shared
 * loader and calls loadStream, whose streamCallback builds the dialog. The fragment's fields link
 * these steps: the loader, the adapter, the selected episode and the chosen quality index. onStop
 * cancels the loader, and onStart reloads the episodes if the progress view is still showing.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailResult;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.StreamList;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieItem;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.StreamRequestRunner;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseParser;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseCallback;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.UrlBuilder;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.ThemeHelper;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.GridColumnCalculator;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.DownloadStorage;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter.MovieListAdapter;
import com.RenleNor.MP3MusicDownloader.helpers.SplashActivity;

import java.util.ArrayList;

public class MovieDetailListFragment extends Fragment {

    /**
     * setViewState switches these three containers so that exactly one of them is visible after
     * each call.
     */
    View progressContainer;
    View listContainer;
    View emptyContainer;
    Button tryAgainButton;

    public GridView gridView;

    /**
     * Replaced by the parsed episode list on each successful load; the adapter is built over it
     * once, in onCreateView, when it is still null.
     */
    protected ArrayList<MovieItem> movieList;
    protected MovieListAdapter adapter;

    protected UIApplication appInstance;
    protected MovieDetailSource movieDetail;

    /**
     * Last tapped episode; loadStream, the stream dialog's title and PlayClickListener all read
     * it.
     */
    protected MovieItem selectedItem;
    MenuItem sortMenuItem;

    /**
     * One runner serves both the episode request and the stream request; cancel() is called before
     * a stream load and in onStop.
     */
    protected StreamRequestRunner loader;
    /**
     * Name of the highlighted episode, written to and read from the saved state under
     * "Current_Episode".
     */
    protected String currentEpisode = "";
    protected int retryCount = 0;
    /**
     * Receives the episode-list reply started by loadData.
     */
    private ResponseCallback dataCallback = new ResponseCallback() {

        @Override
        public void onResult(String data) {
            // TextUtils.isEmpty is also true for null, so a missing reply and an empty one both
            // show the empty view and clear the info panel.
            if (TextUtils.isEmpty(data)) {
                AppLog.log("FrmMovieDetail_List", "The data is empty");
                showEmpty();
                MovieInfoFragment.setInfo("", "");
            } else {
                // The reply is decoded before parsing because the parser reads the decoded text.
                data = DownloadStorage.decode(data);
                MovieDetailResult result = ResponseParser.parseMovieDetail(data);

                // When parsing returns null, movieList keeps its earlier value, and the empty view
                // with its retry button is shown.
                if (result != null) {
                    movieList = result.episodes;
                    MovieInfoFragment.setInfo(result.description, result.name);
                }

                if (result != null && movieList != null) {
                    AppLog.log("FrmMovieDetail_List", "data ok .. " + movieList.size());

                    adapter.setItems(movieList);
                    showList();
                } else {
                    showEmpty();
                    MovieInfoFragment.setInfo("", "");
                }
            }
        }
    };

    /**
     * The hosting activity must be a FrmMovieDetail; the casts below throw ClassCastException
     * otherwise.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        AppLog.log("FrmMovieDetail_List", "onCreateView");
        setHasOptionsMenu(true);

        appInstance = (UIApplication) getActivity().getApplication();

        movieDetail = ((FrmMovieDetail) getActivity()).getMovie();

        View root = inflater.inflate(R.layout.frm_category, container, false);

        gridView = (GridView) root.findViewById(R.id.myGrid);
        // The column count comes from the current configuration and is worked out again in
        // onConfigurationChanged.
        gridView.setNumColumns(GridColumnCalculator.getEpisodeColumns(getResources().getConfiguration(), getActivity()));

        listContainer = root.findViewById(R.id.listContainer);
        progressContainer = root.findViewById(R.id.progressContainer);
        emptyContainer = root.findViewById(R.id.emptyContainer);

        tryAgainButton = ((Button) root.findViewById(R.id.bnt_tryagain));

        // Retry returns to the progress view, empties the grid, then requests the episodes again.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.log("FrmMovieDetail_List", " bntTryAgain.setOnClickListener");
                setViewState(false, false);
                clearAdapter();
                loadData();
            }
        });

        // On recreation the selected episode comes from the saved state under the same key written
        // in onSaveInstanceState(). Otherwise it comes from the movie detail.
        if (savedInstanceState != null) {
            currentEpisode = savedInstanceState.getString("Current_Episode");
        } else {
            currentEpisode = movieDetail.currentEpisode;
        }

        // set item name
        ((FrmMovieDetail) getActivity()).getSupportActionBar().setTitle(movieDetail.title);
        loader = new StreamRequestRunner(getActivity());

        gridView.setOnItemClickListener(itemClickListener);

        // When the fragment already holds a list, the existing adapter and its items are attached
        // to the new grid instead of a fresh one; a new adapter starts with currentEpisode
        // highlighted.
        if (movieList == null) {
            movieList = new ArrayList<MovieItem>();
            adapter = new MovieListAdapter(getActivity(), movieList, currentEpisode);
        }

        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setPadding(3, 10, 3, 10);
        gridView.setAdapter(adapter);

        setHasOptionsMenu(true);

        // The progress view must be showing before the request starts, since onStart uses its
        // visibility to decide whether to reload.
        setViewState(false, false);
        loadData();

        return root;
    }

    public void clearAdapter() {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * The item's title "Sort" is what onOptionsItemSelected matches on, so the two strings must
     * change together. The icon shows the current order: down for descending, up for ascending.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log("FrmMovieDetail_List", "onCreateOptionsMenu");
        sortMenuItem = menu.add("Sort");
        if (sortDescending) {
            sortMenuItem.setIcon(R.drawable.sortbysize_down);
        } else {
            sortMenuItem.setIcon(R.drawable.sortbysize_up);
        }

        MenuItemCompat.setShowAsAction(sortMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    // Shows the progress view while loading, otherwise the list or the empty view
    public void setViewState(boolean finisedLoading, boolean isEmpty) {
        if (finisedLoading) {
            if (isEmpty) {
                emptyContainer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            }
            progressContainer.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.log("FrmMovieDetail_List", "onOptionsItemSelected");
        String title = item.getTitle().toString();

        // Sorting happens only when the adapter has items; with an empty grid the flag and icon
        // stay as they are. For example, on a filled list the first tap flips false to true, sets
        // the down icon and calls adapter.sort(true).
        if (title.equals("Sort") && adapter != null) {
            if (adapter.getItems().size() > 0) {
                AppLog.log("FrmMovieDetail_List", "aaaaaaaa Sort");
                sortDescending = !sortDescending;
                if (sortDescending) {
                    sortMenuItem.setIcon(R.drawable.sortbysize_down);
                } else {
                    sortMenuItem.setIcon(R.drawable.sortbysize_up);
                }
                adapter.sort(sortDescending);
            }
        }
        // The result of super is always returned, whether or not a sort took place.
        return super.onOptionsItemSelected(item);
    }

    private boolean sortDescending = false;

    public void showEmpty() {
        setViewState(true, true);
    }

    /**
     * Requests the episode list for movieDetail.id; the reply arrives in dataCallback.
     */
    public void loadData() {
        AppLog.log("FrmMovieDetail_List", "threadLoadData");
        loader.execute(UrlBuilder.buildEpisodesUrl(movieDetail.id), dataCallback);
    }

    public void showList() {
        setViewState(true, false);
    }

    /**
     * Looks up the tapped episode, makes it current in both the fragment and the adapter, cancels
     * any request still running on the shared loader, then loads that episode's streams.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppLog.log("FrmMovieDetail_List", "onItemClick " + position);

            selectedItem = adapter.getMovie(position);
            currentEpisode = selectedItem.name;
            adapter.setSelectedEpisode(selectedItem.name);
            // show streams
            if (selectedItem != null) {
                loader.cancel();
                loadStream();
            }
        }
    };

    /**
     * Shows a short toast naming the episode, then requests its streams using the episode's link;
     * the reply goes to streamCallback.
     */
    private void loadStream() {
        AppLog.log("FrmMovieDetail_List", "threadLoadStream = " + selectedItem.name);
        Toast.makeText(getActivity(), "Loading: " + selectedItem.name, Toast.LENGTH_SHORT)
                .show();
        loader.execute(UrlBuilder.buildStreamUrl(selectedItem.link), streamCallback);
    }

    /**
     * Index of the chosen quality. It is kept between dialogs, is preselected in the next dialog
     * (the last quality when that dialog lists fewer), and indexes urls when Play is pressed.
     */
    int selectedStream = 0;
    /**
     * An empty reply shows no dialog and no toast; a parsed list with no items shows the "no
     * stream" toast.
     */
    private ResponseCallback streamCallback = new ResponseCallback() {

        @Override
        public void onResult(String data) {
            if (!TextUtils.isEmpty(data)) {

                AppLog.log("FrmMovieDetail_List", "result==" + data);
                data = DownloadStorage.decode(data);
                StreamList streams = ResponseParser.parseStreamList(data);

                if (streams != null && streams.items != null && streams.items.size() > 0) {
                    final int length = streams.items.size();
                    // Clamps the remembered index to the new list. For example, index 2 from an
                    // earlier dialog and a list of 2 streams gives min(2, 1) = 1, so the last
                    // quality is preselected.
                    selectedStream = Math.min(selectedStream, length - 1);

                    final CharSequence[] qualities = new CharSequence[length];
                    final CharSequence[] urls = new CharSequence[length];

                    ThemeHelper.getAccentColor(appInstance);

                    // This walks every stream once. For example, 3 streams give 3 qualities and
                    // 3 urls at matching indexes.
                    for (int i = 0; i < length; i++) {
                        qualities[i] = streams.items.get(i).quality;
                        urls[i] = streams.items.get(i).url;
                    }

                    // Each tap in the single-choice list stores its index in selectedStream, and
                    // Play later reads that field, so the choice survives until the next dialog.
                    AlertDialog dialog = new AlertDialog.Builder(
                            getActivity()).setTitle(selectedItem.name)
                            .setSingleChoiceItems(qualities, selectedStream,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            AppLog.log("FrmMovieDetail_List", "selectItem==" + which);

                                            selectedStream = which;

                                        }

                                    })
                            .setPositiveButton("Play", new PlayClickListener(urls)).create();

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                } else {
                    Toast.makeText(getActivity(), "Have no stream right now !",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }

        // Holds the urls array of its own dialog. The url is picked by the shared selectedStream
        // rather than by the button's which argument.
        class PlayClickListener implements DialogInterface.OnClickListener {

            private final CharSequence[] urls;

            PlayClickListener(CharSequence[] urls) {
                this.urls = urls;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedItem != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setClassName(SplashActivity.providerPlayerUrl, SplashActivity.providerPlayerUrl + ".ui.ProPlayer");
                        intent.setDataAndType(Uri.parse((String) urls[selectedStream]), "video/*");
                        intent.putExtra("title", selectedItem.name);
                        intent.putExtra("name", selectedItem.name);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("You need ProVPlayer for playing this video, Please install it for free. OK - install from google play…");
                        builder.setTitle("Install ProVPlayer !");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + SplashActivity.providerPlayerUrl)));
                                        } catch (ActivityNotFoundException anfe) {
                                            // if there is no market or browser to play with.
                                        }
                                    }
                                });
                        builder.show();
                    }

                }
            }
        }

    };

    /**
     * Stores the current episode so that onCreateView can restore its highlight after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("Current_Episode", currentEpisode);
        super.onSaveInstanceState(outState);
    }

    private ResponseCallback emptyCallback = new ResponseCallback() {

        @Override
        public void onResult(String data) {
        }
    };

    /**
     * Set by onStop; on the first start it is still false, so onStart does not repeat the load
     * that onCreateView began.
     */
    private boolean stopped;

    @Override
    public void onStart() {
        super.onStart();
        // An episode request that onStop cancelled starts again.
        if (stopped && progressContainer.getVisibility() == View.VISIBLE) {
            loadData();
        }
    }

    /**
     * Cancels whichever request is running, episode list or streams.
     */
    @Override
    public void onStop() {
        super.onStop();
        loader.cancel();
        stopped = true;
    }

    /**
     * Android calls this only when the activity handles configuration changes itself; the grid
     * then takes its column count from the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Grid3", "onConfigurationChanged=");

        gridView.setNumColumns(GridColumnCalculator.getEpisodeColumns(newConfig, getActivity()));

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
