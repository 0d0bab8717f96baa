/*
 * Gson target for one puja: image, product name, price and overseas price, all kept as strings.
 */
package com.alvotro.liveastrology.model;

public class PujaModel {
    public String img, productName, price, overseasPrice;

    public String getImg() {
        return img;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getOverseasPrice() {
        return overseasPrice;
    }
}
