package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Comments of a post: the first entries and the total count.
 */
public class DynamicCommentData implements Serializable {
    public ArrayList<CircleCommentData> list = new ArrayList<CircleCommentData>();
    public int total;
    public int size;
}
