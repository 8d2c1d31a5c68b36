package com.galnerex.weitu.app.protocol.service;

import java.util.ArrayList;

/**
 * A page of activity entries (data.list) and the total number of entries (data.size).
 */
public class ActivityImageResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public int size;
        public ArrayList<ActivityImageInfo> list;
    }
}
