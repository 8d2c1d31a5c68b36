/*
 * Reply whose data list is the top level of a category tree; children nest deeper.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * All picture categories.
 */
public class NewImageClassify extends CodeData {
    public ArrayList<NewImageClassifyData> data;
}
