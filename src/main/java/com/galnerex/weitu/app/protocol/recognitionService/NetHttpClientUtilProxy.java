/*
 * Turns one reply into a call on an OnAsyncResultListener. The JSON is parsed into the runtime
 * class of a sample object. A negative code asks ResetTicketService for a new ticket; a
 * non-negative one is optionally cached under the class's simple name and delivered through
 * onSuccess; parse errors become onFailure. On a renewed ticket the caller's MWTCallback.success
 * runs so the caller can resend, and doOnCache replays cached JSON through the same path.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.utils.LogUtils;

import org.afinal.simplecache.ACache;

public class NetHttpClientUtilProxy<T extends CodeData> {
    private Context mContext;
    private NetHttpClientUtilProxy proxy;
    private OnAsyncResultListener<T> mOnAsyncResultListener;
    /**
     * Counts negative replies seen by this proxy; a non-negative reply or a failed reset sets it
     * back to zero.
     */
    private int ticketRequestNumber;
    private final static String TAG = NetHttpClientUtilProxy.class.getSimpleName();
    /**
     * Static: created by the first proxy constructed, then shared by all.
     */
    private static Gson gson;
    /**
     * Set only by the three-argument constructor, from MWTConfig's context rather than the one
     * passed in; otherwise null, which turns caching off.
     */
    private ACache mCache;
    private boolean onCache;

    /**
     * Leaves mContext null, so ticket resets are requested with a null context, and leaves onCache
     * false.
     */
    public NetHttpClientUtilProxy(OnAsyncResultListener<T> onAsyncResultListener) {
        mOnAsyncResultListener = onAsyncResultListener;
        ticketRequestNumber = 0;
        if (gson == null) {
            gson = new Gson();
        }
    }

    public NetHttpClientUtilProxy(Context contenxt,
                                  OnAsyncResultListener<T> onAsyncResultListener, boolean onCache) {
        mOnAsyncResultListener = onAsyncResultListener;
        ticketRequestNumber = 0;
        if (gson == null) {
            gson = new Gson();
        }
        this.onCache = onCache;
        mContext = contenxt;
        if (mCache == null) {
            mCache = ACache.get(MWTConfig.getInstance().getContext());
        }
    }

    /**
     * Decodes with the platform default charset; bytes must not be null.
     */
    public void doOnSuccess(final T t, byte[] bytes,
                            final MWTCallback onTickeCallback) {
        String result = new String(bytes);
        LogUtils.i(TAG, result);

        doReusult(t, result, false, onTickeCallback);

    }

    @SuppressWarnings("unchecked")
    private void doReusult(final T t, String result, boolean isSyn,
                           final MWTCallback onTickeCallback) {
        try {

            // t.getClass() is the runtime class, so a subclass of T is parsed as that subclass.
            // Malformed JSON throws and is reported with code 4444.
            T mCodeInfo = (T) gson.fromJson(result, t.getClass());

            if (mCodeInfo != null) {
                if (mCodeInfo.code < 0) {

                    // The counter belongs to this proxy. After the third negative response in a row
                    // no reset is requested, and the listener hears nothing.
                    ticketRequestNumber++;

                    if (ticketRequestNumber <= 3)
                        ResetTicketService.getInstall(mContext).getResetTicket(
                                mCodeInfo.code, new MWTCallback() {

                                    @Override
                                    public void success() {
                                        // Without a callback, a renewed ticket leads to nothing
                                        // further.
                                        if (onTickeCallback != null)
                                            onTickeCallback.success();
                                    }

                                    @Override
                                    public void failure(MWTError error) {
                                        // When the reset fails, the message is prefixed if the
                                        // counter is exactly 3 and passed as it is if below. For
                                        // example, a failure with the counter at 1 gives
                                        // onFailure(0, message), and the counter returns to 0.
                                        if (ticketRequestNumber == 3) {

                                            if (mOnAsyncResultListener != null) {
                                                mOnAsyncResultListener
                                                        .onFailure(
                                                                0,
                                                                "获取tickiet失败"
                                                                        + error.getMessage());
                                            }

                                        } else if (ticketRequestNumber < 3) {
                                            if (mOnAsyncResultListener != null) {
                                                mOnAsyncResultListener
                                                        .onFailure(
                                                                0,
                                                                error.getMessage());
                                            }
                                        }
                                        ticketRequestNumber = 0;
                                    }
                                });

                } else {
                    ticketRequestNumber = 0;

                    if (onCache && mCache != null) {

                        // All replies of one class share this cache key, so the latest replaces
                        // the previous; doOnCache reads the same key.
                        mCache.put(t.getClass().getSimpleName(), result);
                    }

                    if (mOnAsyncResultListener != null) {
                        mOnAsyncResultListener.onSuccess(mCodeInfo);
                    }
                }
            } else {
                if (mOnAsyncResultListener != null) {
                    mOnAsyncResultListener.onFailure(0, "数据解析为空");
                }
            }

        } catch (Exception e) {
            if (mOnAsyncResultListener != null) {
                // Because onSuccess is called inside the try, an exception the listener throws
                // there also arrives as onFailure with 4444.
                mOnAsyncResultListener.onFailure(4444, e.getMessage());
            }
        }

    }

    public void doOnFailure(int code, String error) {
        if (mOnAsyncResultListener != null) {
            mOnAsyncResultListener.onFailure(code, error);
        }
    }

    /**
     * With caching off or nothing stored, the listener gets onCache(-1, null). Otherwise the
     * cached JSON goes through doReusult, so the listener gets onSuccess rather than onCache, and
     * a cached negative code still requests a ticket reset.
     */
    public void doOnCache(final T t, final MWTCallback onTickeCallback) {
        String result = null;
        if (onCache) {
            if (mCache != null) {
                result = mCache.getAsString(t.getClass().getSimpleName());
            }
            if (TextUtils.isEmpty(result)) {

                if (mOnAsyncResultListener != null) {
                    mOnAsyncResultListener.onCache(-1, null);
                }

            } else {
                if (mOnAsyncResultListener != null) {
                    doReusult(t, result, true, onTickeCallback);

                }

            }
        } else {
            if (mOnAsyncResultListener != null) {
                mOnAsyncResultListener.onCache(-1, null);
            }
        }
    }
}
