package com.galnerex.weitu.app.protocol;

/**
 * A tag suggestion: its name, how many pictures carry it, and a sample picture.
 */
public class TagSearchData {
    private String name;
    private String quantity;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
