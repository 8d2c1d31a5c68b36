package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Comments of a picture in an image detail: the first entries and the total count.
 */
public class ImageDetailCommentV1Data implements Serializable {
    public ArrayList<ImageDetailCommentData> list;
    public int total;
}
