/*
 * Holds article detail fields, and getlist parses the JSON array text in content into
 * AricleDataList items stored in contents. content must be set before getlist is called.
 */
package com.galnerex.weitu.app.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画吧详情
 *
 *
 */
public class ArticleCompletData {
    public int  categoryId ;
    public String content ;
    public String coverUrl ;
    public long creatTime ;
    public String description ;
    public int id ;
    public int status ;
    public String statusView ;
    public String subtitle ;
    public String title ;
    public int userId ;
    public int articleSysId;

    public ArrayList< AricleDataList > contents;

    public void getlist(){

        ArrayList< AricleDataList > list = new ArrayList<>();
        try {
            JSONArray arrays = new JSONArray(content);

            for ( int i = 0 ; i < arrays.length(); i++) {
                JSONObject object = arrays.getJSONObject(i);
                AricleDataList aricleDataList = new AricleDataList();
                // Each array element supplies height, width, url and content; missing keys fall
                // back to the optInt and optString defaults of 0 and an empty string.
                aricleDataList.height = object.optInt("height");
                aricleDataList.width = object.optInt("width");
                aricleDataList.url = object.optString("url");
                aricleDataList.content = object.optString("content");
                list.add(aricleDataList);
            }
            // Assigned only after the whole loop finishes, so any exception leaves contents as it
            // was rather than holding a partial list.
            this.contents = list;
        } catch ( Exception e ){

        }

    }

}
