/*
 * Stand-in for the Umeng social SDK listeners com.umeng.socialize.controller.listener.SocializeListeners.
 * Not the real SDK: the stand-in service calls them on the main looper.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
