package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Head banner of an activity's sponsor; only the first entry's coverUrl is shown.
 */
public class ActivitybrandTopResult extends CodeData {
    public ArrayList<DataBean> data;

    public static class DataBean {
        public String coverUrl;
    }
}
