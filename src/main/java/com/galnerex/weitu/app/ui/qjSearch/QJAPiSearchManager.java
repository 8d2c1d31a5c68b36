/*
 * Sends a POST request through NetWorkTask for a given URL and parameter map, and the caller's
 * listener receives the outcome. getInstall returns one shared instance and, on its first call,
 * also creates a static DefaultHttpClient. postQJApiSearch copies the caller's map into
 * NetRequestParams as strings before it hands the request over.
 */
package com.galnerex.weitu.app.ui.qjSearch;

import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.NetWorkTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class QJAPiSearchManager {



    private static QJAPiSearchManager mImageRecogintionData = new QJAPiSearchManager();

    private static HttpClient mClient ;

    /**
     * Creates the shared client on the first call. The instance itself already exists once the
     * class is loaded.
     */
    public static QJAPiSearchManager getInstall(){
        if(mImageRecogintionData == null){
            mImageRecogintionData = new QJAPiSearchManager();

        }
        if(mClient == null){
            mClient = new DefaultHttpClient();

        }
        return mImageRecogintionData;
    }

    public void postQJApiSearch(String url, Map<String,Object> param, NetRequestParams.OnResultListener onResultListener){
        NetWorkTask net = new NetWorkTask();
        NetRequestParams m = new NetRequestParams();
        m.url = url;
        m.listener = onResultListener;
        m.params = new HashMap<>();
        // Each value is stored as its toString() result. A null value throws NullPointerException
        // here, and a non-String key throws ClassCastException.
        Iterator entries = param.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            m.params.put((String) key,value.toString());
        }

        m.type= NetRequestParams.RequestType.POST;
        // The result reaches the caller only through m.listener; this method returns nothing.
        net.execute(m);
    }

}
