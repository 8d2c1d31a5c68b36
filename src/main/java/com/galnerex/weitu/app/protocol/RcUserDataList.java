package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

/**
 * A recommended user (userShow) with some of their pictures (imageUser).
 */
public class RcUserDataList {
    public ImageDetailLikeData userShow;
    public ArrayList<RcUserImageData> imageUser;
}
