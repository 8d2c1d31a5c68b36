/*
 * Sends the app's account, follow, favourites, chat-group and wallpaper requests through one
 * asynchronous HTTP client held by the BaseHttpManager parent, reached through the single instance
 * that getInstall returns. Each public method builds a URL from a NetUr constant plus either
 * RequestParams or a query string built by hand, issues a GET or POST, and reports back through
 * one of three callback styles. These are OnAsyncHttpResultListener with the decoded body text,
 * OnResultListener with a body or null plus a NetRequestParams status, or a typed
 * OnAsyncResultListener wrapped in NetHttpClientUtilProxy. Many methods raise the client's timeout
 * before sending and set it back to 4000 ms in both handlers, so the value applies to any request
 * sent on the client while it is raised. Login, registration and password-reset handlers call
 * mCookieStoreManager.setCookie after a successful response, and deleteCookie clears the store.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.LbtAndTalkResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.RCImageDetailResult;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.SearchUserResult;
import com.galnerex.weitu.app.protocol.SmallClassifyImgList;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.WallPagerCassifyData;
import com.galnerex.weitu.app.protocol.WallPaperHomeResult;
import com.galnerex.weitu.app.protocol.WallPaperLBTResult;
import com.galnerex.weitu.app.protocol.WallPaperSmallClassifyData;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.OnResultListener;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.ParseMd5;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.lcsky.SVProgressHUD;

/**
 * 与用户账号有关的网络请求
 */
public class HttpUserManager extends BaseHttpManager {
	/**
	 * Tag used by every LogUtils call in this class and by the one direct Log.i call in smsLogin.
	 */
	private static String TAG = "HttpUserManager";
	/**
	 * The single instance, created on the first getInstall call and returned unchanged by every
	 * later call.
	 */
	private static HttpUserManager mHttpUserManager;
	private static int re = 0;
	/**
	 * 
	 * @param mContext
	 *            :你的MainActvity 的上下文
	 */
	private HttpUserManager(Context mContext) {
		// The context is handed to BaseHttpManager; the follow and favourite handlers below later
		// pass mContext to SVProgressHUD.dismiss.
		super(mContext);
	}

	/**
	 * 
	 * @param mContext
	 *            :你的MainActvity 的上下文
	 * @return
	 */
	public static HttpUserManager getInstall(Context mContext) {
		re = 0;
		// Only the first caller's context is used to build the instance; later calls get the
		// existing object whatever context they pass.
		if (mHttpUserManager == null) {
			mHttpUserManager = new HttpUserManager(mContext);
		}
		return mHttpUserManager;
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNumber
	 *            要获取验证码的手机号码
	 * @param onCallbace
	 *            回调
	 */
	public void sendSmsCode(String phoneNumber,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.smsCode;
		// Math.random gives a value in [0, 1), so each request carries a different nonce, and the
		// signature below changes with it.
		double nonce = Math.random();
		// Signature input is nonce, phone number and the literal SIGN_KEY joined by '|', e.g.
		// nonce 0.5 and phone 13800000000 give "0.5|13800000000|SIGN_KEY" before hashing.
		String sign = nonce + "|" + phoneNumber + "|SIGN_KEY";
		sign = ParseMd5.parseStrToMd5U32(sign);
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		// The nonce is sent through the same double-to-string conversion used when building the
		// signature, so the text posted matches the text that was hashed.
		params.put("nonce", "" + nonce);
		params.put("sign", sign);
		asyncClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset, not an explicit one as in
				// getUserInfo.
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				// The listener gets code 0 and an empty message on every failure; the real HTTP
				// status only reaches the log.
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNumber
	 *            要获取验证码的手机号码
	 * @param onCallbace
	 *            回调
	 */
	public void sendLoginSmsCode(String phoneNumber,
			final OnAsyncHttpResultListener onCallbace) {
		// The phone number is appended to the query as is, with no URL encoding, and the request
		// is a plain GET with no RequestParams.
		String url = NetUr.sendloginCode + "?phoneNumber=" + phoneNumber;
		asyncClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 发送修改密码验证码
	 * 
	 * @param phoneNumber
	 *            要获取验证码的手机号码
	 * @param onCallbace
	 *            回调
	 */
	public void sendModifyPassSms(String phoneNumber,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.modifyPasswordSendSms;//nonce|phoneNumber|key
		// Uses the same signing scheme as sendSmsCode, with the field order noted inline: nonce,
		// phone number, key.
		double nonce = Math.random();
		String sign = nonce + "|" + phoneNumber + "|SIGN_KEY";
		sign = ParseMd5.parseStrToMd5U32(sign);
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("nonce", "" + nonce);
		params.put("sign", sign);
		asyncClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 密码修改（忘记密码重设密码）
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param passWord
	 *            密码
	 * @param code
	 *            验证码（忘记密码的验证码）
	 * @param onCallbace
	 *            回调
	 */
	public void modifyPasswordByPhone(String phoneNumber, String passWord,
			String code, final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.modifyPasswordByPhone;
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("newPassword", passWord);
		params.put("code", code);
		LogUtils.i(TAG, NetUr.modifyPasswordByPhone);
		// The timeout is raised to 20 s for this call; both handlers set it back to 4000 ms, and
		// that reset is what later requests rely on.
		asyncClient.setTimeout(20000);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Restoring the timeout first means it is back to 4000 ms before the listener runs
				// and possibly sends another request.
				asyncClient.setTimeout(4000);
				// Stores the cookies from this response so that later calls on the client carry
				// the session.
				mCookieStoreManager.setCookie();
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				LogUtils.i(TAG, statusCode + "");
				// Unlike most methods here, the failure message is the error's toString rather
				// than an empty string.
				onCallbace.onFailure(0, error.toString());
			}
		});
	}

	/**
	 * 用户注册
	 * 
	 * @param phoneNumber
	 *            注册手机号码
	 * @param passWord
	 *            密码
	 * @param code
	 *            验证码
	 * @param onCallbace
	 *            回调
	 */
	public void userRegist(String phoneNumber, String passWord, String code,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.userRegist;
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		// The password key here is "passWord", whereas modifyPasswordByPhone posts "newPassword";
		// each matches its own endpoint.
		params.put("passWord", passWord);
		params.put("code", code);
		LogUtils.i(TAG, NetUr.userRegist);
		asyncClient.setTimeout(20000);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				asyncClient.setTimeout(4000);
				mCookieStoreManager.setCookie();
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, error.toString());
			}
		});
	}

	/**
	 * 用户名或者电话密码接口
	 * 
	 * @param userName
	 *            用户名或者电话
	 * @param passWord
	 *            密码
	 * @param onCallbace
	 *            回调
	 */
	public void userLogin(String userName, String passWord,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.userLogin;
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("passWord", passWord);
		LogUtils.i(TAG, NetUr.userLogin);
		asyncClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Logs the header array object itself, then each header as "name,value" in the
				// loop below.
				LogUtils.i(TAG, headers.toString());
				for (int i = 0; i < headers.length; i++) {
					Header header = headers[i];
					LogUtils.i(TAG, header.getName() + "," + header.getValue());
				}
				// Scans the cookie store for a cookie named "ticket"; if found, its domain and
				// path are logged and the scan stops. This loop only writes logs and does not
				// change the store.
				List<Cookie> cookies = mCookieStoreManager.getMyCookieStore()
						.getCookies();
				for (Cookie cookie : cookies) {
					String name = cookie.getName();
					LogUtils.i(TAG, name);
					if (name.equals("ticket")) {

						String domain = cookie.getDomain();
						String path = cookie.getPath();
						LogUtils.i(TAG + "***", domain + path);
						break;
					} else
						LogUtils.i(TAG, name);
				}
				// setCookie runs after the scan, so the log above shows the store as it was before
				// this call.
				mCookieStoreManager.setCookie();
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * qq 登录
	 * 
	 * @param access_token
	 *            要传来的accestoken
	 * @param onCallbace
	 *            回调
	 */
	public void qqLogin(final String access_token, String openid,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.qqLogin;

		RequestParams params = new RequestParams();
		params.put("access_token", access_token);
		params.put("openid", openid);
		// A GET with RequestParams, so access_token and openid travel in the query string.
		asyncClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mCookieStoreManager.setCookie();// 保存cookie
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * weixin 登录
	 * 
	 * @param access_token
	 *            要传来的accestoken
	 * @param onCallbace
	 *            回调
	 */
	public void weiXinLogin(final String access_token, String openid,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.weixinLogin;
		RequestParams params = new RequestParams();
		// The access_token argument is sent under the key "code", not "access_token".
		params.put("code", access_token);
		params.put("openid", openid);
		LogUtils.i(TAG, url);
		asyncClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mCookieStoreManager.setCookie();
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 清空Cookie
	 */
	public void deleteCookie() {
		// Clears the cookie store that the login handlers fill through setCookie.
		mCookieStoreManager.deleteCookie();
	}

	/**
	 * 短信登录
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param code
	 *            验证码
	 * @param onCallbace
	 *            回调
	 */
	public void smsLogin(final String phoneNumber, String code,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.smsLogin;
		RequestParams params = new RequestParams();
		params.put("phoneNumber", phoneNumber);
		params.put("code", code);
		LogUtils.i(TAG, url);
		// Parameters go in the query string; on success the cookies are stored just as in the
		// other login calls.
		asyncClient.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mCookieStoreManager.setCookie();
				String result = new String(responseBody);
				Log.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 获取个人信息
	 * 
	 * @param onCallbace
	 *            回调
	 */
	public void getUserInfo(final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.myUserInfo;
		LogUtils.i(TAG, url);
		// 20 s timeout for this call, set back to 4000 ms in both handlers.
		asyncClient.setTimeout(20000);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				asyncClient.setTimeout(4000);
				String result;
				try {
					// Decodes as UTF-8 explicitly; Java requires every platform to support UTF-8,
					// so the default-charset fallback in the catch does not run in practice.
					result = new String(responseBody, "utf-8");
				} catch (UnsupportedEncodingException e) {
					result = new String(responseBody);
				}
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}
	
	/**
	 * 提交个人信息
	 */
	public void updateUserInfo(long userId, String qq, String realName,
			String nickName, String email, String avatar, Integer gender,
			long birthday, String job, String maritalStatus, String interest,
			String starSign, String bornArea, String residence,
			String stayArea, String introduce, String bgUrl,final MWTCallback callback) {
		String url = NetUr.updateUserinfo;
		RequestParams params = new RequestParams();
		// Every profile field is posted in one request, with userId identifying whose profile it
		// is.
		params.put("userId", userId);
		params.put("qq", qq);
		params.put("realName", realName);
		params.put("nickName", nickName);
		params.put("email", email);
		params.put("avatar", avatar);
		params.put("gender", gender);
		params.put("birthday", birthday);
		params.put("job", job);
		params.put("maritalStatus", maritalStatus);
		params.put("interest", interest);
		params.put("starSign", starSign);
		params.put("bornArea", bornArea);
		params.put("residence", residence);
		params.put("stayArea", stayArea);
		params.put("introduce", introduce);
		params.put("bgUrl", bgUrl);
		// 30 s timeout here, restored to 4000 ms in both handlers through the same setTimeout
		// helper.
		setTimeout(30000);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setTimeout(4000);
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				// The callback is optional; on success it is told only that the call worked, and
				// the body is logged but not passed on. Success here means the client reported a
				// 2xx status, whatever the body says.
				if(callback!=null){
				callback.success();}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setTimeout(4000);
				if(callback!=null){ 
				// The failure carries the HTTP status and the error's text inside an MWTError.
				callback.failure(new MWTError(statusCode, error.toString()));
				}
			}
		});
	}
	/**
	 * 获取用户关注列表
	 * 
	 */
	public void getFollowInfo(long userId,int pageNum,int pageSize,
			final OnResultListener onResultListener) {
		String url = NetUr.getUserFollowList;
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismisses the progress HUD for mContext before reporting, in both handlers.
				SVProgressHUD.dismiss(mContext);
				String string = null;
				// Only status 200 passes the body on; any other success status (such as 204)
				// reaches the listener as null together with NETSUCCESS, so the listener has to
				// check for null.
				if (statusCode == 200) {
					string = new String(responseBody);
					onResultListener.onGetResult(string, NetRequestParams.NETSUCCESS);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SVProgressHUD.dismiss(mContext);
				// Network or HTTP failure: null body with NETERROR, and the stack trace goes to
				// the log.
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
				error.printStackTrace();
			}
		});
	}
	/**
	 * 获取关注详情
	 * 
	 */
	public void followDetail(long userFollowId,int pageSize,int pageNum,
			final OnResultListener onResultListener) {
		String url = NetUr.followDetail;
		RequestParams params = new RequestParams();
		// The parameters are pageSize then pageNum, the reverse of getFollowInfo's order, so
		// callers must match each method's own signature.
		params.put("userFollowId", userFollowId);
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Same reporting rule as getFollowInfo: body with NETSUCCESS only for status 200,
				// null with NETSUCCESS for other success statuses.
				SVProgressHUD.dismiss(mContext);
				String string = null;
				if (statusCode == 200) {
					string = new String(responseBody);
					onResultListener.onGetResult(string, NetRequestParams.NETSUCCESS);
					LogUtils.i(TAG, string);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SVProgressHUD.dismiss(mContext);
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
				error.printStackTrace();
			}
		});
	}
	/**
	 * 取消关注
	 * 
	 */
	public void cancelFollowing(long userId,
			final OnResultListener onResultListener) {
		String url = NetUr.cancelFollow;
		RequestParams params = new RequestParams();
		// Sends the target user's id as a GET parameter; the response follows the same 200 / null
		// / NETERROR rule as the follow lists.
		params.put("userId", userId);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				SVProgressHUD.dismiss(mContext);
				String string = null;
				if (statusCode == 200) {
					string = new String(responseBody);
					onResultListener.onGetResult(string, NetRequestParams.NETSUCCESS);
					LogUtils.i(TAG, string);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SVProgressHUD.dismiss(mContext);
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
				error.printStackTrace();
			}
		});
	}
	/**
	 * 获取用户粉丝列表
	 * 
	 */
	public void getFollowerInfo(long userId,int pageNum,int pageSize,
			final OnResultListener onResultListener) {
		String url =  NetUr.getUserFansList;
		RequestParams params = new RequestParams();
		// The user id is sent under the key "followId", not "userId" as in getFollowInfo.
		params.put("followId", userId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				SVProgressHUD.dismiss(mContext);
				String string = null;
				if (statusCode == 200) {
					string = new String(responseBody);
					onResultListener.onGetResult(string, NetRequestParams.NETSUCCESS);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SVProgressHUD.dismiss(mContext);
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
				error.printStackTrace();
			}
		});
	}


	/**
	 * 添加关注
	 * 
	 * @param onCallbace
	 *            回调
	 */
	public void addFollow(long userId,final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.addFollow;
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// Reports through OnAsyncHttpResultListener, so there is no HUD dismissal and no status
		// check beyond the client's success or failure.
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 获取我的收藏
	 * 
	 * @param userId
	 *            要获取得用户ID
	 * @param onCallbace
	 *            回调
	 */
	public void getMyCollectionInfo(long userId,long pageSize,long pageNum,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.myCollection;
		RequestParams params = new RequestParams();
		// Paging values here are longs, and the signature lists pageSize before pageNum.
		params.put("userId", userId);
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 收藏图片
	 * 
	 * @param imageId
	 *            要收藏的图片ID
	 * @param onResultListener
	 *            回调
	 */
	public void collectionPic(String imageId,int ImageType,
			final OnResultListener onResultListener) {
		String url = NetUr.collectionPic;
		RequestParams params = new RequestParams();
		// Here imageId is a String while canclePic takes a long; both send the type under the
		// capitalised key "ImageType".
		params.put("imageId", imageId);
		params.put("ImageType", ImageType);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				SVProgressHUD.dismiss(mContext);
				String result;
				// Body with NETSUCCESS only for status 200; other success statuses give null with
				// NETSUCCESS.
				if (statusCode == 200) {
					result = new String(responseBody);
					onResultListener.onGetResult(result, NetRequestParams.NETSUCCESS);
					LogUtils.i(TAG, result);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the listener gets null with NETERROR.
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
			}
		});
	}

	/**
	 * 获取用户喜欢的图片
	 * 
	 * @param userId
	 *            要获取得用户ID
	 * @param onCallbace
	 *            回调
	 */
	public void likePic(long userId,int pageNum,int pageSize,
			final OnAsyncHttpResultListener onCallbace) {
		String url =  NetUr.likePic;
		RequestParams params = new RequestParams();
		// Paged GET for the given user; the body text is passed on unparsed.
		params.put("userId", userId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 图片评论
	 * 
	 * @param pageNum
	 *            页数
	 * @param pageSize
	 *            每页返回条数
	 * @param onCallbace
	 *            回调
	 */
	public void imageComment(int pageNum,int pageSize,
			final OnAsyncHttpResultListener onCallbace) {
		String url =  NetUr.picComment;
		RequestParams params = new RequestParams();
		// Sends only the paging values with the request.
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		LogUtils.i(TAG, url);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 取消收藏图片
	 * 
	 * @param imageId
	 *            要取消收藏的图片ID
	 * @param onResultListener
	 *            回调
	 */
	public void canclePic(long imageId,int ImageType,
			final OnResultListener onResultListener) {
		String url = NetUr.canclePic;
		RequestParams params = new RequestParams();
		// Same parameters and reporting rules as collectionPic, with a numeric image id.
		params.put("imageId", imageId);
		params.put("ImageType", ImageType);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				SVProgressHUD.dismiss(mContext);
				String result;
				if (statusCode == 200) {
					result = new String(responseBody);
					onResultListener.onGetResult(result, NetRequestParams.NETSUCCESS);
					LogUtils.i(TAG, result);
				} else
					onResultListener.onGetResult(null, NetRequestParams.NETSUCCESS);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				onResultListener.onGetResult(null, NetRequestParams.NETERROR);
			}
		});
	}

	/**
	 * 登出
	 * 
	 * @param onCallbace
	 *            回调
	 */
	public void getUserLogout(final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.userLogout;
		LogUtils.i(TAG, url);
		// Does not touch the cookie store; deleteCookie clears it separately.
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 用ID获取其他用户的信息
	 * 
	 * @param userId
	 *            要获取信息的用户ID
	 * @param onCallbace
	 *            回调
	 */
	public void getOtherUserInfo(long userId,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.httpUserInfo;
		// The id is appended directly to the httpUserInfo text, e.g. id 42 gives that constant
		// followed by "42", so the constant must end where the id belongs.
		url += "" + userId;
		LogUtils.i(TAG, url);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 注册环信账号
	 * 
	 * @param userId
	 *            注册环信的ID
	 * @param onCallbace
	 *            回调
	 */
	public void easmobRegit(long userId,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.easmobRegit;
		// The id goes in a query string built by hand, e.g. id 42 gives "?id=42" after the
		// easmobRegit constant.
		url += "?id=" + userId;
		LogUtils.i(TAG, url);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * 获取用户上传图片的列表
	 * 
	 * @param userId
	 *            要获取得用户ID
	 * @param pageSize
	 *            每页返回条数
	 * @param pageNum
	 *            页数
	 * @param onCallbace
	 *            回调
	 */
	public void userUploadList(long userId,int pageNum,int pageSize,
			final OnAsyncHttpResultListener onCallbace) {
		String url = NetUr.userUploadList;
		RequestParams params = new RequestParams();
		// Paged GET; the body text goes to the listener unchanged.
		params.put("userId",userId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		getAsyncClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				LogUtils.i(TAG, statusCode + "");
				onCallbace.onFailure(0, "");
			}
		});
	}

	/**
	 * POSTs an empty UTF-8 form with a 20 s timeout and passes the raw response bytes, together
	 * with a fresh LbtAndTalkResult, to a NetHttpClientUtilProxy built around the caller's
	 * listener; the MWTCallback given to it does nothing, so the listener is reached only through
	 * the proxy.
	 */
	public void getLbtAndTalk(final OnAsyncResultListener<LbtAndTalkResult> onAsyncResultListener) {
		String url =NetUr.lbtandtalk;
		LogUtils.i(TAG, url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");
		asyncClient.setTimeout(20000);
		final NetHttpClientUtilProxy<LbtAndTalkResult> proxy = new NetHttpClientUtilProxy<LbtAndTalkResult>(onAsyncResultListener);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				// The proxy gets a new empty result object for each response, so no state carries
				// over between calls.
				proxy.doOnSuccess(new LbtAndTalkResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {
						
					}
				});
				// On success the timeout is restored only after the proxy has handled the body; on
				// failure it is restored first.
				asyncClient.setTimeout(4000);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	/**
	 * 获取活动图片列表
	 * 
	 * @param pageNum
	 *            页数
	 * @param pageSize
	 *            每页返回条数
	 * @param sufFixKey
	 *            非首页时附带的分页键
	 * @param type
	 *            类型，为空时不传
	 * @param onAsyncResultListener
	 *            回调
	 */
	public void getActPic(int pageNum, int pageSize, String sufFixKey,String type,
			final OnAsyncResultListener<RCImageDetailResult> onAsyncResultListener) {
		String url = NetUr.actPic;
		url += "?pageNum=" + pageNum;
		url += "&pageSize=" + pageSize;
		// The paging key is sent only after the first page, e.g. pageNum 2, pageSize 20 and key
		// "k" give "?pageNum=2&pageSize=20&sufFixKey=k", while pageNum 1 leaves it off.
		if (pageNum != 1) {
			url += "&sufFixKey=" + sufFixKey;
		}
		// type is added only when it is neither null nor empty, and like the other values it is
		// not URL-encoded.
		if(!TextUtils.isEmpty(type)){
			url+="&type="+type;
		}
		Log.e("found", url);
		// 30 s timeout for this call, restored to 4000 ms in both handlers.
		setTimeout(30000);
		final NetHttpClientUtilProxy<RCImageDetailResult> proxy = new NetHttpClientUtilProxy<RCImageDetailResult>(onAsyncResultListener);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new RCImageDetailResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				setTimeout(4000);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}

	/**
	 * POSTs the paging values with a 20 s timeout and reports through the proxy as a RcUserResult;
	 * both handlers set the timeout back to 4000 ms.
	 */
	public void getRcUser(int pageNum,int pageSize, final OnAsyncResultListener<RcUserResult> onAsyncResultListener){
		String url = NetUr.rcUser;
		RequestParams params = new RequestParams();	
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		
		asyncClient.setTimeout(20000);
		final NetHttpClientUtilProxy<RcUserResult> proxy = new NetHttpClientUtilProxy<RcUserResult>(onAsyncResultListener);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new RcUserResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {
						
					}
				});
				asyncClient.setTimeout(4000);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
		
	}
	/**
	 * The userId argument is posted under the key "key"; no timeout is set here, so the request
	 * runs with whatever timeout the client has at that moment.
	 */
	public void getSearchUser(String userId,int pageNum,int pageSize, final OnAsyncResultListener<SearchUserResult> onAsyncResultListener){
		String url = NetUr.searchUser;
		LogUtils.i(TAG, url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");
		params.put("key", userId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		final NetHttpClientUtilProxy<SearchUserResult> proxy = new NetHttpClientUtilProxy<SearchUserResult>(onAsyncResultListener);
		getAsyncClient().post(url, params ,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new SearchUserResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
					});
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	/**
	 * Posts the group settings as a UTF-8 form, with the booleans boxed for RequestParams and
	 * members sent as one string; the response is handed to the proxy as an SmsCodeData.
	 */
	public void createChatGroup(String groupName,String desc,boolean open,boolean approval,Integer maxusers,String members,
			final OnAsyncResultListener<SmsCodeData> onAsyncResultListener) {
		String url = NetUr.createChatGroup;
		LogUtils.i(TAG, url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");
		params.put("groupName", groupName);
		params.put("desc", desc);
		params.put("open", Boolean.valueOf(open));
		params.put("approval", Boolean.valueOf(approval));
		params.put("maxusers", maxusers);
		params.put("members", members);
		// Logs the URL followed by the parameters' string form, so the full request content
		// appears in one log line.
		LogUtils.i(TAG, url+params.toString());
		final NetHttpClientUtilProxy<SmsCodeData> proxy = new NetHttpClientUtilProxy<SmsCodeData>(onAsyncResultListener);
		getAsyncClient().post(url, params ,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new SmsCodeData(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
					});
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	
	//壁纸
	//获取大分类
	public void getWallPaperCassify(final OnAsyncResultListener<WallPagerCassifyData> onAsyncResultListener){
		// Plain GET with no parameters; 30 s timeout, restored to 4000 ms in both handlers.
		String url = NetUr.WallPaperCassifyUrl;
		setTimeout(30000);
		final NetHttpClientUtilProxy<WallPagerCassifyData> proxy = new NetHttpClientUtilProxy<WallPagerCassifyData>(onAsyncResultListener);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new WallPagerCassifyData(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				setTimeout(4000);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	//获取小分类
	public void getWallPaperSmallCassify(int parentId,final OnAsyncResultListener<WallPaperSmallClassifyData> onAsyncResultListener){
		String url = NetUr.WallPaperSmallCassifyUrl;
		// parentId selects the top-level category whose subcategories are fetched.
		url+="?parentId="+parentId;
		setTimeout(30000);
		final NetHttpClientUtilProxy<WallPaperSmallClassifyData> proxy = new NetHttpClientUtilProxy<WallPaperSmallClassifyData>(onAsyncResultListener);
		getAsyncClient().get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new WallPaperSmallClassifyData(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				setTimeout(4000);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	//获取小分类图片列表
	public void getWallPaperSmallImageList(int topId,int subId,String sortColumns,int pageNum,int pageSize,
			final OnAsyncResultListener<SmallClassifyImgList> onAsyncResultListener){
		String url = NetUr.WallPaperSmallCassifyImageList;
		// The query is built by hand, e.g. topId 1, subId 5, sortColumns "id", page 1, size 20
		// give "?subId=5&topId=1&sortColumns=id&pageNum=1&pageSize=20"; sortColumns is not
		// URL-encoded.
		url+="?subId="+subId;
		url+="&topId="+topId;
		url+="&sortColumns="+sortColumns;
		url+="&pageNum="+pageNum;
		url+="&pageSize="+pageSize;
		
		setTimeout(30000);
		final NetHttpClientUtilProxy<SmallClassifyImgList> proxy = new NetHttpClientUtilProxy<SmallClassifyImgList>(onAsyncResultListener);
		getAsyncClient().get(url,  new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new SmallClassifyImgList(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				setTimeout(4000);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
		
	}
	//获取LBT列表
	public void getWallPaperLBT(final OnAsyncResultListener<WallPaperLBTResult> onAsyncResultListener){
		String url = NetUr.WallPaperLBT;
		// The fixed query values travel on the URL while the POST body is an empty form.
		url+="?page=index1&sys=1&name=bizhi-lbt";
		LogUtils.i(TAG, url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");
		asyncClient.setTimeout(20000);
		final NetHttpClientUtilProxy<WallPaperLBTResult> proxy = new NetHttpClientUtilProxy<WallPaperLBTResult>(onAsyncResultListener);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new WallPaperLBTResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				asyncClient.setTimeout(4000);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	//获取首页列表
	public void getWallPaperHomeList(int pageNum,int pageSize,
			final OnAsyncResultListener<WallPaperHomeResult> onAsyncResultListener){
		String url = NetUr.WallPaperHomeList;
		// onlyChild=true is always sent; paging follows on the URL, and the POST body is again an
		// empty UTF-8 form.
		url+="?onlyChild=true";
		url+="&pageNum="+pageNum;
		url+="&pageSize="+pageSize;
		LogUtils.i(TAG, url);
		RequestParams params = new RequestParams();
		params.setContentEncoding("utf-8");
		asyncClient.setTimeout(20000);
		final NetHttpClientUtilProxy<WallPaperHomeResult> proxy = new NetHttpClientUtilProxy<WallPaperHomeResult>(onAsyncResultListener);
		getAsyncClient().post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				LogUtils.i(TAG, result);
				proxy.doOnSuccess(new WallPaperHomeResult(), responseBody, new MWTCallback(){
					@Override
					public void success() {}
					@Override
					public void failure(MWTError error) {}
				});
				asyncClient.setTimeout(4000);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				asyncClient.setTimeout(4000);
				proxy.doOnFailure(statusCode, error.getMessage());
			}
		});
	}
	
}
