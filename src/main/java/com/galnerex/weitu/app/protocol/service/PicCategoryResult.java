/*
 * Picture category reply: CodeData envelope with the categories under data.
 */
package com.galnerex.weitu.app.protocol.service;

import com.galnerex.weitu.app.protocol.PicCategoryData;

import java.util.List;

public class PicCategoryResult extends CodeData {
    public List<PicCategoryData> data;
}
