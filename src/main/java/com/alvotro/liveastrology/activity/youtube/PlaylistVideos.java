package com.alvotro.liveastrology.activity.youtube;

/**
 * The type of ChannelRecyclerViewFragment's playlist videos field, which nothing fills.
 */
public class PlaylistVideos {
}
