package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Users who liked a post: the first entries and the total count.
 */
public class DynamicLikeData implements Serializable {
    public ArrayList<ImageDetailLikeData> list = new ArrayList<ImageDetailLikeData>();
    public int total;
    public int size;
}
