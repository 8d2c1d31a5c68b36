/*
 * Serializable activity record held in public fields, with one method that builds the urls list
 * from the comma-separated fullLogoUrl string.
 */
package com.galnerex.weitu.app.protocol.service;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityDetailData  implements Serializable{
    public Integer id;
    public String  introduce;
    public String name;
    public String logoUrl;
    public String tag;
    public ArrayList<String> urls;
    public Integer userCount;
    public Long beginDate;
    public Integer imageCount;
    public String fullLogoUrl;
    public Long creatTime;
    public int partFlag;
    public ArrayList<ActivityImageInfo> topImageList;
    public ArrayList<ActivityUserData> topUserList;
    public Integer orders;
    public Long endDate;
    public String summary;

    /**
     * Splits fullLogoUrl on commas into a new urls list; a null or empty fullLogoUrl leaves urls
     * as it was, which may be null.
     */
    public void setUrlList(){
        if(!TextUtils.isEmpty(fullLogoUrl)){
            String[] sourceStrArray = fullLogoUrl.split(",");
            urls = new ArrayList<String>();
            for (int i = 0; i < sourceStrArray.length; i++) {
                urls.add(sourceStrArray[i]);
            }
            // Only a two-entry list is doubled, so "a,b" becomes [a, b, a, b]; one entry, or three
            // or more, stay exactly as split.
            if(urls.size() > 1 && urls.size() < 3){
                urls.addAll(urls);
            }
        }
    }
}
