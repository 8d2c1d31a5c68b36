/*
 * Reply listing the recharge packages as ComboListData entries directly under data.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

public class ComboListResult extends CodeData {
    public ArrayList<ComboListData> data;
}
