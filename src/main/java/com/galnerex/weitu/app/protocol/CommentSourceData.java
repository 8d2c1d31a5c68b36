package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * Where a circle picture came from (for example an activity), parsed from the picture's source
 * JSON string.
 */
public class CommentSourceData implements Serializable {
    public String tag;
    public String type;
    public Integer sourceId;
    public String sourcePage;

    public CommentSourceData(String tag, String type, Integer sourceId) {
        this.tag = tag;
        this.type = type;
        this.sourceId = sourceId;
    }
}
