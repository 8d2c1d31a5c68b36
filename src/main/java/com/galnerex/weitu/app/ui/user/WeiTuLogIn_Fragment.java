/*
 * Drives the login page: it pre-fills the last saved user name, keeps a clear icon in step with
 * each input field, and offers three ways in: user name and password, QQ, and WeChat through the
 * Umeng social SDK. Each path ends in an MWTAuthManager call. On success it logs into
 * ChitChatLogin, refreshes the current user through MWTUserManager, and then isCheckUser finishes
 * the host activity, broadcasts the login and, from a worker thread, opens a screen for a missing
 * user name or avatar. The SVProgressHUD spinner is shown before each network step and dismissed
 * on the outcomes the callbacks report.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.bean.UserEntity;
import com.galnerex.weitu.app.ui.common.SharedPreUtil;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.lcsky.SVProgressHUD;

/**
 * 微图登录界面的主体Fragment,包含登陆方式，输入框，跟登陆按钮，注册按钮
 * 
 */
public class WeiTuLogIn_Fragment extends Fragment {
	/**
	 * Raised by one each time the user refresh after login fails.
	 */
	private int count = 0;
	private ImageView iv_clearname;
	private ImageView iv_clearpassword;
	private RelativeLayout rl_loginBack;// 返回键
	private ImageView weitu_qqLoginButton;// QQ登录
	private ImageView weitu_wxLoginButton;// 微信登录

	/* 登录输入框 */
	private EditText et_username;// 用户名
	private EditText et_password;// 密码

	private TextView tv_forgetpassword;//忘记密码
	private static final int EDIT_USER_INFO = 2240803; // 用户信息编辑
	/**
	 * Public action string that finishLogin broadcasts after a successful login.
	 */
	public static final String LOGINHOME = "com.galnerex.galnerex.wallpager.ui.LOGINHOME";

	private TextView tv_Login;// 登录按钮
	private Context mContext;
	/**
	 * Umeng social service under the "com.umeng.share" descriptor; the QQ and WeChat handlers are
	 * added to it, and it runs their OAuth and profile requests.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * App id and secret passed to UMWXHandler when wxLogin registers the WeChat handler.
	 */
	private String wxappid = "YOUR_WX_APP_ID"; // 微信APP_ID
	private String wxappsc = "YOUR_WX_APP_SECRET"; // 微信Appsecret

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weitu_login_fm, container, false);
		mContext = getActivity();
		// SharedPreUtil must be initialised before InitView, because InitView reads the saved user
		// through SharedPreUtil.getInstance().
		SharedPreUtil.initSharedPreference(mContext.getApplicationContext());
		InitView(view);
		return view;
	}
	/**
	 * 初始化 View
	 * 
	 * @param view
	 *            当前页面的 View
	 */
	private void InitView(View view) {
		iv_clearname = (ImageView) view.findViewById(R.id.iv_clearname);
		iv_clearpassword = (ImageView) view.findViewById(R.id.iv_clearpassword);
		
		rl_loginBack = (RelativeLayout) view.findViewById(R.id.rl_loginBack);
		rl_loginBack.setOnClickListener(backclick);

		weitu_qqLoginButton = (ImageView) view.findViewById(R.id.weitu_qqLoginButton);
		weitu_wxLoginButton = (ImageView) view.findViewById(R.id.weitu_wxLoginButton);

		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);

		tv_forgetpassword = (TextView) view.findViewById(R.id.tv_forgetpassword);
		tv_Login = (TextView) view.findViewById(R.id.tv_Login);
		// Pre-fill the user name saved by the last login attempt and put the cursor at its end, so
		// a saved "abc" puts the cursor at position 3; the clear icon is shown because the field
		// is no longer empty.
		UserEntity user =  SharedPreUtil.getInstance().getUser();
		if(!TextUtils.isEmpty(user.getUserName())){
			et_username.setText(user.getUserName());
			et_username.setSelection(user.getUserName().length());
			
			if(!TextUtils.isEmpty(user.getUserName())){
				iv_clearname.setVisibility(View.VISIBLE);
				iv_clearname.setOnClickListener(cleanName);
			}
		}
		

		// Hides the soft keyboard from the clicked view, then starts the password login.
		tv_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.hideKeyboard(mContext, v);
				login();
			}
		});

		weitu_qqLoginButton.setOnClickListener(qqclick);

		weitu_wxLoginButton.setOnClickListener(wxclick);
		
		tv_forgetpassword.setOnClickListener(forgetpasswordclick);
		et_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Show the clear icon whenever the field holds at least one character, and hide it
				// when the field becomes empty, for example after cleanName.
				if(s!=null && s.length()>0){
					iv_clearname.setVisibility(View.VISIBLE);
					iv_clearname.setOnClickListener(cleanName);
				}else{
					iv_clearname.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule for the password field and its clear icon.
				if(s!=null && s.length()>0){
					iv_clearpassword.setVisibility(View.VISIBLE);
					iv_clearpassword.setOnClickListener(cleanPassword);
				}else{
					iv_clearpassword.setVisibility(View.GONE);
				}
				
			}
		});
	}

	/* 返回键监听 */
	View.OnClickListener backclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	
	View.OnClickListener cleanName = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(et_username!=null){
				// Setting empty text fires the watcher's afterTextChanged, which hides the clear
				// icon.
				et_username.setText("");
			}
		}
	};
	
	View.OnClickListener cleanPassword = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(et_password!=null){
				et_password.setText("");
			}
		}
	};
	View.OnClickListener forgetpasswordclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, WeiTuForgetPasswordActivity.class);
			mContext.startActivity(intent);
		}
	};

	/* QQ监听 */
	View.OnClickListener qqclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The spinner is shown only when SystemUtils.checkNet passes; qqLogin's auth listener
			// dismisses it once OAuth starts or fails.
			if (SystemUtils.checkNet(mContext)) {
				SVProgressHUD.showInView(mContext, "登录中，请稍后...", true);
				qqLogin();
			}

		}
	};
	/* 微信监听 */
	View.OnClickListener wxclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemUtils.checkNet(mContext)) {
				SVProgressHUD.showInView(mContext, "登录中，请稍后...", true);
				wxLogin();
			}

		}
	};

	/**
	 * 登录操作
	 * 
	 */
	private void login() {
		// Nothing below runs when checkNet fails, so no spinner appears.
		if (SystemUtils.checkNet(mContext)) {
				String username = et_username.getText().toString();
				String password = et_password.getText().toString();
				UserEntity user = new UserEntity();
				user.setUserName(username);
				// The typed name is stored before authenticating, so the next InitView pre-fills
				// it even if this login fails; both fields are sent as typed.
				SharedPreUtil.getInstance().putUser(user);
				
				SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
				MWTAuthManager am = MWTAuthManager.getInstance();
				am.authWithUsernamePassword(mContext, username, password,
						new MWTCallback() {
							@Override
							public void success() {
								// The chat login's result is ignored by both empty callbacks, so
								// it neither blocks nor fails the app login, which goes straight
								// on to the user refresh.
								ChitChatLogin.getInstall(mContext).Login(new MWTCallback() {

									@Override
									public void success() {

									}

									@Override
									public void failure(MWTError error) {

									}
								});
								// The spinner is closed before the user refresh; on refresh
								// success finishLogin dismisses it again, and on failure the
								// failure callback does.
								SVProgressHUD.dismiss(mContext);
								showUserInfoEditActivity();
							}

							@Override
							public void failure(MWTError error) {
								SVProgressHUD.dismiss(mContext);
								// The server's error message is shown for 2000 ms without a
								// spinner.
								SVProgressHUD.showInViewWithoutIndicator(mContext, error.getMessage(),
										2000L);
							}
						});
		}
	}
	
	/**
	 * Refreshes the current user's profile. Only on success does isCheckUser finish the login, so
	 * a failed refresh leaves the user on this page with a toast asking them to log in again.
	 */
	private void showUserInfoEditActivity() {
		MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback() {
			@Override
			public void success() {
				isCheckUser();
			}

			@Override
			public void failure(MWTError error) {
				count++;
				SVProgressHUD.dismiss(mContext);
				Toast.makeText(mContext,
						error.getMessageWithPrompt("获取用户数据失败,请再登陆一次！"),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 微信登录授权
	 * 
	 */
	public void wxLogin() {
		// 微信登录
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), wxappid, wxappsc);
		// Register the handler with the SDK before the getSsoHandler lookup below; if that lookup
		// still returns null, the else branch shows a retry message.
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();

		if (mController.getConfig().getSsoHandler(10085) != null) {
			boolean flag = mController.getConfig().getSsoHandler(10085).isClientInstalled();
			// Without the client installed, the spinner is closed and a 2000 ms install prompt is
			// shown, and no OAuth request is made.
			if (!flag) {
				SVProgressHUD.dismiss(mContext);
				SVProgressHUD.showInViewWithoutIndicator(mContext, "请先安装微信客户端",
						2000L);
			} else {
				// 1获取用户信息
				// 2跳转登录操作
				mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						// The spinner from wxclick is closed as soon as authorisation starts;
						// onCancel does nothing more, so cancelling leaves the page as it was.
						SVProgressHUD.dismiss(mContext);
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						SVProgressHUD.dismiss(mContext);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Token and openid are captured as finals for the inner listener;
						// getPlatformInfo serves only as a check, and its info map is not passed
						// on.
						final String access_token = value.getString("access_token");
						final String openid = value.getString("openid");

						mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {

							}

							/*
							 * 微信登录接口调用
							 */
							@Override
							public void onComplete(int status,
									Map<String, Object> info) {
								// Only a 200 status with a non-null map leads to the app login;
								// anything else is only logged, with the spinner already closed by
								// onStart.
								if (status == 200 && info != null) {
									wxLoginUpParam(access_token,openid);
								} else {
									Log.d("TestData", "发生错误：" + status);
								}
							}
						});

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
			}
		}else{
			SVProgressHUD.showInViewWithoutIndicator(mContext, "登录失败请重试",2000L);
		}
	}

	/**
	 * 微信登录接口数据调用
	 * 
	 * @param access_token
	 * @param openid
	 */
	private void wxLoginUpParam(final String access_token,final String openid) {
		// The spinner is reopened for the app's own WeChat authentication with the token and
		// openid from OAuth.
		SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
		MWTAuthManager am = MWTAuthManager.getInstance();
		am.authWithWeiXin(mContext, access_token, openid,
				new MWTCallback() {
					@Override
					public void success() {
						SVProgressHUD.dismiss(mContext);
						ChitChatLogin.getInstall(mContext).Login(new MWTCallback() {

							@Override
							public void success() {

							}

							@Override
							public void failure(MWTError error) {

							}
						});
						// Same finish path as the password login: chat login with its result
						// ignored, then the user refresh.
						showUserInfoEditActivity();
					}

					@Override
					public void failure(MWTError error) {
						SVProgressHUD.dismiss(mContext);
						SVProgressHUD.showInViewWithoutIndicator(mContext, error.getMessage(),
								2000L);
					}
				});
	}

	/**
	 * QQ登录授权
	 * 
	 */
	public void qqLogin() {
		// QQ登录
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		if (mController.getConfig().getSsoHandler(5658) != null) {
			// flag starts true, so if isClientInstalled throws, the exception is swallowed and the
			// QQ OAuth is still attempted.
			boolean flag = true;
			try {
				flag = mController.getConfig().getSsoHandler(5658).isClientInstalled();
			} catch (Exception e) {
			}
			if (!flag) {
				SVProgressHUD.dismiss(mContext);
				SVProgressHUD.showInViewWithoutIndicator(mContext, "请先安装QQ客户端",
						2000L);
			} else {
				// 1获取用户信息
				// 2跳转登录操作
				mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						SVProgressHUD.dismiss(mContext);
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						SVProgressHUD.dismiss(mContext);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Same steps as the WeChat flow: capture token and openid, check the
						// platform info, then call qqLoginUpParam.
						final String access_token = value.getString("access_token");
						final String openid = value.getString("openid");
						mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(int status,
									Map<String, Object> info) {

								if (status == 200 && info != null) {
									qqLoginUpParam(access_token,openid);
								} else {
									Log.d("TestData", "发生错误：" + status);
								}
							}
						});

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}
				});
			}
		}else{			
			// Reached when no handler is found for that id after registration; only a retry
			// message is shown.
			SVProgressHUD.showInViewWithoutIndicator(mContext, "登录失败请重试",2000L);
		}
	}

	/**
	 * QQ登录接口数据调用
	 * 
	 * @param access_token
	 * @param openid
	 */
	private void qqLoginUpParam(final String access_token,final String openid) {
		SVProgressHUD.showInView(mContext, "登录中，请稍候...", true);
		MWTAuthManager am = MWTAuthManager.getInstance();
		// Authenticates with the app's server using the QQ token and openid; success and failure
		// handling mirror wxLoginUpParam.
		am.authWithQQ(mContext, access_token, openid,
				new MWTCallback() {
					@Override
					public void success() {
						SVProgressHUD.dismiss(mContext);
						ChitChatLogin.getInstall(mContext).Login(new MWTCallback() {

							@Override
							public void success() {

							}

							@Override
							public void failure(MWTError error) {

							}
						});
						showUserInfoEditActivity();
					}

					@Override
					public void failure(MWTError error) {
						SVProgressHUD.dismiss(mContext);
						SVProgressHUD.showInViewWithoutIndicator(mContext, error.getMessage(),
								2000L);
					}
				});
	}

	/**
	 * 登录成功,发送登录广播
	 * 
	 */
	private void finishLogin() {
		// Finishes the host activity first, then sends three broadcasts in turn: the LOGINOK
		// action, LOGINHOME, and LoginSuccess carrying Frush=true and Selection=0. It closes the
		// spinner last.
		getActivity().finish();
		Intent intent = new Intent("com.galnerex.weituapp.app.ui.user.LOGINOK");
		mContext.sendBroadcast(intent);
		Intent intent1 = new Intent(LOGINHOME);
		mContext.sendBroadcast(intent1);
		Intent intent2 = new Intent("com.galnerex.weitu.LoginSuccess");
		intent2.putExtra("Frush", true);
		intent2.putExtra("Selection", 0);
		mContext.sendBroadcast(intent2);
		SVProgressHUD.dismiss(mContext);
	}

	/**
	 * Called only after a successful user refresh. finishLogin runs first, then a worker thread
	 * reads the refreshed user from MWTUserManager and decides whether a follow-up screen is
	 * needed.
	 */
	private void isCheckUser() {
		finishLogin();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With neither name nor avatar set, UsernameRigterActivity opens with the user.
				// With only the name missing, it adds ONLYNAME=true. With only the avatar missing,
				// UserAvatarActivity opens with ONLYAVATAR=true. With both set, nothing more is
				// started.
				if (!MWTUserManager.getInstance().isUserName()
						&& !MWTUserManager.getInstance().isUserAvatar()) {
					UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
					Intent intent = new Intent(mContext, UsernameRigterActivity.class);
					intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
					startActivity(intent);
				} else if (!MWTUserManager.getInstance().isUserName()) {
					UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
					Intent intent = new Intent(mContext, UsernameRigterActivity.class);
					intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
					intent.putExtra("com.galnerex.weituapp.app.ui.user.ONLYNAME", true);
					startActivity(intent);
				} else if (!MWTUserManager.getInstance().isUserAvatar()) {
					UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
					Intent intent = new Intent(mContext, UserAvatarActivity.class);
					intent.putExtra("com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO", user);
					intent.putExtra("com.galnerex.weitu.app.ui.user.ONLYAVATAR", true);
					startActivity(intent);
				}
			}
		}).start();
	}
}
