package com.alvotro.liveastrology.activity.youtube;

/**
 * The type of ChannelRecyclerViewFragment's playlist card adapter field; the fragment shows its
 * playlists through AlbumsAdapterD.
 */
public class PlaylistCardAdapter {
}
