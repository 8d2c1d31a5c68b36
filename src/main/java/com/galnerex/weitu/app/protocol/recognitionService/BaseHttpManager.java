/*
 * Gives every subclass one static AsyncHttpClient and the helpers that send through it. The first
 * instance constructed builds the client, sets a 4000 ms timeout, adds the ticket and device
 * cookies to the CookieStoreManager's store, and installs that store and a user agent; later
 * instances reuse it untouched. Raw get and post pass the decoded body string to an
 * OnAsyncHttpResultListener. Typed get and post go through send, where a NetHttpClientUtilProxy
 * parses the reply and the request is sent again once a ticket is renewed.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.utils.AndroidDeviceInfoUtil;
import com.galnerex.weitu.app.utils.CookieStoreManager;
import com.galnerex.weitu.app.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Base class for managers that all share one static AsyncHttpClient, along with its cookies,
 * timeout and user agent, and the request helpers below that send through it.
 */
public abstract class BaseHttpManager {
    private static final String TAG = BaseHttpManager.class.getSimpleName();
    /**
     * Stays null when the constructor is given a null context.
     */
    protected ACache mAcache;
    protected Context mContext;
    protected CookieStoreManager mCookieStoreManager;
    /**
     * Static, so every subclass instance sends through the same client, cookie store, timeout and
     * user agent.
     */
    protected static AsyncHttpClient asyncClient;
    // 是否缓存cookie信息
    private boolean isCookie = true;

    /**
     * Calls setMyCookieStore on every construction, but only the first construction in the process
     * finds no client and configures one, using this instance's context and cookie manager.
     */
    public BaseHttpManager(Context mContext) {
        this.mContext = mContext;
        if (mContext != null) {
            mAcache = ACache.get(mContext);
        }
        mCookieStoreManager = CookieStoreManager.getInstall(mContext);
        setMyCookieStore();
    }


    /**
     * Order matters: asyncClient must be assigned before setTimeout, which does nothing while the
     * field is null. The user agent is built from this instance's context, so the first manager
     * constructed decides it for all.
     */
    protected void setMyCookieStore() {


        if (asyncClient == null) {
            asyncClient = new OwnContextClient();

            this.setTimeout(4000);

            mCookieStoreManager.addMyTickietCookie();
            mCookieStoreManager.addMydevice();

            if (asyncClient != null) {
                asyncClient.setCookieStore(mCookieStoreManager.getMyCookieStore());
                asyncClient.setUserAgent(this.getAgent());// 设置头文件

            }
        }

    }

    /**
     * The shared client, but each request runs in a context of its own on top of the client's
     * (whose cookie store it still reads). With the one context that AsyncHttpClient otherwise
     * hands to every request, a request could pick up the connection that another request had
     * just released and fail with "Connection has been shut down".
     */
    private static class OwnContextClient extends AsyncHttpClient {
        OwnContextClient() {
            super(80, 443);
        }

        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            // The new BasicHttpContext takes the client's context as parent: attributes a request
            // writes stay in its own context, while reads that miss there fall through to the
            // parent.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    }

    /**
     * Creates a bare client with no timeout, cookies or user agent, and does so only if no manager
     * has built one yet; otherwise it returns the shared, configured client.
     */
    protected AsyncHttpClient getAsyncClient() {
        if (asyncClient == null) {
            asyncClient = new OwnContextClient();
        }
        return asyncClient;
    }

    /**
     * 设置本次业务逻辑是否需要缓存cookie
     */
    public void setIsCookie(boolean is) {
        this.isCookie = is;
    }


    /************************************************************************************
     * 获取设备信息
     ************************************************************************************/

    protected String getAgent() {
        // Builds semicolon-ended fields in the form "<app version>;<manufacturer>
        // <model>;<hardware>;Android <release>;<language>;", using the context this instance
        // holds.
        String agent = "";
        // app版本
        agent += AndroidDeviceInfoUtil.getVersion(mContext) + ";";
        // 硬件产商
        agent += AndroidDeviceInfoUtil.getManufacturer() + " "
                + AndroidDeviceInfoUtil.getModel(mContext) + ";";
        // 硬件版本
        agent += AndroidDeviceInfoUtil.getHardWare() + ";";
        // android 版本号
        agent += "Android " + AndroidDeviceInfoUtil.getRelease(mContext) + ";";
        // 语言
        agent += AndroidDeviceInfoUtil.getLanguae(mContext) + ";";
        return agent;
    }

    /**
     * 设置超时时间
     */
    public void setTimeout(int timeout) {

        // Changes the timeout of the shared client, so it affects every manager; called before any
        // client exists, it does nothing.
        if (asyncClient != null) {
            asyncClient.setTimeout(timeout);
        }

    }

    // ---------------------------- 请求 ----------------------------

    /** Pairs of name and value; null values are left out. */
    protected RequestParams params(Object... nameValues) {
        // Reads the varargs as name, value pairs and stores String.valueOf of each value; names
        // must be Strings or the cast throws. Example: params("page", 2, "q", null, "x") puts only
        // page=2, since q's value is null and the lone trailing "x" fails the loop condition.
        RequestParams params = new RequestParams();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                params.put((String) nameValues[i], String.valueOf(nameValues[i + 1]));
            }
        }
        return params;
    }

    protected void get(String url, RequestParams params, OnAsyncHttpResultListener onCallbace) {
        LogUtils.i(TAG, url + "?" + params);
        asyncClient.get(url, params, rawHandler(onCallbace));
    }

    protected void post(String url, RequestParams params, OnAsyncHttpResultListener onCallbace) {
        LogUtils.i(TAG, url + " " + params);
        asyncClient.post(url, params, rawHandler(onCallbace));
    }

    /**
     * The listener must not be null. Success passes the body decoded by body(); failure passes the
     * status code and the error's toString, or an empty string when there is no error.
     */
    private AsyncHttpResponseHandler rawHandler(final OnAsyncHttpResultListener onCallbace) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = body(responseBody);
                LogUtils.i(TAG, result);
                onCallbace.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                LogUtils.i(TAG, statusCode + "");
                onCallbace.onFailure(statusCode, error == null ? "" : error.toString());
            }
        };
    }

    /**
     * Only t's class is used: the reply is parsed into a new object of that class, and t is passed
     * on unchanged to any resend.
     */
    protected <T extends CodeData> void get(String url, RequestParams params, T t,
            OnAsyncResultListener<T> onCallbace) {
        send(false, url, params, t, onCallbace);
    }

    protected <T extends CodeData> void post(String url, RequestParams params, T t,
            OnAsyncResultListener<T> onCallbace) {
        send(true, url, params, t, onCallbace);
    }

    /**
     * Parses the reply into t's class. When the ticket had to be renewed the same request is
     * sent again.
     */
    private <T extends CodeData> void send(final boolean post, final String url,
            final RequestParams params, final T t, final OnAsyncResultListener<T> onCallbace) {
        LogUtils.i(TAG, url + "?" + params);
        // Each send, resends included, builds a new proxy, so the proxy's ticket counter starts at
        // zero every time.
        final NetHttpClientUtilProxy<T> proxy = new NetHttpClientUtilProxy<T>(onCallbace);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes an empty array because the proxy builds a String from the
                // bytes; Gson parses an empty string to null, so the listener then gets the
                // proxy's empty-parse failure with code 0.
                proxy.doOnSuccess(t, responseBody == null ? new byte[0] : responseBody,
                        new MWTCallback() {
                            @Override
                            public void success() {
                                // The proxy calls this after renewing the ticket; the same method,
                                // URL, params and t are sent again.
                                send(post, url, params, t, onCallbace);
                            }

                            // Left empty because the proxy reports ticket failures to the listener
                            // itself and calls only success() on this callback.
                            @Override
                            public void failure(MWTError error) {
                            }
                        });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // Unlike the raw handler, this passes the throwable's message rather than its
                // toString.
                proxy.doOnFailure(statusCode, error == null ? "" : error.getMessage());
            }
        };
        if (post) {
            asyncClient.post(url, params, handler);
        } else {
            asyncClient.get(url, params, handler);
        }
    }

    /**
     * Returns an empty string for null. The fallback to the platform charset never runs in
     * practice, since every Java platform must support UTF-8.
     */
    protected static String body(byte[] responseBody) {
        if (responseBody == null) {
            return "";
        }
        try {
            return new String(responseBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(responseBody);
        }
    }
}
