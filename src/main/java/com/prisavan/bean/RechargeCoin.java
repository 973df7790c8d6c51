/*
 * Read-only holder for one coin top-up option: an id, a title and a price kept as a boxed Double,
 * which can be null where a primitive would read 0.
 */
package com.prisavan.bean;

/** 学币充值项 */
public class RechargeCoin {
    private String id;
    private String title;
    private Double price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Double getPrice() {
        return price;
    }
}
