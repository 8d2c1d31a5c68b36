package com.galnerex.weitu.app.visearch;

import com.visenze.visearch.android.BaseSearchParams;
import com.visenze.visearch.android.UploadSearchParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills in the parameters of a picture search: the page size and the metadata every hit must
 * carry for the result screens (size, Chinese keywords, rights).
 */
public class DataHelper {

    private static final int PAGE_SIZE = 30;
    private static final String ALL = "all";

    /**
     * A search by picture. category "all" searches everything; any other value keeps only hits
     * of that category.
     */
    public static void setSearchParams(UploadSearchParams params, String category) {
        BaseSearchParams base = params.getBaseSearchParams();
        setIdSearchParams(base);
        Map<String, String> fq = new LinkedHashMap<String, String>();
        if (category != null && !ALL.equals(category)) {
            fq.put("category", category);
        }
        base.setFq(fq);
    }

    /** A further page of a search by the id of a picture searched before. */
    public static void setIdSearchParams(BaseSearchParams base) {
        base.setLimit(PAGE_SIZE);
        List<String> fl = new ArrayList<String>();
        fl.add("width");
        fl.add("height");
        fl.add("keywords_cn");
        fl.add("imgright");
        base.setFl(fl);
    }
}
