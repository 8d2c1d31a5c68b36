package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * A page of circle posts found by category, under data.list.
 */
public class CircleActionResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<CircleListData> list;
    }
}
