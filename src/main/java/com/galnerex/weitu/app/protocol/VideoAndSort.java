package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

/**
 * Answer of a video upload: the stored video (data.file) and its thumbnail (data.file1).
 */
public class VideoAndSort extends CodeData {
    public DataBean data;

    public static class DataBean {
        public AvaterData file;
        public AvaterData file1;
    }
}
