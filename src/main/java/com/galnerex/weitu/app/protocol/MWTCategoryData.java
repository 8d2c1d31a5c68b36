/*
 * Category entry whose usable ID depends on whether it is multi-level.
 */
package com.galnerex.weitu.app.protocol;

import com.galnerex.weitu.app.model.MWTImageInfo;

public class MWTCategoryData {

    public String categoryID;
    public String categoryName;
    public String feedID;
    public String GroupName;
    public MWTImageInfo coverImageInfo;
    public Boolean IsMultiLevel;
    public Integer priority;

    public String getRealCategoryID(){
        // IsMultiLevel is a Boolean that may be null. Null or false falls back to categoryID, and
        // only true returns feedID.
        if (IsMultiLevel != null && IsMultiLevel) {
            return feedID;
        }
        return categoryID;
    }

}
