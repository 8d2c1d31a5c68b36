package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.galnerex.weitu.app.utils.AndroidDeviceInfoUtil;
import com.galnerex.weitu.app.utils.CookieStoreManager;

import org.afinal.simplecache.ACache;

/**
 * Base class for managers that all share one static AsyncHttpClient, along with its cookies,
 * timeout and user agent.
 */
public abstract class BaseHttpManager {
    private static final String TAG = BaseHttpManager.class.getSimpleName();
    protected ACache mAcache;
    protected Context mContext;
    protected CookieStoreManager mCookieStoreManager;
    /**
     * Static, so whichever manager is constructed first configures the client for every subclass.
     */
    protected static AsyncHttpClient asyncClient;
    // 是否缓存cookie信息
    private boolean isCookie = true;

    public BaseHttpManager(Context mContext) {
        this.mContext = mContext;
        // With a null context mAcache stays null. Subclasses that read the cache need a real
        // context.
        if (mContext != null) {
            mAcache = ACache.get(mContext);
        }
        mCookieStoreManager = CookieStoreManager.getInstall(mContext);
        setMyCookieStore();
    }


    protected void setMyCookieStore() {


        // Only the first call sets timeout, cookies and agent. Later instances reuse them, so the
        // agent reflects the first context.
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient(80, 443);

            // This has to come after the client is created, because setTimeout ignores a null
            // client. The value is 4000 ms.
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
     * A client created here gets no cookie store, user agent or timeout.
     */
    protected AsyncHttpClient getAsyncClient() {
        if (asyncClient == null) {
            asyncClient = new AsyncHttpClient(80, 443);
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
        // Builds "version;manufacturer model;hardware;Android release;language;", where every
        // field ends with a semicolon.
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

        // Does nothing until the shared client exists.
        if (asyncClient != null) {
            asyncClient.setTimeout(timeout);
        }

    }

}
