/*
 * Looks up another user's profile over HTTP and hands it to a UserCallBack as an MWTUserData
 * holding the ID, nickname and avatar URL. Before the request, the caller's string ID has "qj"
 * removed and is parsed as a long. Every failure path ends in success(null) rather than a separate
 * error call, whether it is a failed request, an unparsable response or a thrown exception. When a
 * response parses, its code is also passed to ResetTicketService, and if that call succeeds the
 * whole fetch runs again with the same arguments.
 */
package com.galnerex.weitu.app.ui.community;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MWTUserData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;

import java.util.HashMap;
import java.util.Map;

public class UserLoader {
	private final String TAG = UserLoader.class.getSimpleName();

	Map<String, MWTUserData> mTUserDataMap = new HashMap<String, MWTUserData>();

	public void fetchUserByID(final Context context, final String userID, final UserCallBack callback) {

		// Stays 0 if the ID cannot be parsed, so "qj123" requests user 123, while "abc" or a null
		// ID requests user 0.
		Long usrIdInnt = 0l;
		try {
			String userI = userID.replace("qj", "");
			Log.i(TAG, userI);
			usrIdInnt = Long.parseLong(userI);

		} catch (Exception e) {
		}

		HttpUserManager.getInstall(context).getOtherUserInfo(usrIdInnt, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String string) {
				Gson gson = new Gson();
				try {
					UserOtherInfoResult result = gson.fromJson(string, UserOtherInfoResult.class);
					if (null != result) {
						ResetTicketService.getInstall(context).getResetTicket(result.code, new MWTCallback() {
							@Override
							public void success() {
								// The repeated fetch delivers its own result to the same callback,
								// so a caller may receive success more than once for one call.
								fetchUserByID(context, userID, callback);
							}

							@Override
							public void failure(MWTError error) {
							}
						});
						if (null != result.data) {
							MWTUserData data = new MWTUserData();
							data.userID = String.valueOf(result.data.user.id);
							data.nickname = result.data.user.nickName;
							MWTImageInfo avatarImageInfo = new MWTImageInfo();
							avatarImageInfo.url = result.data.user.avatar;
							data.avatarImageInfo = avatarImageInfo;
							callback.success(data);
						} else {
							callback.success(null);
						}
					} else {
						callback.success(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.success(null);
				}
			}

			@Override
			public void onFailure(int i, String ex) {
				callback.success(null);
			}

			@Override
			public void onCache(int code, String string) {
			}
		});
	}

	public interface UserCallBack {
		void success(MWTUserData data);
	}
}
