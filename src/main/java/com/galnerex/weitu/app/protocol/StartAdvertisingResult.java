/*
 * Parsed reply whose data is the list of circle adverts, unwrapped.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

public class StartAdvertisingResult extends CodeData {
    public ArrayList<StartAdvertisingData> data;
}
