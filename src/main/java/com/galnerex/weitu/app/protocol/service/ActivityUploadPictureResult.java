package com.galnerex.weitu.app.protocol.service;

import java.io.Serializable;

/**
 * Answer of posting a picture into an activity or a topic: the new entry's imageId.
 */
public class ActivityUploadPictureResult extends CodeData {
    public DataBean data;

    public static class DataBean implements Serializable {
        public long imageId;
    }
}
