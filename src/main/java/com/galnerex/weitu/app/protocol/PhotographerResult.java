/*
 * Parsed reply with photographer posts one level down, so readers go through data.list rather than
 * data.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Latest posts of photographers, under data.list.
 */
public class PhotographerResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<CircleListData> list;
    }
}
