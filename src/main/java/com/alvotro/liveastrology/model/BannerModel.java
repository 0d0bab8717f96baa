/*
 * Holds one banner's image value, set once through the constructor.
 */
package com.alvotro.liveastrology.model;

public class BannerModel {
    public String image;

    public BannerModel(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
