/*
 * Fetches one page of playlists for YOUTUBE_CHANNEL_ID with the YouTube client passed to the
 * constructor, running the call on a background thread and handing the response on as the
 * AsyncTask result.
 */
package com.alvotro.liveastrology.activity.youtube;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistListResponse;

import java.io.IOException;
import java.util.Collections;

/**
 * Lists the playlists of the app's channel; the result is null when the request fails.
 */
public class GetPlaylistChannelAsyncTask extends AsyncTask<String, Void, PlaylistListResponse> {

    public static final String YOUTUBE_CHANNEL_ID = "YOUR_YOUTUBE_CHANNEL_ID";
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * No page token is set, so only the first 25 playlists of the channel come back.
     */
    public static final long YOUTUBE_PLAYLIST_MAX_RESULTS = 25L;

    public YouTube mYouTubeDataApi;

    public GetPlaylistChannelAsyncTask(YouTube api) {
        mYouTubeDataApi = api;
    }

    @Override
    public PlaylistListResponse doInBackground(String... playlistIds) {
        try {
            // The snippet part carries each playlist's title and thumbnails.
            return mYouTubeDataApi.playlists().list(Collections.singletonList("snippet"))
                    .setChannelId(YOUTUBE_CHANNEL_ID)
                    .setMaxResults(YOUTUBE_PLAYLIST_MAX_RESULTS)
                    .setKey(YOUTUBE_API_KEY)
                    .execute();
        } catch (IOException e) {
            // Only an IOException is logged and mapped to null; other exceptions are not caught
            // here.
            Log.e("GetPlaylistChannel", "doInBackground: " + e);
            return null;
        }
    }
}
