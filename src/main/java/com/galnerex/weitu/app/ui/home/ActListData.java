/*
 * Lazily created shared holder for a list of RCImageDetailData that other code fills and reads
 * through getActListData.
 */
package com.galnerex.weitu.app.ui.home;

import com.galnerex.weitu.app.protocol.RCImageDetailData;

import java.util.ArrayList;

public class ActListData {

    private static ActListData actListData = null;

    public static ActListData getActListData() {
        if (actListData == null) {
            actListData = new ActListData();
        }
        return actListData;
    }

    /**
     * Starts null; nothing in this class fills it.
     */
    public ArrayList<RCImageDetailData> mFoundListData;

}
