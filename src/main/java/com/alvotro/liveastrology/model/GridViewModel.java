/*
 * Mutable pair of a web string and an int imageID, each with a plain getter and setter.
 */
package com.alvotro.liveastrology.model;

public class GridViewModel {
    public String web;
    public int imageID;

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }
}
