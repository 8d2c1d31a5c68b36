/*
 * Sends images for recognition and fetches search info. getImageSearchInfo makes a GET through an
 * AsyncHttpClient of its own. The listener-first postImagRecofintion hands a POST of the base64
 * image to a NetWorkTask. The context-first postImagRecofintion posts the image as a UTF-8 form on
 * a new thread through the static DefaultHttpClient and retries after exceptions. Requests on that
 * client are serialized by locking the class, and the attempt counter cout is shared by every call
 * on the singleton.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 图片识别 业务逻辑
 */
public class ImageRecogintionManager {

    private static final String TAG = ImageRecogintionManager.class
            .getSimpleName();
    /**
     * The constructor is private, so the instance is reachable only through getInstall, which also
     * creates mClient before any post can use it.
     */
    private static ImageRecogintionManager mImageRecogintionData = new ImageRecogintionManager();
    private static final String BASE64 = "base64";
    private static final String URICHINESE = NetRequestParams.BASETURL + "api/pictag";

    private static final String URI = NetRequestParams.BASETURL + "func/api/";
    private static final String JOBS = "jobs";
    private static final String APIKEY = "api_key";
    private static final String APISECRET = "api_secret";
    private static final String NUMRETURN = "num_return";
    private static final String ENCODING = "UTF-8";
    /**
     * Milliseconds, used for both the connect timeout and the socket timeout.
     */
    private static final int OUTTIME = 25000;
    private static HttpPost mHttpPost;
    private static HttpResponse mhttpResponse;
    private static HttpClient mClient;
    private static final int SUCCESS = 200;
    /**
     * Counts attempts of the context-first post: each attempt adds one, and only a 200 reply sets
     * it back to zero. Starting from 0, exceptions on every attempt give cout 1, 2 and 3, so
     * failure is reported after the third attempt.
     */
    int cout = 0;

    private AsyncHttpClient asyncClient;

    private ImageRecogintionManager() {

    }

    public static ImageRecogintionManager getInstall() {
        if (mImageRecogintionData == null) {

            mImageRecogintionData = new ImageRecogintionManager();
        }

        if (mClient == null)
            mClient = new DefaultHttpClient();
        return mImageRecogintionData;

    }
    /**
     * The client is created on first use and is separate from the one BaseHttpManager shares.
     * Success passes the body decoded with the platform charset and NETSUCCESS; failure passes
     * null and NETERROR.
     */
    public void getImageSearchInfo(final NetRequestParams.OnResultListener onResultListener) {
        if (asyncClient == null)
            asyncClient = new AsyncHttpClient();
        String url = NetRequestParams.BASETURL + "api/phoneSearch";
        asyncClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Log.i(TAG,result);
                onResultListener.onGetResult(result, NetRequestParams.NETSUCCESS);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                onResultListener.onGetResult(null, NetRequestParams.NETERROR);
            }
        });
    }
    public void postImagRecofintion(final NetRequestParams.OnResultListener onResultListener, String base64, String CN) {
        // Sending the request and calling back are left to NetWorkTask, which receives the URL,
        // the listener, the base64 parameter and the POST type.
        NetWorkTask task = new NetWorkTask();
        NetRequestParams params = new NetRequestParams();
        params.url = URICHINESE;
        params.listener = onResultListener;
        params.params = new HashMap<>();
        params.params.put(BASE64, base64);
        params.type = NetRequestParams.RequestType.POST;
        task.execute(params);
    }

    /**
     * 图片识别
     *
     * @param onBack
     * @param base64
     */
    public void postImagRecofintion(final Context context, final String base64,
                                    final OnAsyncHttpResultListener onBack) {

        // Each call starts a new thread, so onBack runs on that background thread, never on the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                cout++;
                NetRequestParams params = new NetRequestParams();
                params.url = URICHINESE;
                params.params = new HashMap<String, String>();
                params.params.put(BASE64, base64);
                if (params.url == null) {
                    onBack.onFailure(-1, "");
                    return;
                }
                // Each call creates its own post object with the URL.
                final HttpPost mHttpPost = new HttpPost(params.url);
                HttpResponse mhttpResponse = null;

                HttpParams mparams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(mparams, OUTTIME);
                HttpConnectionParams.setSoTimeout(mparams, OUTTIME);

                mHttpPost.setParams(mparams);

                // A DefaultHttpClient built without a connection manager keeps a single
                // connection, so requests through the shared mClient must not overlap; the lock on
                // the class makes them run one at a time.
                synchronized (ImageRecogintionManager.class) {
                try {

                    List<BasicNameValuePair> mBasicNameValuePair = new ArrayList<BasicNameValuePair>();
                    if (params != null && params.params.size() > 0) {
                        for (Map.Entry<String, String> item : params.params
                                .entrySet()) {

                            BasicNameValuePair temp = new BasicNameValuePair(
                                    item.getKey(), item.getValue());
                            mBasicNameValuePair.add(temp);
                        }
                    }

                    // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
                    UrlEncodedFormEntity urlEncoded = new UrlEncodedFormEntity(
                            mBasicNameValuePair, ENCODING);

                    mHttpPost.setEntity(urlEncoded);

                    mhttpResponse = mClient.execute(mHttpPost);

                    Log.i(TAG, mhttpResponse.getStatusLine().getStatusCode()
                            + "");
                    if (mhttpResponse.getStatusLine().getStatusCode() == SUCCESS) {
                        cout = 0;
                        String string = EntityUtils.toString(
                                mhttpResponse.getEntity(), ENCODING);
                        onBack.onSuccess(string);
                    } else {

                        onBack.onFailure(mhttpResponse.getStatusLine()
                                .getStatusCode(), "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The retry is a recursive call that starts a new thread, which waits on the
                    // class lock until this attempt's finally block has run.
                    if (cout < 3)
                        postImagRecofintion(context, base64, onBack);
                    else
                        onBack.onFailure(-1, "");
                } finally {
                    // Consuming the remaining entity releases mClient's single connection for the
                    // next request; if that fails, the post is aborted instead.
                    if (mhttpResponse != null && mhttpResponse.getEntity() != null)
                        try {
                            mhttpResponse.getEntity().consumeContent();
                        } catch (IOException e) {
                            mHttpPost.abort();
                        }
                    if (mHttpPost != null)
                        try {
                            mHttpPost.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                }
                }

            }

        }.start();
    }

}
