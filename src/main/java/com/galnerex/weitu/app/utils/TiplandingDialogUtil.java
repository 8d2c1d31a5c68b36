package com.galnerex.weitu.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.user.Copyof_MWTUserInfoEditActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;

/**
 * Prompts for features that need a logged-in user: the "please log in" dialog that leads to the
 * login screen, and the "set a nickname first" dialog that leads to the profile editor.
 */
public class TiplandingDialogUtil {

    private static final String DEFAULT_MESSAGE = "请登录后使用该功能";

    /**
     * Returns true (and shows the login prompt with message) when no user is logged in, false
     * when one is.
     */
    public static boolean pleaseLoad(Context context, String message) {
        if (MWTUserManager.getInstance().isLoaded()) {
            return false;
        }
        loadMessage(context, message);
        return true;
    }

    /**
     * Returns true when a user is logged in; otherwise shows the login prompt and returns false.
     */
    public static boolean IsLogin(Context context) {
        if (MWTUserManager.getInstance().isLoaded()) {
            return true;
        }
        loadMessage(context, DEFAULT_MESSAGE);
        return false;
    }

    /** Shows message with a button that opens the login screen. */
    public static void loadMessage(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, WeiTuLogInActivity.class);
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
                        }
                    }
                })
                .show();
    }

    /**
     * For a logged-in user without a nickname: asks to set one and opens the own profile editor,
     * which cannot be left until a nickname is saved.
     */
    public static void CheckUserName(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还没有设置昵称，请先设置昵称")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startEditUserInfo(context, true);
                    }
                })
                .show();
    }

    /**
     * Opens the current user's profile editor. mustEdit keeps the editor open until it is saved.
     */
    static void startEditUserInfo(Context context, boolean mustEdit) {
        if (MWTAuthManager.getInstance().getAccessToken() == null) {
            return;
        }
        String userId = MWTAuthManager.getInstance().getAccessToken().getTokenValue();
        UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        Intent intent = new Intent(context, Copyof_MWTUserInfoEditActivity.class);
        intent.putExtra(Copyof_MWTUserInfoEditActivity.ARG_USER_ID, userId);
        intent.putExtra("bgUrl", userInfoData != null && userInfoData.bgUrl != null ? userInfoData.bgUrl : "");
        if (mustEdit) {
            intent.putExtra(Copyof_MWTUserInfoEditActivity.MUSTEDTORFLAG, Copyof_MWTUserInfoEditActivity.MUSTEDTOR);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
