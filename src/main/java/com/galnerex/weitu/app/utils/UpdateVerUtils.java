/*
 * Asks the server whether a newer app version exists and, if the reply says so, shows UpVerWindow
 * with the download URL. One shared instance is kept for the process.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.protocol.NewVer;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;

public class UpdateVerUtils {

    private static UpdateVerUtils updateVerUtils = null;
    private Context mContext;

    private UpdateVerUtils(Context mcontext) {
        mContext = mcontext;
    }

    /**
     * The first caller's context is stored and reused; contexts passed on later calls are ignored.
     */
    public static UpdateVerUtils getUpdateVerUtils(Context context) {
        if (updateVerUtils == null) {
            updateVerUtils = new UpdateVerUtils(context);
        }
        return updateVerUtils;
    }

    public void checkVer() {
        String ver = MWTConfig.getInstance().getVersionText();
        HomeManager manager = HomeManager.getInstall(mContext);
        manager.getcheckVer(ver, new OnAsyncResultListener<NewVer>() {
            @Override
            public void onSuccess(NewVer reustlt) {
                if (reustlt.success) {
                    // data is treated as a path relative to BASETURL, so the two are joined to
                    // form the full download URL.
                    String url = NetRequestParams.BASETURL + reustlt.data;
                    UpVerWindow wXwindow = new UpVerWindow(mContext,
                            R.layout.activity_main, url);
                    wXwindow.showmPopWindow();
                }
            }
            // Failures and cached replies show nothing, so the check ends silently.
            @Override
            public void onFailure(final int code, final String message) {
            }
            @Override
            public void onCache(final int code, final NewVer reustlt) {

            }
        });
    }

}
