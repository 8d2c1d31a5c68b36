package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Friend activity and message entries, directly under data.
 */
public class FriendDynamicResult extends CodeData {
    public ArrayList<FriendDynamicData> data;
}
