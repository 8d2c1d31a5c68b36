/*
 * Models an activity video response: CodeData's inherited fields plus a DataBean giving one
 * video's activity, votes, user, URL, thumbnail and size.
 */
package com.galnerex.weitu.app.common;

import com.galnerex.weitu.app.protocol.service.CodeData;

public class ActivityVideoResult extends CodeData {
    public DataBean data;

    public static class DataBean {

        public int activityId;
        public int voteAmount;
        public int userId;
        public int id;
        public long creatTime;
        public long vedioId;
        public String vedioUrl;
        public String thumbnail;
        public int width;
        public int height;
    }
}
