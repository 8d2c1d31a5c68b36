package com.galnerex.weitu.app.model;

import com.galnerex.weitu.app.protocol.MWTCategoryData;

/**
 * A home category entry of a categories answer. It has the same JSON fields as MWTCategoryData
 * (categoryID, categoryName, feedID, GroupName, coverImageInfo).
 */
public class HomeClassify extends MWTCategoryData {
}
