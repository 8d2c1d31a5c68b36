/*
 * Keeps one share helper per screen context and registers the WeChat and QQ handlers with the
 * Umeng social service when it is built. Each public share method wraps its content in a
 * ContentMaker and opens a platform-choice dialog. The tapped row picks a platform from PLATFORMS;
 * share then checks that platform's client is installed, builds content of the matching type
 * through the maker and sends it directly. Outcomes pass through a wrapper listener to
 * mPostListener, which toasts success or failure. cleanListener turns that reporting off and drops
 * the cached instance.
 */
package com.galnerex.umengshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares pictures, posts and invitations to WeChat friends, WeChat Moments and QQ through the
 * Umeng share service. Each share first shows a board to pick the platform; a platform whose app
 * is not installed is reported to the user instead of being shared to.
 */
public class UmengShareUtils {

    private static final String DESCRIPTOR = "com.umeng.share";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Parallel arrays: the row index chosen in showShareBoard picks both the label shown and the
     * platform shared to, so their order and length must match.
     */
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "QQ"};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};

    /**
     * Cached helper; it is replaced whenever a different context asks for one and cleared by
     * cleanListener.
     */
    private static UmengShareUtils instance;

    private Context mContext;
    private final UMSocialService mController;
    private final UMWXHandler wxHandler;
    private final UMQQSsoHandler qqHandler;
    /**
     * Receives the outcomes forwarded by the wrapper listener in share; it is null after
     * cleanListener, which stops the toasts.
     */
    private SocializeListeners.SnsPostListener mPostListener;

    /** The share helper of this screen (context should be the Activity, which shows the board). */
    public static synchronized UmengShareUtils getInstall(Context context) {
        // Reference comparison: a new screen gets a fresh helper with new handlers bound to it,
        // while repeated calls from the same screen reuse one.
        if (instance == null || instance.mContext != context) {
            instance = new UmengShareUtils(context);
        }
        return instance;
    }

    private UmengShareUtils(Context context) {
        mContext = context;
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        wxHandler = new UMWXHandler(context, WX_APP_ID, WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        // The QQ handler takes an Activity; with any other kind of context it is built with null.
        qqHandler = new UMQQSsoHandler(context instanceof android.app.Activity ? (android.app.Activity) context : null,
                QQ_APP_ID, QQ_APP_KEY);
        qqHandler.addToSocialSDK();
        mPostListener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (mContext != null) {
                    // Umeng reports the outcome as a code; only 200 counts as success, and every
                    // other code shows the failure toast.
                    Toast.makeText(mContext, eCode == 200 ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public UMSocialService getmController() {
        return mController;
    }

    /**
     * Web page of shared content. type 0: a circle post (circleId, imageId); 1: an activity
     * (activityId) or its picture (imageId); 2: a picture entered in an activity (activityId,
     * imageId). Empty ids are left out.
     */
    public static String getTargetUrl(int type, String circleId, String activityId, String imageId) {
        // Example: type 0, circleId "7", activityId null and imageId "3" give BASETURL +
        // "share/show?type=0&circleId=7&imageId=3".
        StringBuilder url = new StringBuilder(NetRequestParams.BASETURL).append("share/show?type=").append(type);
        if (!TextUtils.isEmpty(circleId)) {
            url.append("&circleId=").append(circleId);
        }
        if (!TextUtils.isEmpty(activityId)) {
            url.append("&activityId=").append(activityId);
        }
        if (!TextUtils.isEmpty(imageId)) {
            url.append("&imageId=").append(imageId);
        }
        return url.toString();
    }

    /** Web page of a shared video. */
    public static String getvideoTargetUrl(String videoId) {
        return NetRequestParams.BASETURL + "share/video?id=" + videoId;
    }

    /** Shares a title, text, picture (address) and link. */
    public void shareContentImageUri(String title, String content, String imageUrl, String targetUrl) {
        shareContentImageUri(-1, title, content, imageUrl, targetUrl);
    }

    /**
     * Shares a title, text, picture (address) and link. type tells what is shared (2 activity
     * entry, 4 video, -1 other); the link already leads to the right page.
     */
    public void shareContentImageUri(int type, final String title, final String content,
                                     final String imageUrl, final String targetUrl) {
        // The maker runs only after the user picks a platform and its client is found, so content
        // is built for the chosen platform; an empty imageUrl sends the share without a picture.
        showShareBoard(new ContentMaker() {
            @Override
            public BaseShareContent make(SHARE_MEDIA platform) {
                BaseShareContent shareContent = newContent(platform);
                shareContent.setTitle(title);
                shareContent.setShareContent(content);
                shareContent.setTargetUrl(targetUrl);
                if (!TextUtils.isEmpty(imageUrl)) {
                    shareContent.setShareImage(new UMImage(mContext, imageUrl));
                }
                return shareContent;
            }
        });
    }

    /**
     * Invites friends to the app: caption is the title for WeChat friends and QQ, captionCircle
     * the one for Moments (which shows only a title).
     */
    public void inviteFriends(final String caption, final String captionCircle, final String content,
                              final String imagePath, final String shareUrl) {
        showShareBoard(new ContentMaker() {
            @Override
            public BaseShareContent make(SHARE_MEDIA platform) {
                BaseShareContent shareContent = newContent(platform);
                // Moments gets captionCircle as its title; WeChat friends and QQ get caption.
                shareContent.setTitle(platform == SHARE_MEDIA.WEIXIN_CIRCLE ? captionCircle : caption);
                shareContent.setShareContent(content);
                shareContent.setTargetUrl(shareUrl);
                if (!TextUtils.isEmpty(imagePath)) {
                    shareContent.setShareImage(new UMImage(mContext, imagePath));
                }
                return shareContent;
            }
        });
    }

    /** Shares a picture held in memory (saved to a file first). */
    public void sharLocalImage(Bitmap bitmap) {
        // The picture is written out before the board appears, so a null bitmap or a failed write
        // ends with the failure toast and no dialog.
        final File file = saveBitmap(bitmap);
        if (file == null) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showShareBoard(new ContentMaker() {
            @Override
            public BaseShareContent make(SHARE_MEDIA platform) {
                BaseShareContent shareContent = newContent(platform);
                // The same cache file is used for whichever platform is picked.
                shareContent.setShareImage(new UMImage(mContext, file));
                return shareContent;
            }
        });
    }

    /** Passes the result of a platform's sign-in screen on to its handler. */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code selects the handler registered for it; a result that matches no handler
        // is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** Stops reporting share results and lets go of the screen. */
    public void cleanListener() {
        // With the listener gone, the wrapper in share still runs but shows no toast.
        mPostListener = null;
        synchronized (UmengShareUtils.class) {
            // Clears the cache only if it still points here, so a helper already replaced by
            // another screen's does not wipe out the newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Defers building share content until the platform is known, since each platform needs its own
     * content class.
     */
    private interface ContentMaker {
        BaseShareContent make(SHARE_MEDIA platform);
    }

    private void showShareBoard(final ContentMaker maker) {
        new AlertDialog.Builder(mContext)
                .setTitle("分享到")
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the row index and maps to PLATFORMS by position.
                        share(PLATFORMS[which], maker);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(SHARE_MEDIA platform, ContentMaker maker) {
        // Both WeChat targets use the WeChat handler, so one install check covers friends and
        // Moments.
        UMSsoHandler handler = platform == SHARE_MEDIA.QQ ? qqHandler : wxHandler;
        if (!handler.isClientInstalled()) {
            Toast.makeText(mContext, platform == SHARE_MEDIA.QQ ? "您还没有安装QQ客户端" : "您还没有安装微信客户端",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The content is set on the shared controller just before sending, so the latest share
        // replaces any earlier one.
        mController.setShareMedia(maker.make(platform));
        // Wraps mPostListener instead of passing it, so the null check at callback time honours
        // cleanListener even for a share already under way.
        mController.directShare(mContext, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                if (mPostListener != null) {
                    mPostListener.onStart();
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
                if (mPostListener != null) {
                    mPostListener.onComplete(media, eCode, entity);
                }
            }
        });
    }

    private static BaseShareContent newContent(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return new WeiXinShareContent();
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return new CircleShareContent();
        }
        // Any platform other than the two WeChat ones gets QQ content.
        return new QQShareContent();
    }

    private File saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp in the name keeps each share's file separate in the app's
        // cache directory.
        File file = new File(mContext.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90; the finally block closes the stream even if compressing
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
