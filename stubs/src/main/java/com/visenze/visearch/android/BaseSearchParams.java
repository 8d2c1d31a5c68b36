/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.BaseSearchParams.
 * Not the real SDK: paging, the metadata fields to return (fl) and field filters (fq) of a
 * search sent to the replacement server.
 */
package com.visenze.visearch.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseSearchParams {

    private int page = 1;
    private int limit = 10;
    private List<String> fl = new ArrayList<String>();
    private Map<String, String> fq = new LinkedHashMap<String, String>();

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setFl(List<String> fl) {
        this.fl = fl;
    }

    public List<String> getFl() {
        return fl;
    }

    public void setFq(Map<String, String> fq) {
        this.fq = fq;
    }

    public Map<String, String> getFq() {
        return fq;
    }
}
