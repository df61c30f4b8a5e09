/*
 * Shows a grid of movies that loads one page at a time and switches between a progress view, the
 * grid and an error view with a retry button. onCreateView builds the views, a
 * StreamRequestRunner, the item list and a MovieAdapter, and starts on the progress view.
 * Scrolling near the end calls loadMoreData, which calls loadData; subclasses override loadData to
 * send a request that reports to loaderListener. loaderListener parses the response, adds the
 * items to the adapter and shows the content or the error view. loadingMore blocks overlapping
 * loads, and endOfData stops them once the server reports no further pages.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.ItemPage;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseCallback;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.ResponseParser;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.network.StreamRequestRunner;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter.MovieAdapter;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.DownloadStorage;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.GridColumnCalculator;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;

import java.util.ArrayList;

public class CategoryBaseFragment extends Fragment {
    /**
     * Set when a parsed page reports hasMore as false, which stops the scroll listener from
     * requesting more; refreshData overrides in subclasses may clear it.
     */
    protected boolean endOfData;
    View emptyContainer;
    public GridView gridView;
    View listContainer;
    /**
     * True from loadMoreData until showContent or showError runs, so only one scroll-triggered
     * load is pending at a time.
     */
    private boolean loadingMore;
    View progressContainer;
    Button tryAgainButton;
    protected UIApplication app;
    protected MovieAdapter adapter;
    protected StreamRequestRunner loader;
    /**
     * Number of the last page requested; onCreateView and refreshData set it to 0, and subclasses
     * pre-increment it in loadData, so the first request is for page 1.
     */
    protected int page;
    boolean initialized;
    protected ArrayList<MovieDetailSource> items;
    /**
     * Opens FrmMovieDetail for the tapped grid position.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getMovie may return null. The intent is then still passed to startActivity() but carries no
            // extras.
            final MovieDetailSource itemCur = CategoryBaseFragment.this.adapter.getMovie(position);
            Intent intent = new Intent(getActivity(), FrmMovieDetail.class);
            if (itemCur != null) {
                intent.putExtra("ID", itemCur.id);
                intent.putExtra("Name", itemCur.name);
                intent.putExtra("Server", itemCur.server);
                intent.putExtra("Image", itemCur.image);
            }
            startActivity(intent);
        }
    };
    /**
     * Gets the raw response from the runner. An empty result, a page that fails to parse, or a
     * page whose item list is null each end in showError; otherwise the page's items are appended
     * and the grid is shown.
     */
    protected ResponseCallback loaderListener = new ResponseCallback() {
        @Override
        public void onResult(String result) {
            AppLog.log("FrmCategoryBase", "loaderToUIListener .. result == " + result);
            if (!TextUtils.isEmpty(result)) {
                ItemPage page  = ResponseParser.parsePage(DownloadStorage.decode(result));
                if (page!=null){
                    // items is replaced by the parsed page's list, and the adapter adds that
                    // list to the items it shows.
                    items = page.items;
                }

                if ((items != null) && (page!=null)){
                    AppLog.log("FrmCategoryBase", "data ok .. "+items.size());
                    adapter.addItems(items);
                    // The flag is only ever set here, never cleared, so a later page with hasMore
                    // true does not resume loading.
                    if (!page.hasMore) {
                        endOfData = true;
                    }

                    showContent();
                    return;
                }
                // Parsing produced no page, or the page had no item list.
                showError();
                return;
            }
            showError();
        }
    };


    /**
     * The adapter exists only after onCreateView, so calls made before then do nothing.
     */
    public void clearItems() {
        if (this.adapter != null) {
            this.adapter.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("FrmCategoryBase", "onCreateView");
        View rootView = inf.inflate(R.layout.frm_category, container, false);
        AdScheduler.showAd(getActivity());
        this.gridView = ((GridView) rootView.findViewById(R.id.myGrid));
        Configuration configuration = getResources().getConfiguration();
        // The column count and spacing both come from GridColumnCalculator for the current
        // configuration.
        this.gridView.setNumColumns(GridColumnCalculator.getMovieColumns(configuration, getActivity()));
        int spacing = GridColumnCalculator.getSpacing(configuration, getActivity());
        this.gridView.setVerticalSpacing(spacing);
        this.gridView.setHorizontalSpacing(spacing);
        // Sides get full spacing and top and bottom get half; a spacing of 8 gives padding of 8,
        // 4, 8, 4.
        this.gridView.setPadding(spacing, spacing / 2, spacing, spacing / 2);

        this.listContainer = rootView.findViewById(R.id.listContainer);
        this.progressContainer = rootView.findViewById(R.id.progressContainer);
        this.emptyContainer = rootView.findViewById(R.id.emptyContainer);
        this.initialized = true;
        this.page = 0;
        this.tryAgainButton = ((Button) rootView.findViewById(R.id.bnt_tryagain));
        this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the progress view, empties the grid, then calls the subclass's refreshData
                // to request the first page again.
                CategoryBaseFragment.this.showState(false, false);
                CategoryBaseFragment.this.clearItems();
                CategoryBaseFragment.this.refreshData();
            }
        });

        this.app = ((UIApplication) getActivity().getApplication());
        // onCreateView can run more than once for the same fragment, so the runner from an earlier
        // view is cancelled before it is replaced.
        if (this.loader != null) {
            this.loader.cancel();
        }

        this.loader = new StreamRequestRunner(getActivity());
        // The adapter is given the new empty list; later pages reach it through addItems.
        items = new ArrayList<MovieDetailSource>();
        adapter = new MovieAdapter(getActivity(), items);

        loadingMore = false;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this.itemClickListener);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page when the grid comes within 6 items of its end
                if ((!CategoryBaseFragment.this.endOfData) && (totalItemCount - visibleItemCount <= firstVisibleItem + 6) && (!CategoryBaseFragment.this.loadingMore)) {
                    AppLog.log("FrmCategoryBase", "onScroll Dang tai du lieu mLoadingMore==" + CategoryBaseFragment.this.loadingMore);
                    CategoryBaseFragment.this.loadMoreData();
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        setHasOptionsMenu(true);
        // Begins on the progress view. onCreateView requests nothing itself; data comes from a
        // scroll-triggered load or from a subclass.
        showState(false, false);
        return rootView;
    }

    // show == false displays the progress view; otherwise the list, or the empty view when error is set
    public void showState(boolean show, boolean error) {
        if (show) {
            if (error) {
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

    public void showContent() {
        // Clearing the flag here and in showError lets the scroll listener request the next page
        // once a response has been handled.
        loadingMore = false;
        showState(true, false);
    }

    public void showError() {
        loadingMore = false;
        showState(true, true);
    }

    /**
     * Does nothing in this class. The subclasses override it to reset paging and reload, and the
     * retry button calls it.
     */
    public void refreshData() {
    }

    protected void loadMoreData() {
        AppLog.log("FrmCategoryBase", "loadMoreData");
        // The flag is set before loadData, so onScroll callbacks that arrive while the request is
        // pending do not start another one.
        loadingMore = true;
        loadData();
    }

    /**
     * Does nothing in this class. Subclasses override it to build a URL for the next page and run
     * it through loader with loaderListener.
     */
    protected void loadData() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the column count follows the new configuration; spacing and padding keep the values
        // set in onCreateView.
        this.gridView.setNumColumns(GridColumnCalculator.getMovieColumns(newConfig, getActivity()));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // loader is assigned in onCreateView.
        this.loader.cancel();
        super.onDestroy();
    }
}
