package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.protocol.service.CodeData;

import java.util.ArrayList;

/**
 * Answer of a file upload or a video save: the stored files.
 */
public class AssertUploadResult extends CodeData {
    public ArrayList<AvaterData> data;
}
