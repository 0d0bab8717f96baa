/*
 * Shows the YouTube playlists returned by GetPlaylistChannelAsyncTask as cards in a two-column
 * grid. onCreate builds a YouTube Data API client and starts the task, and onCreateView builds
 * albumList, the AlbumsAdapterD over it and the grid. When the task delivers its result, each
 * Playlist becomes an AlbumD of its id, title and medium thumbnail URL and is appended to
 * albumList. refreshAlbums then tells the adapter to redraw. The back key and the toolbar arrow
 * both remove the fragment and pop the back stack.
 */
package com.alvotro.liveastrology.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.squareup.picasso.Picasso;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.activity.youtube.AlbumD;
import com.alvotro.liveastrology.activity.youtube.AlbumsAdapterD;
import com.alvotro.liveastrology.activity.youtube.GetPlaylistChannelAsyncTask;
import com.alvotro.liveastrology.activity.youtube.GridSpacingItemDecoration;
import com.alvotro.liveastrology.activity.youtube.PlaylistCardAdapter;
import com.alvotro.liveastrology.activity.youtube.PlaylistVideos;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class ChannelRecyclerViewFragment extends Fragment{

    public static final String ARG_YOUTUBE_PLAYLIST_IDS = "YOUTUBE_PLAYLIST_IDS";
    public static final String ARG_YOUTUBE_PLAYLIST_ID = "YOUTUBE_PLAYLIST_ID";

    public final static int SPINNER_ITEM_DROPDOWN_LAYOUT_ID =
            android.R.layout.simple_spinner_dropdown_item;

    public final static int SPINNER_ITEM_LAYOUT_ID =
            android.R.layout.simple_spinner_item;

    /**
     * Titles of the fetched playlists, in the same order as their AlbumD items are appended; it is
     * rebuilt as a new list each time a non-null result arrives.
     */
    public ArrayList<String> mPlaylistTitles;



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view must be focusable and hold focus, otherwise it never receives the key events
        // that the listener below handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key press is acted on, so the matching ACTION_UP falls through to
                // return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The fragment is removed and the top back-stack entry is popped at once;
                        // returning true stops the activity from also handling this back press.
                        getFragmentManager().beginTransaction().remove(ChannelRecyclerViewFragment.this).commit();
                        getFragmentManager().popBackStackImmediate();
                        return true;
                    }
                }
                return false;
            }
        });


    }

    public Toolbar toolbar;
    public RecyclerView.LayoutManager mLayoutManager;
    public String mPlaylistId;
    public String[] mPlaylistIds;
    public RecyclerView mRecyclerView;
    public PlaylistCardAdapter mPlaylistCardAdapter;

    public PlaylistVideos mPlaylistVideos;


    public PlaylistListResponse playlistListResponse;
    public RecyclerView recyclerView;
    public AlbumsAdapterD adapter;
    public List<AlbumD> albumList;

    public YouTube mYouTubeDataApi;

    /**
     * Used to build the YouTube Data API client
     */
    public final GsonFactory mJsonFactory = new GsonFactory();
    public final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();

    /**
     * Static route from the task callback to prepareAlbums; it needs the adapter, so it only works
     * after onCreateView has run.
     */
    public static void refreshAlbums(ChannelRecyclerViewFragment channelRecyclerViewFragment) {
        channelRecyclerViewFragment.prepareAlbums();
    }

    public static ChannelRecyclerViewFragment newInstance(YouTube youtubeApi, String playlistId){
        ChannelRecyclerViewFragment channelRecyclerViewFragment = new ChannelRecyclerViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_YOUTUBE_PLAYLIST_ID, playlistId);
        channelRecyclerViewFragment.setArguments(args);
        // onCreate later builds its own client into mYouTubeDataApi, which replaces the one stored
        // here.
        channelRecyclerViewFragment.setYouTubeDataApi(youtubeApi);
        return channelRecyclerViewFragment;
    }
    public void setYouTubeDataApi(YouTube youtubeDataApi){ mYouTubeDataApi = youtubeDataApi; }

    private void prepareAlbums() {
        // Rebinds every item from albumList, because no changed range is given.
        adapter.notifyDataSetChanged();
    }


    /**
     * Converts density-independent pixels to whole pixels with the screen metrics, rounded to the
     * nearest; at density 1.5, 2 dp gives 3 px, and at density 2.0 it gives 4 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes
        setRetainInstance(true);

        // With no network, a short toast is shown and removal of this fragment is committed;
        // commit only schedules the removal, so the lines below still run.
        if (!InternetConnectionCheck.haveNetworkConnection(getActivity())) {
            Toast.makeText(getActivity(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        /** Initialize the YouTube Data Api object */
        mYouTubeDataApi = new YouTube.Builder(mTransport, mJsonFactory, null)
                .setApplicationName(getResources().getString(R.string.app_name)).build();


        /** The YouTube Playlist Id to display */
        mPlaylistId = "PL5e4TYpYHqtgs_iPT_rB-DCUD4s8ufOVu";
        if (getArguments() != null) {
            // A value under this key overrides the default id; a missing key keeps the default.
            mPlaylistId = getArguments().getString(ARG_YOUTUBE_PLAYLIST_ID, mPlaylistId);
        }

        GetPlaylistChannelAsyncTask getPlaylistChannelAsyncTask = new GetPlaylistChannelAsyncTask(mYouTubeDataApi) {
            @Override
            public void onPostExecute(PlaylistListResponse results) {
                playlistListResponse = results;

                // A null result leaves albumList and mPlaylistTitles as they were and skips the
                // refresh.
                if (playlistListResponse == null) return;

                mPlaylistTitles = new ArrayList<String>();

                for (Playlist element : playlistListResponse.getItems()) {
                    mPlaylistTitles.add(element.getSnippet().getTitle());
                    // The title and thumbnail URL come from the playlist's snippet, the id from
                    // the playlist itself; the card uses the medium-size thumbnail.
                    AlbumD album = new AlbumD(element.getId(), element.getSnippet().getTitle(), element.getSnippet().getThumbnails().getMedium().getUrl());
                    // Appends to the list created in onCreateView, which the adapter shares, so
                    // this callback relies on onCreateView having run first.
                    albumList.add(album);
                }


                refreshAlbums(ChannelRecyclerViewFragment.this);
            }
        };
        // Runs the fetch with mPlaylistIds as its parameters; the onPostExecute override above
        // receives the result.
        getPlaylistChannelAsyncTask.execute(mPlaylistIds);







    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Turns off Picasso's debug colour markers on loaded images.
        Picasso.with(getActivity()).setIndicatorsEnabled(false);
        /**
         * Inflate the layout configured for this fragment.
         */
        View view = inflater.inflate(R.layout.ragment_main, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.youtube);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the back key: remove this fragment, then pop the back stack
                // immediately.
                getFragmentManager().beginTransaction().remove(ChannelRecyclerViewFragment.this).commit();
                getFragmentManager().popBackStackImmediate();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // A retained fragment keeps its albums across a rotation, where onCreate does not fetch again
        if (albumList == null) {
            albumList = new ArrayList<>();
        }
        adapter = new AlbumsAdapterD(getActivity(), albumList);

        // Every third item spans the full width of the two-column grid
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both columns, positions 1 and 2 share the next row, and
                // position 3 takes a full row again.
                return (position % 3 == 0 ? 2 : 1);
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The spacing is 2 dp, converted to pixels by dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(2), true));
        // Adapter changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;

    }
}
