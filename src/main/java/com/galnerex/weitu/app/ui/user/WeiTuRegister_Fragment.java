/*
 * Registration screen: it takes a phone number, SMS verification code and password, requests a
 * code through HttpUserManager, checks the input locally, then calls MWTAuthManager.userRegister.
 * Sending a code starts a 60-second CountDownTimer that swaps the send button for the resend
 * button. The resend button only requests again after the timer's onFinish sets isRestarReqeust.
 * After a successful registration it starts the ChitChatLogin login, opens UsernameRigterActivity
 * with the phone, code and password, finishes the host activity and broadcasts a login-complete
 * intent. Each text field has a watcher that shows its clear icon while the field holds text.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.MWTUtils;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.utils.SystemUtils;

import org.lcsky.SVProgressHUD;

/**
 * 圈景.微图，注册界面.
 * 
 */
public class WeiTuRegister_Fragment extends Fragment {
	/** 上下文 */
	private Context mContext;
	/** 返回区域，查看密码区域 */
	private RelativeLayout rl_loginBack, rl_seepassword;
	/** 密码，手机号，验证码 */
	private EditText et_regpassword, et_regphonenumber, et_reg_code;
	/** 是否隐藏密码 */
	private boolean isHidden = true;
	/** 发送验证码，注册，服务协议，隐藏或显示密码 */
	private TextView tv_sendcode, tv_reg, tv_fuwu, tv_seepassword;

	/** 清除 密码，手机号，验证码 */
	private ImageView iv_clearcode, iv_clearrname, iv_clearpass;
	/** 倒计时结束后可重发验证码 */
	private TextView reg_phone_continue_identify_button;

	/**
	 * Gates the resend button: starts false, is set false on every tick and true only in the
	 * timer's onFinish.
	 */
	private boolean isRestarReqeust;

	/**
	 * Verification code captured by next() before register() runs; register() and nextRegister()
	 * read it from here, so it must be set first.
	 */
	private String code;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.weitu_reg_fm, container, false);
		// The host activity serves as the context for toasts, HUDs, intents and broadcasts; it is
		// set before inItView so the listeners can use it.
		mContext = getActivity();
		inItView(view);
		return view;
	}

	/** 找id,添加监听 */
	private void inItView(View view) {
		iv_clearpass = (ImageView) view.findViewById(R.id.iv_clearpass);
		iv_clearcode = (ImageView) view.findViewById(R.id.iv_clearcode);
		iv_clearrname = (ImageView) view.findViewById(R.id.iv_clearrname);
		rl_loginBack = (RelativeLayout) view.findViewById(R.id.rl_loginBack);
		// The listener fields are initialised when the fragment is constructed, so they are
		// already non-null when this wiring runs.
		rl_loginBack.setOnClickListener(backclick);

		et_reg_code = (EditText) view.findViewById(R.id.et_reg_code);
		et_reg_code.addTextChangedListener(etcodewatcher);
		et_regpassword = (EditText) view.findViewById(R.id.et_regpassword);
		et_regpassword.addTextChangedListener(etpasswatcher);
		et_regphonenumber = (EditText) view.findViewById(R.id.et_regphonenumber);
		et_regphonenumber.addTextChangedListener(et_regphonenumberw);
		tv_sendcode = (TextView) view.findViewById(R.id.tv_sendcode);

		rl_seepassword = (RelativeLayout) view.findViewById(R.id.rl_seepassword);
		tv_seepassword = (TextView) view.findViewById(R.id.tv_seepassword);
		reg_phone_continue_identify_button = (TextView) view.findViewById(R.id.reg_phone_continue_identify_button);

		tv_reg = (TextView) view.findViewById(R.id.tv_reg);
		tv_fuwu = (TextView) view.findViewById(R.id.tv_fuwu);
		tv_fuwu.setOnClickListener(tv_fuwuClick);
		tv_reg.setOnClickListener(tv_regClick);
		tv_sendcode.setOnClickListener(tv_sendcodeClick);
		rl_seepassword.setOnClickListener(tv_seepasswordClick);
		reg_phone_continue_identify_button.setOnClickListener(reg_phone_continue_identify_buttonClick);
	}

	/** 检验手机号，无效时提示并返回null */
	private String phoneNumber() {
		// Returns the raw text when valid; otherwise it shows a toast and returns null. Each
		// caller therefore triggers the toast as a side effect.
		String authCode = et_regphonenumber.getText().toString();
		if (!MWTUtils.isValidCellphoneNumber(authCode)) {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			authCode = null;
		}
		return authCode;
	}

	/** 请求验证码，失败时结束倒计时并提示 */
	private void requestCode(String cellphone) {
		com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager.getInstall(mContext).sendSmsCode(cellphone,
				new OnAsyncHttpResultListener() {

					@Override
					public void onSuccess(String json) {
						// Dismisses any progress HUD before the response is parsed.
						SVProgressHUD.dismiss(mContext);
						Gson gson = new Gson();
						try {
							SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
							if (smsCodeData != null) {
								boolean success = smsCodeData.success;
								if (!success) {
									// Calling onFinish directly resets the label, enables the
									// button and sets isRestarReqeust so the user can retry at
									// once. cancel() then stops further ticks from overwriting the
									// text. _timer is non-null here because both click paths call
									// countdown() before requestCode().
									_timer.onFinish();
									_timer.cancel();
									reg_phone_continue_identify_button.setText("获取验证码");
									Toast.makeText(mContext, smsCodeData.msg, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							// If the JSON fails to parse, the exception is only printed, and the
							// countdown keeps running.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.dismiss(mContext);
						// Same reset as the unsuccessful-response branch, except the label stays
						// at the "重发" text set by onFinish.
						_timer.onFinish();
						_timer.cancel();
						Toast.makeText(mContext, "请求验证码失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCache(int code, String json) {

					}
				});

	}

	/** 继续注册 */
	private void next() {
		// 取验证码
		code = et_reg_code.getText().toString();
		// Because of short-circuiting, phoneNumber() is only evaluated when the code is non-empty.
		// An invalid number then shows two toasts: the phone toast and this one.
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNumber())) {
			Toast.makeText(mContext, "手机号和验证码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (checkePassword()) {// 密码不可为空
			// Exactly six ASCII digits: "123456" passes, "12345" and "12a456" fail.
			if (!code.matches("[0-9]{6}")) { // 验证码须为6位数字
				Toast.makeText(mContext, "请输入6位数字验证码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_regpassword.getText().toString().trim())) {
				// Catches passwords that are only spaces, such as "   ", which pass the non-empty
				// check above.
				SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，密码不能为空格", 2000);
			} else if (et_regpassword.getText().toString().contains(" ")) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，密码中不能包含空格", 2000);
			} else if (et_regpassword.getText().toString().length() < 6) {
				Toast.makeText(mContext, "密码长度必须大于6位", Toast.LENGTH_SHORT).show();
			} else if (et_regpassword.getText().toString().length() > 18) {
				Toast.makeText(mContext, "密码长度必须小于18位", Toast.LENGTH_SHORT).show();
			} else {
				// Runs only after every check above has passed.
				register(); // 注册
			}
		}
	}

	/** 重发倒计时 */
	private CountDownTimer _timer;

	/** 定时方法---“重发” */
	private void countdown() {
		// Hides the send button and shows the resend button, which the timer then updates.
		showReStart(true);
		reg_phone_continue_identify_button.setText("60秒后重发");
		// Counts down 60000 ms in 1000 ms ticks. Each call replaces _timer, so onDestroyView and
		// the requestCode callbacks act on the most recent timer.
		_timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				// Integer division truncates, so 42500 ms left shows "42秒后重发".
				reg_phone_continue_identify_button.setText((millisUntilFinished / 1000) + "秒后重发");
				isRestarReqeust = false;
			}

			@Override
			public void onFinish() {
				reg_phone_continue_identify_button.setText("重发");
				reg_phone_continue_identify_button.setEnabled(true);
				isRestarReqeust = true;
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Stops the ticks so they no longer update the button after the view is destroyed.
		if (_timer != null) {
			_timer.cancel();
		}
		super.onDestroyView();
	}

	/** 切换重发按钮与发送验证码按钮的显示 */
	private void showReStart(boolean flag) {
		if (flag) {
			reg_phone_continue_identify_button.setVisibility(View.VISIBLE);
			tv_sendcode.setVisibility(View.GONE);
		} else {
			reg_phone_continue_identify_button.setVisibility(View.GONE);
			tv_sendcode.setVisibility(View.VISIBLE);
		}
	}

	/** 验证密码非空，非空时返回true */
	private boolean checkePassword() {
		// Returns true when the password has at least one character, including only spaces;
		// despite its name, passwordEmpty holds the non-empty result.
		String password = et_regpassword.getText().toString();
		boolean passwordEmpty = false;
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			passwordEmpty = true;
		}
		return passwordEmpty;
	}

	/** 调用MWTAuthManager的userRegister注册 */
	private void register() {
		String password = et_regpassword.getText().toString();
		MWTAuthManager am = MWTAuthManager.getInstance();
		// The HUD stays up until one of the callbacks dismisses it.
		SVProgressHUD.showInView(mContext, "正在注册中", true);
		// The phone number is read and validated again from the field's current text, while the
		// code comes from the value next() captured.
		am.userRegister(mContext, phoneNumber(), password, code, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				SVProgressHUD.dismiss(mContext);
				// The login result is ignored; navigation continues without waiting for it.
				ChitChatLogin.getInstall(mContext).Login(new MWTCallback() {

					@Override
					public void success() {
					}

					@Override
					public void failure(MWTError error) {
					}
				});
				// getActivity() is null if the fragment was detached before the response arrived;
				// the guard keeps navigation from running in that case.
				if (getActivity() != null) {
					showUserInfoEditActivity();
				}

			}

			@Override
			public void onFailure(int code, String message) {
				SVProgressHUD.dismiss(mContext);
				SVProgressHUD.showInViewWithoutIndicator(mContext, message, 2000);
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/** 跳转到用户名设置界面并结束登录 */
	private void showUserInfoEditActivity() {
		// The username screen starts before the host finishes, so nextRegister can still call
		// getActivity() for the transition.
		nextRegister();
		finishLogin();
	}

	/** 结束登陆 */
	private void finishLogin() {
		getActivity().finish();
		// 发送广播
		Intent intent = new Intent("com.galnerex.weituapp.app.ui.user.LOGINOK");
		mContext.sendBroadcast(intent);

	}

	private void nextRegister() {
		String password = et_regpassword.getText().toString();

		// Passes the phone number, code and password on under the keys "phoneNumber", "phoneCode"
		// and "phonepassword".
		Intent intent = new Intent(mContext, UsernameRigterActivity.class);
		intent.putExtra("phoneNumber", phoneNumber());
		intent.putExtra("phoneCode", code);
		intent.putExtra("phonepassword", password);
		startActivityForResult(intent, 0);
		// Must run right after starting the activity so the custom enter/exit animations apply to
		// this transition.
		getActivity().overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
	}

	// 添加监听
	/** 监听控制哪个可见——密码 */
	TextWatcher etpasswatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon is visible only while the field is non-empty; its listener is
			// reattached on every change.
			if (s != null && s.length() > 0) {
				iv_clearpass.setVisibility(View.VISIBLE);
				iv_clearpass.setOnClickListener(cleanpass);
			} else {
				iv_clearpass.setVisibility(View.GONE);
			}

		}
	};

	/** 清除密码 */
	OnClickListener cleanpass = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting empty text fires the watcher above, which hides the clear icon again.
			et_regpassword.setText("");

		}
	};

	// -------------------------------------------
	/** 监听控制哪个可见——验证码 */
	TextWatcher etcodewatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same show/hide rule as the password field, applied to the code field.
			if (s != null && s.length() > 0) {
				iv_clearcode.setVisibility(View.VISIBLE);
				iv_clearcode.setOnClickListener(cleancode);
			} else {
				iv_clearcode.setVisibility(View.GONE);
			}
		}
	};

	/** 清除验证码 */
	OnClickListener cleancode = new OnClickListener() {

		@Override
		public void onClick(View v) {
			et_reg_code.setText("");

		}
	};

	// -------------------------------------------
	/** 监听控制哪个可见——手机号 */
	TextWatcher et_regphonenumberw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same show/hide rule, applied to the phone number field.
			if (s != null && s.length() > 0) {
				iv_clearrname.setVisibility(View.VISIBLE);
				iv_clearrname.setOnClickListener(cleanrName);
			} else {
				iv_clearrname.setVisibility(View.GONE);
			}

		}
	};

	/** 清除手机号 */
	OnClickListener cleanrName = new OnClickListener() {

		@Override
		public void onClick(View v) {
			et_regphonenumber.setText("");

		}
	};

	/** 返回 */
	OnClickListener backclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back simply finishes the host activity, with no confirmation.
			getActivity().finish();

		}
	};

	/** 服务协议 */
	OnClickListener tv_fuwuClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MWTLicenseActivity.class);
			startActivity(intent);
		}
	};

	/** 发送验证码按钮 */
	OnClickListener tv_sendcodeClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is sent unless the network check passes and the number is valid.
			// phoneNumber() is evaluated twice on the same text.
			if (SystemUtils.checkNet(mContext)) {
				if (!TextUtils.isEmpty(phoneNumber())) {
					// countdown() runs before requestCode() so _timer exists by the time the
					// callbacks use it.
					countdown();
					requestCode(phoneNumber());
				}
			}
		}
	};

	/** 重发验证码按钮，倒计时结束后可用 */
	OnClickListener reg_phone_continue_identify_buttonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemUtils.checkNet(mContext)) {
				// While the countdown runs, isRestarReqeust is false, so taps are ignored until
				// onFinish or a failed request resets it.
				if (!TextUtils.isEmpty(phoneNumber()) && isRestarReqeust) {
					countdown();
					requestCode(phoneNumber());

				}

			}
		}
	};

	/**
	 * 切换密码明文/密文显示，并将光标移到末尾
	 */
	OnClickListener tv_seepasswordClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isHidden starts true, meaning the password is masked; the first tap shows plain text
			// and switches the icon to eye_yes.
			if (isHidden) {
				et_regpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tv_seepassword.setBackgroundResource(R.drawable.eye_yes);
			} else {
				et_regpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tv_seepassword.setBackgroundResource(R.drawable.eye_no);
			}
			isHidden = !isHidden;
			et_regpassword.postInvalidate();
			CharSequence charSequence = et_regpassword.getText();
			// Changing the transformation method can move the cursor, so it is placed back at the
			// end of the text.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}

		}
	};

	/** 完成注册 */
	OnClickListener tv_regClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemUtils.checkNet(mContext)) {
				// Registration runs only when the network check passes; next() performs all input
				// validation.
				next();
			}
		}
	};

}
