package com.galnerex.weitu.app.protocol;

/**
 * A picture tag the user can pick when publishing. ischoose is the local selection state.
 */
public class PicCategoryData {
    public int id;
    public String name;
    public int orders;
    public int tag;
    public boolean ischoose;
}
