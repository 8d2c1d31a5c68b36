package com.galnerex.weitu.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The "complete your profile" prompt, shown when the server's user check reports the profile as
 * incomplete. Its button opens the own profile editor.
 */
public class CheckUserInfoDialog {

    private static CheckUserInfoDialog instance;

    public static synchronized CheckUserInfoDialog getInstall() {
        if (instance == null) {
            instance = new CheckUserInfoDialog();
        }
        return instance;
    }

    public void initDiaLog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您的个人资料还不完整，请先完善个人资料")
                .setNegativeButton("取消", null)
                .setPositiveButton("去完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TiplandingDialogUtil.startEditUserInfo(context, false);
                    }
                })
                .show();
    }
}
