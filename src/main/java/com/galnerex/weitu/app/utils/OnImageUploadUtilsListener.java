package com.galnerex.weitu.app.utils;

import com.galnerex.weitu.app.protocol.AvaterData;

import java.util.ArrayList;

/**
 * Result of an ImageUploadUtils run: the server data of every uploaded picture, or a failure.
 */
public interface OnImageUploadUtilsListener {

    void onSuccess(ArrayList<AvaterData> datas);

    void onFailure(int code, String message);
}
