/*
 * Turns a chat broadcast that carries a user id into a profile screen. The id is sent to
 * HttpUserManager, and the JSON reply is parsed with Gson into UserOtherInfoResult. A successful
 * reply with user data launches Copyof_MWTUserInfoEditActivity with the user, background URL and
 * follow state. The context from onReceive is kept in mContext because the network callback, not
 * onReceive, starts the activity and needs it.
 */
package com.galnerex.weitu.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.user.Copyof_MWTUserInfoEditActivity;

/**
 * Opens the profile screen for a chat user. The user's id comes in the userInfoId extra of a
 * com.galnerex.weitu.chat.userInfo broadcast.
 */
public class ChatReceiver extends BroadcastReceiver {

	private static final String CHATUSERINFO = "com.galnerex.weitu.chat.userInfo";
	private static final String USERINFOID = "userInfoId";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mContext = context;
		if (action.equals(CHATUSERINFO)) {
			startUserInfo(intent);
		}
	}

	private void startUserInfo(Intent intent) {
		String cuserId = intent.getStringExtra(USERINFOID);
		// A null or empty id is dropped without sending any request.
		if (!TextUtils.isEmpty(cuserId)) {
			getUserInfo(cuserId);
		}
	}

	private void startActivity(UserInfoData userInfoData, String userId, boolean followed) {
		if (userInfoData == null) return;

		Intent intentd = new Intent(mContext, Copyof_MWTUserInfoEditActivity.class);
		intentd.putExtra("ARG_USER_ID", String.valueOf(userId));
		intentd.putExtra("bgUrl", userInfoData.bgUrl != null ? userInfoData.bgUrl : "");
		intentd.putExtra("user_data", userInfoData);
		intentd.putExtra("ISFOLLOW", followed);
		// A context that is not an Activity, such as a receiver's context, must set
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		intentd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intentd);
	}

	public void getUserInfo(final String otherUserID) {

		// otherUserID must parse as an int; otherwise Integer.valueOf throws before any request is
		// made, outside the try below.
		HttpUserManager.getInstall(mContext).getOtherUserInfo(Integer.valueOf(otherUserID), new OnAsyncHttpResultListener() {

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				try {

					UserOtherInfoResult userInfoResult = gson.fromJson(result, UserOtherInfoResult.class);

					if (userInfoResult != null) {

						// Every parsed reply's code is passed to ResetTicketService. If that call
						// reports success, the whole lookup runs again for the same id, separately
						// from the activity start below.
						ResetTicketService.getInstall(mContext).getResetTicket(userInfoResult.code, new MWTCallback() {
							@Override
							public void success() {
								getUserInfo(otherUserID);
							}

							@Override
							public void failure(MWTError error) {
							}
						});

						if (userInfoResult.success && userInfoResult.data != null
								&& userInfoResult.data.user != null) {
							UserInfoData userInfoData = userInfoResult.data.user;

							startActivity(userInfoData, otherUserID, userInfoResult.data.followed);


						}
					}

				} catch (Exception e) {
					// Parse errors and runtime failures in this callback are printed and then
					// swallowed, so no screen opens.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String result) {
			}

			@Override
			public void onCache(int code, String result) {
			}

		});
	}

}
