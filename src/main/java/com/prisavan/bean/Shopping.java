/*
 * One promotable product with an id, a title and a price kept as a String, so callers parse the
 * price before doing any arithmetic.
 */
package com.prisavan.bean;

/** 可推广的商品 */
public class Shopping {
    private String id;
    private String title;
    private String price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
