/*
 * Runs the app's login entry screen, which offers account login, registration, a license screen,
 * skipping login, and one-tap QQ or WeChat login through the Umeng social SDK. Third-party login
 * is a chain of callbacks: platform OAuth returns an access token and openid, the platform profile
 * fetch must report status 200, the pair goes to MWTAuthManager, a chat login is started, the
 * current user is refreshed, and isCheckUser either opens a screen for a missing name or avatar or
 * broadcasts LOGINOK. Any LOGINOK broadcast reaching the receiver closes the activity; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.common.SharedPreUtil;
import com.galnerex.weitu.app.utils.ProgressUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.lcsky.SVProgressHUD;

/**
 * 登陆页面
 */
public class WeiTuLogInActivity extends Activity {

	/**
	 * Broadcast action that closes this activity through LoginOkReceiver; finishLogin sends the
	 * same string, so a completed login here also closes this screen.
	 */
	public final static String LOGINOK = "com.galnerex.weituapp.app.ui.user.LOGINOK";
	private boolean isShow = false;
	private Context mContext;
	private String wxappid = "YOUR_WX_APP_ID";
	private String wxappsc = "YOUR_WX_APP_SECRET";
	private LoginOkReceiver loginReceiver;
	private ImageView newweitu_qqLoginButton;
	private ImageView newweitu_wxLoginButton;
	private TextView newtv_reg, newtv_login;
	private RelativeLayout rl_skipLogin;
	private TextView tv_support;
	/**
	 * Umeng social service fetched by the "com.umeng.share" descriptor; the OAuth calls, the
	 * platform profile fetches and the SSO handler lookup in onActivityResult all go through it.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newqhloginhome);
		mContext = this;
		// Initialised with the application context before any view is set up, so the preference
		// helper does not hold this activity.
		SharedPreUtil.initSharedPreference(mContext.getApplicationContext());
		loginReceiver = new LoginOkReceiver();
		IntentFilter intentF = new IntentFilter();
		intentF.addAction(LOGINOK);
		// Registered on every create and balanced by the unregister in onDestroy; removing either
		// side breaks that pairing.
		registerReceiver(loginReceiver, intentF);
		InitView();

	}

	private void InitView() {
		tv_support = (TextView) findViewById(R.id.tv_support);
		tv_support.setOnClickListener(supportclick);
		newtv_login = (TextView) findViewById(R.id.newtv_login);
		newtv_reg = (TextView) findViewById(R.id.newtv_reg);
		newweitu_qqLoginButton = (ImageView) findViewById(R.id.newweitu_qqLoginButton);
		newweitu_wxLoginButton = (ImageView) findViewById(R.id.newweitu_wxLoginButton);
		rl_skipLogin = (RelativeLayout) findViewById(R.id.rl_skipLogin);
		newtv_login.setOnClickListener(LogInClick);
		newtv_reg.setOnClickListener(RegisterClick);
		newweitu_wxLoginButton.setOnClickListener(WXLogInClick);
		newweitu_qqLoginButton.setOnClickListener(QQLogInClick);

		// Skipping login sends a broadcast and closes the screen without touching any login
		// manager.
		rl_skipLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						"com.galnerex.galnerex.wallpager.ui.circle,SetLogin");
				mContext.sendBroadcast(intent);
				finish();
			}
		});
	}
	/**
	 * Time of the last accepted Back press; it starts at 0, so the first press is always more than
	 * 1500 ms later and shows the prompt.
	 */
	private long exitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning false without calling super keeps the default Back handling from closing
			// the activity; exit() decides instead.
			return false;
		} else if ((keyCode == KeyEvent.KEYCODE_HOME)) {
			Log.i("", "KeyEvent.KEYCODE_HOME");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Counts key events delivered to the prompt dialog; exit() resets it to 0 each time it shows a
	 * new prompt.
	 */
	int count = 0;

	public void exit() {
		// Presses within 1500 ms of the last accepted one do nothing here. Example: presses at 0
		// ms and 3000 ms both show the prompt, and a press at 3400 ms is ignored.
		if ((System.currentTimeMillis() - exitTime) > 1500) {
			count = 0;
			ProgressUtils.showDialog(mContext,"再按一次退出应用",1.5f);
			exitTime = System.currentTimeMillis();

			// Statistics are reported as stopped and exited already on the first press, before the
			// user confirms.
			StatisticsManger.getInstall(mContext).stopApp("e", null);
			StatisticsManger.getInstall(mContext).exitApp();
			ProgressUtils.onKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The count rises on every key event the dialog receives, and Android delivers
					// both key down and key up to this listener. Exit happens only when the event
					// that makes the count 2 is Back.
					count++;
					if (keyCode == KeyEvent.KEYCODE_BACK && count == 2) {
						Intent intent = new Intent("com.galnerex.weitu.ui.exit");
						mContext.sendBroadcast(intent);
						finish();
						return true;
					}
					return false;
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result from a started screen also closes this one with RESULT_OK; the SSO
		// hand-off below still runs because finish() does not end the method.
		if (resultCode == Activity.RESULT_OK) {
			Log.e("mwtauthselectactivity", "------>4");
			setResult(Activity.RESULT_OK);
			this.finish();
		}
		/**
		 * 使用SSO授权必须添加如下代码
		 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// The handler is looked up by request code, so results from screens unrelated to SSO find
		// no handler and are skipped.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}

	public void wxLogin() {
		// The WeChat handler is built and added to the SDK on every tap, before the lookup below,
		// which depends on it being registered.
		UMWXHandler wxHandler = new UMWXHandler(this, wxappid, wxappsc);
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
		if (mController.getConfig().getSsoHandler(10085) != null) {
			boolean flag = mController.getConfig()
					.getSsoHandler(10085).isClientInstalled();
			// When the client is missing, the HUD shown by the click is replaced with a two-second
			// notice and no OAuth starts.
			if (!flag) {
				SVProgressHUD.dismiss(mContext);
				SVProgressHUD.showInViewWithoutIndicator(mContext,
						"请先安装微信客户端", 2000);
			} else {
				mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN,
						new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
								// 授权开始的回调
								SVProgressHUD.dismiss(mContext);
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								SVProgressHUD.dismiss(mContext);
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								// Only the token and openid from the OAuth bundle are used; the
								// profile map fetched next is only checked for status 200 and
								// non-null, and is not passed on.
								final String access_token = value
										.getString("access_token");
								final String openid = value
										.getString("openid");
								mController.getPlatformInfo(mContext,
										SHARE_MEDIA.WEIXIN,
										new SocializeListeners.UMDataListener() {

											@Override
											public void onStart() {

											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {

												if (status == 200 && info != null) {
													wxLoginUpParam(access_token,
															openid);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}

											}
										});

							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {

							}
						});
			}
		} else {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "登录失败请重试",
					2000);
		}
	};

	private void wxLoginUpParam(String access_token, String openid) {
		SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
		// The server auth result decides the rest: success dismisses the HUD and continues, and
		// failure shows the error's message for two seconds.
		MWTAuthManager.getInstance().authWithWeiXin(mContext, access_token,
				openid, new MWTCallback() {

					@Override
					public void success() {
						SVProgressHUD.dismiss(mContext);
						// The chat login is started with empty callbacks and is not awaited, so
						// its result never affects whether user info is loaded next.
						ChitChatLogin.getInstall(mContext).Login(
								new MWTCallback() {

									@Override
									public void success() {

									}

									@Override
									public void failure(MWTError error) {

									}
								});
						// 显示用户登录信息
						showUserInfoEditActivity();
					}

					@Override
					public void failure(MWTError error) {
						SVProgressHUD.dismiss(mContext);
						SVProgressHUD.showInViewWithoutIndicator(mContext,
								error.getMessage(), 2000);
					}
				});
	}

	public void qqLogin() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		if (mController.getConfig().getSsoHandler(5658) != null) {
			boolean flag = true;
			// Unlike the WeChat path, the installed check is wrapped in a try; flag starts true,
			// so an exception from the check still lets QQ OAuth go ahead.
			try {
				flag = mController
						.getConfig()
						.getSsoHandler(5658)
						.isClientInstalled();
			} catch (Exception e) {
			}

			if (!flag) {
				SVProgressHUD.dismiss(mContext);
				SVProgressHUD.showInViewWithoutIndicator(mContext,
						"请先安装QQ客户端", 2000);
			} else {
				mController.doOauthVerify(mContext, SHARE_MEDIA.QQ,
						new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
								// 授权开始的回调
								SVProgressHUD.dismiss(mContext);
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								SVProgressHUD.dismiss(mContext);
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								final String access_token = value
										.getString("access_token");
								final String openid = value
										.getString("openid");
								mController.getPlatformInfo(mContext,
										SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

											@Override
											public void onStart() {

											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {

												if (status == 200 && info != null) {
													qqLoginUpParam(access_token,
															openid);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}

											}
										});

							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {

							}
						});
			}
		} else {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "登录失败请重试",
					2000);
		}
	};

	private void qqLoginUpParam(String access_token, String openid) {
		SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
		MWTAuthManager.getInstance().authWithQQ(mContext, access_token, openid,
				new MWTCallback() {

					@Override
					public void success() {
						SVProgressHUD.dismiss(mContext);
						ChitChatLogin.getInstall(mContext).Login(
								new MWTCallback() {

									@Override
									public void success() {

									}

									@Override
									public void failure(MWTError error) {

									}
								});
						// Runs right after the chat login is started, in the same success
						// callback.
						showUserInfoEditActivity();
					}

					@Override
					public void failure(MWTError error) {
						SVProgressHUD.dismiss(mContext);
						SVProgressHUD.showInViewWithoutIndicator(mContext,
								error.getMessage(), 2000);
					}
				});
	}

	private void showUserInfoEditActivity() {
		SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
		// Reloads the current user from the server so that isCheckUser tests fresh name and avatar
		// flags; on failure the user stays on this screen with a toast.
		MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,
				new MWTCallback() {

					@Override
					public void success() {
						SVProgressHUD.dismiss(mContext);
						isCheckUser();
					}

					@Override
					public void failure(MWTError error) {
						SVProgressHUD.dismiss(mContext);
						Toast.makeText(
								mContext,
								error.getMessageWithPrompt("获取用户数据失败,请再登陆一次！"),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	private void isCheckUser() {
		// Checks run in order and the first match wins. No name and no avatar opens the name
		// screen without the name-only flag; only the name missing adds ONLYNAME true; only the
		// avatar missing opens the avatar screen with ONLYAVATAR true.
		if (!MWTUserManager.getInstance().isUserName()
				&& !MWTUserManager.getInstance().isUserAvatar()) {// 如果没有用户名和头像
			UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
			Intent intent = new Intent(WeiTuLogInActivity.this,
					UsernameRigterActivity.class);
			intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
			startActivity(intent);
			// This activity is not finished when it redirects; it stays open until a LOGINOK
			// broadcast reaches its receiver.
			return;
		}
		if (!MWTUserManager.getInstance().isUserName()) {
			UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
			Intent intent = new Intent(WeiTuLogInActivity.this,
					UsernameRigterActivity.class);
			intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
			intent.putExtra("com.galnerex.weituapp.app.ui.user.ONLYNAME", true);
			startActivity(intent);
			return;
		}
		if (!MWTUserManager.getInstance().isUserAvatar()) {
			UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
			Intent intent = new Intent(WeiTuLogInActivity.this,
					UserAvatarActivity.class);
			intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
			intent.putExtra("com.galnerex.weitu.app.ui.user.ONLYAVATAR", true);
			startActivity(intent);
			return;
		}
		// 结束登录
		finishLogin();
	}

	private void finishLogin() {
		Intent intent = new Intent(
				"com.galnerex.weituapp.app.ui.user.LOGINOK");
		// This action equals LOGINOK, so this activity's own receiver also receives it and
		// finishes.
		mContext.sendBroadcast(intent);
		// A second broadcast carries Frush true and Selection 0 for its listeners.
		Intent intent1 = new Intent("com.galnerex.weitu.LoginSuccess");
		intent1.putExtra("Frush", true);
		intent1.putExtra("Selection", 0);
		mContext.sendBroadcast(intent1);
	}

	View.OnClickListener supportclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MWTLicenseActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener QQLogInClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The HUD is shown before the SDK calls; the OAuth onStart and onError callbacks, or
			// the missing-client notice, dismiss or replace it.
			SVProgressHUD.showInView(mContext, "登录中，请稍后...", true);
			qqLogin();
		}
	};
	View.OnClickListener WXLogInClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SVProgressHUD.showInView(mContext, "登录中，请稍后...", true);
			wxLogin();

		}
	};
	View.OnClickListener LogInClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, NewQjUserLoginActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener RegisterClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, NewQJUserRegisterActicity.class);
			startActivity(intent);
		}
	};

	// 登录成功的广播
	public class LoginOkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any LOGINOK broadcast closes the screen, whether finishLogin here or another sender
			// emitted it.
			finish();

		}
	}
}
