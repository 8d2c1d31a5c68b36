/*
 * Blocking HTTP helpers on one shared DefaultHttpClient. sendPost sends a map as a JSON body and
 * sendGet sends it as a URL-encoded query; both return the UTF-8 body of a 200 reply, or null
 * otherwise. Both methods are synchronized on the singleton, so calls never overlap on the client
 * or on the response fields they share. They block the calling thread, and Android throws
 * NetworkOnMainThreadException if that thread is the main one.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetHttpClientUtil {

    private static final String TAG = NetHttpClientUtil.class.getSimpleName();
    private static NetHttpClientUtil mHttpClient = new NetHttpClientUtil();
    private static final String ENCODING = "UTF-8";
    private static final int OUTTIME = 25000;
    private static final int SUCCESS = 200;
    /**
     * Written and read only inside the synchronized methods.
     */
    private HttpResponse mhttpResponse;
    private HttpPost mHttpPost;
    private HttpClient mClient = new DefaultHttpClient();

    private NetHttpClientUtil() {
    }

    public static NetHttpClientUtil getInstall() {
        if (mHttpClient == null) {
            mHttpClient = new NetHttpClientUtil();
        }
        return mHttpClient;
    }

    /**
     * post
     *
     * @param uri
     * @param params
     * @return
     */

    public synchronized String sendPost(String uri, Map<String, String> params) {
        // A null uri gives null. Params {"a":"1"} are sent as the body {"a":"1"} with content type
        // application/json;charset=UTF-8. Any exception is printed and gives null, as does a
        // non-200 status.
        String result = null;
        if (uri == null) {
            return result;
        }

        mHttpPost = new HttpPost(uri);

        HttpParams mparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mparams, OUTTIME);
        HttpConnectionParams.setSoTimeout(mparams, OUTTIME);

        mHttpPost.setParams(mparams);

        try {

            JSONObject jsonData = new JSONObject(params);

            StringEntity se = new StringEntity(jsonData.toString(),
                    ENCODING);

            se.setContentType("application/json;charset="
                    + ENCODING);


            mHttpPost.setEntity(se);

            mhttpResponse = mClient.execute(mHttpPost);

            Log.i(TAG, mhttpResponse.getStatusLine().getStatusCode()
                    + "");
            // Reading the body consumes it on a 200 reply. On any other status it is consumed
            // unread, so the connection is released for the next call on the shared client.
            if (mhttpResponse.getStatusLine().getStatusCode() == SUCCESS) {
                result = EntityUtils.toString(
                        mhttpResponse.getEntity(), ENCODING);

            } else if (mhttpResponse.getEntity() != null) {
                mhttpResponse.getEntity().consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;

    }

    /**
     * get
     *
     * @param uri
     * @param params
     * @return
     */
    public synchronized String sendGet(String uri, Map<String, String> params) {

        // With uri U and params {q="a b"}, the request goes to U + "?q=a+b"; null or empty params
        // leave the uri unchanged. Only IOException is caught, so an IllegalArgumentException that
        // HttpGet throws for a malformed uri reaches the caller.
        String result = null;
        if (uri == null) {
            return result;
        }
        try {

            List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
            UrlEncodedFormEntity entityResult = null;
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> item : params.entrySet()


                        ) {

                    BasicNameValuePair temp = new BasicNameValuePair(
                            item.getKey(), item.getValue());
                    httpParams.add(temp);
                }

                // Form encoding turns spaces into plus signs and escapes other reserved characters
                // as UTF-8 bytes.
                entityResult = new UrlEncodedFormEntity(httpParams, ENCODING);
            }


            if (entityResult != null) {
                // 将编码后的参数拼接到地址后
                uri = uri + "?" + EntityUtils.toString(entityResult, ENCODING);
            }

            HttpGet mHttpGet = new HttpGet(uri);

            HttpParams mparams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(mparams, OUTTIME);
            HttpConnectionParams.setSoTimeout(mparams, OUTTIME);

            mHttpGet.setParams(mparams);

            mhttpResponse = mClient.execute(mHttpGet);

            // A non-200 body is consumed unread, and null is returned.
            if (mhttpResponse.getStatusLine().getStatusCode() == SUCCESS) {
                result = EntityUtils.toString(
                        mhttpResponse.getEntity(), ENCODING);

            } else if (mhttpResponse.getEntity() != null) {
                mhttpResponse.getEntity().consumeContent();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

}
