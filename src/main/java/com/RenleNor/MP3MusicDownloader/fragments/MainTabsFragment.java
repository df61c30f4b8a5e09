/*
 * Hosts the six library tabs in a scrollable TabLayout backed by a ViewPager. The pager creates
 * each tab's fragment through TabPagerAdapter in a fixed order: tracks, albums, artists, genres,
 * playlists, folders. It also wires this fragment's toolbar as the activity's action bar and links
 * it to the activity's navigation drawer. A single floating button is shown only on the tracks and
 * playlist tabs. On those tabs it triggers shuffle or the create-playlist dialog. The refresh
 * methods reach into the child fragments by index, so they depend on all six existing in the child
 * fragment manager in pager order.
 */
package com.RenleNor.MP3MusicDownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RenleNor.MP3MusicDownloader.R;

public class MainTabsFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The child fragment manager is used so the tab fragments belong to this fragment; the
        // refresh methods and the button look them up there by index.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), getActivity()));
        // With 6 pages, a limit of 5 keeps every other page alive from any position, so all six
        // child fragments stay created and can be refreshed by index.
        viewPager.setOffscreenPageLimit(5);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The activity must be an AppCompatActivity; the toolbar inside this fragment becomes its
        // support action bar, and the home-as-up flag gives room for the drawer icon.
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looked up in the activity's view tree rather than rootView, because the drawer belongs
        // to the host layout.
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
        // app_name serves as both the open and close description. syncState then sets the toolbar
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Starts hidden; only the tab selection handler below shows it, on positions 0 and 4.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the selected tab. Position 0 shuffles tracks and 4 opens the
                // new-playlist dialog. Other positions do nothing, and the button is hidden there.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        ((TracksFragment) getChildFragmentManager().getFragments().get(0)).shuffleClick();
                        break;
                    case 4:
                        ((PlaylistFragment) getChildFragmentManager().getFragments().get(4)).showCreatePlaylistDialog();
                        break;
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabSelectionHandler(fab));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager is deferred to a posted Runnable, so it runs on a later pass of the
        // main thread's queue after onCreateView has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return rootView;
    }

    /**
     * Reloads only the playlist tab, found at index 4 of the child fragments.
     */
    public void refreshPlaylistTab() {
        ((PlaylistFragment) getChildFragmentManager().getFragments().get(4)).refreshPlaylists();
    }

    /**
     * Refresh all Tabs inside MainTabsFragment.
     */
    public void refreshTabs(boolean firstTime) {
        TracksFragment trackFragment = (TracksFragment) getChildFragmentManager().getFragments().get(0);
        AlbumsFragment albumsFragment = (AlbumsFragment) getChildFragmentManager().getFragments().get(1);
        ArtistsFragment artistsFragment = (ArtistsFragment) getChildFragmentManager().getFragments().get(2);
        GenresFragment genresFragment = (GenresFragment) getChildFragmentManager().getFragments().get(3);
        PlaylistFragment playlistFragment = (PlaylistFragment) getChildFragmentManager().getFragments().get(4);
        FolderFragment folderFragment = (FolderFragment) getChildFragmentManager().getFragments().get(5);

        if (firstTime) {
            trackFragment.refresh();
            albumsFragment.refresh();
            artistsFragment.refresh();
            genresFragment.refreshGenres();
            playlistFragment.refreshPlaylists();
            folderFragment.refreshTracks();
        } else {
            albumsFragment.refresh();
            artistsFragment.refresh();
            genresFragment.refreshGenres();
            playlistFragment.refreshPlaylists();
            folderFragment.refreshTracks();
        }

    }

    /**
     * Keeps the floating button in step with the selected tab. Its icon and visibility must match
     * what the click listener does for that position.
     */
    class TabSelectionHandler implements TabLayout.OnTabSelectedListener {
        final FloatingActionButton fab;

        TabSelectionHandler(FloatingActionButton fab) {
            this.fab = fab;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // For example, selecting position 4 shows the button with the add icon, while
            // positions 1, 2, 3 and 5 fall to default and hide it.
            switch (tab.getPosition()) {
                case 0:
                    fab.show();
                    fab.setImageDrawable(
                            ContextCompat.getDrawable(
                                    getContext(), R.drawable.ic_shuffle_black_24dp));
                    break;
                case 4:
                    fab.show();
                    fab.setImageDrawable(
                            ContextCompat.getDrawable(
                                    getContext(), R.drawable.ic_add_white_48dp));
                    break;
                default:
                    fab.hide();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Maps pager positions to new tab fragments and their titles. Positions outside 0 to 5 yield
     * null for both, and getCount keeps the pager within that range.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new TracksFragment();
                    break;
                case 1:
                    fragment = new AlbumsFragment();
                    break;
                case 2:
                    fragment = new ArtistsFragment();
                    break;
                case 3:
                    fragment = new GenresFragment();
                    break;
                case 4:
                    fragment = new PlaylistFragment();
                    break;
                case 5:
                    fragment = new FolderFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem and getPageTitle, and to the
            // indexes used by refreshTabs.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            switch (position) {
                case 0:
                    title = context.getString(R.string.track);
                    break;
                case 1:
                    title = context.getString(R.string.album);
                    break;
                case 2:
                    title = context.getString(R.string.artist);
                    break;
                case 3:
                    title = context.getString(R.string.genres);
                    break;
                case 4:
                    title = context.getString(R.string.playlist);
                    break;
                case 5:
                    title = context.getString(R.string.folder);
                    break;
            }
            return title;
        }
    }
}
