/*
 * Parsed reply whose data is the keyword strings themselves, in list order.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Recommended search keywords.
 */
public class RcKeyResult extends CodeData {
    public ArrayList<String> data;
}
