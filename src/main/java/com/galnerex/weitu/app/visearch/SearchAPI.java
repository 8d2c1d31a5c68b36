package com.galnerex.weitu.app.visearch;

import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.visenze.visearch.android.ViSearch;

/**
 * The app's one picture-search client. Searches go to the app's server (NetRequestParams.BASETURL).
 */
public class SearchAPI {

    private static ViSearch viSearch;

    public static synchronized ViSearch getInstance() {
        // Taken on every call, so the address the application set at start is used.
        ViSearch.setBaseUrl(NetRequestParams.BASETURL);
        if (viSearch == null) {
            viSearch = new ViSearch();
        }
        return viSearch;
    }
}
