package com.galnerex.weitu.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Likes of a picture in an image detail: the first users and the total count.
 */
public class ImageDetailLikeV1Data implements Serializable {
    public ArrayList<ImageDetailLikeData> list;
    public int total;
}
