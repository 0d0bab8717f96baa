package com.alvotro.liveastrology.activity.youtube;

/**
 * One playlist card: the playlist id, its title and its thumbnail.
 */
public class AlbumD {
    /**
     * These fields are set only by the constructor and are read directly by AlbumsAdapterD.
     */
    public String id, title, thumbnailUrl;

    public AlbumD(String id, String title, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }
}
