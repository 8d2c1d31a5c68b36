/*
 * Reply of the finished-activities list: data is an object wrapping the AdvText2Data list; both
 * stay null unless filled.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.AdvText2Data;
import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Page of finished activities, under data.list.
 */
public class ActivityEndedListResult extends CodeData {
    public DataBean data;

    public static class DataBean {
        public ArrayList<AdvText2Data> list;
    }
}
