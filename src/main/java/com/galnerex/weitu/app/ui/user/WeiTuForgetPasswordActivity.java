/*
 * Runs the forgot-password screen, where the user enters a phone number, an SMS code and a new
 * password. The send and resend buttons check the phone number, start a 60-second countdown and
 * request a code. While the countdown runs, the isRestarReqeust flag blocks resending, and a
 * failed request ends the countdown early. The confirm button checks the password, then the phone
 * number and a six-digit code, and sends the change request. On success the activity closes. Text
 * watchers show each field's clear icon only while that field has text.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTUtils;
import com.galnerex.weitu.app.protocol.RegisterNum;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;

import org.lcsky.SVProgressHUD;

public class WeiTuForgetPasswordActivity extends Activity{
	
	private static final int EDIT_USER_INFO = 2240803;
	// 验证码
	private String code;
	//重新获取验证码按钮
	private TextView reg_phone_continue_identify_button;
	//获取验证码按钮
	private TextView tv_sendcode;
	//删除新密码输入框
	private ImageView iv_clearnpass;
	//删除验证码输入框
	private ImageView iv_clearfcode;
	//删除手机号输入框
	private ImageView iv_clearfname;
	
	/**
	 * Phone number field, read by phoneNumber() when sending a code and by nextphoneNumber() when
	 * confirming.
	 */
	private EditText et_forphonenumber;
	private EditText et_forcode;
	/**
	 * New password field, masked at first because isHidden starts true.
	 */
	private EditText et_fornewpassword;
	// 是否重新请求
	private boolean isRestarReqeust;
	//是否隐藏密码
	private boolean isHidden = true;
	//密码图标背景
	private RelativeLayout rl_forseepassword;
	//密码图标
	private TextView tv_forseepassword;
	// 验证码倒计时
	private CountDownTimer _timer;
	//确认按钮
	private TextView tv_forsure;
	//返回按钮
	private RelativeLayout rl_loginBack;
	
	/**
	 * Points at this activity and serves as the Context for every toast, HUD and HTTP call in the
	 * listeners.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weitu_forgetpassword);
		// Listeners read mContext only when they fire, so setting it here is enough before any
		// click.
		mContext = WeiTuForgetPasswordActivity.this;
		inItView();
	}
	
	/**
	控件初始化
	 */
	private void inItView() {
		
		iv_clearnpass = (ImageView) findViewById(R.id.iv_clearnpass);
		iv_clearfcode = (ImageView) findViewById(R.id.iv_clearfcode);
		iv_clearfname = (ImageView) findViewById(R.id.iv_clearfname);
		
		rl_forseepassword = (RelativeLayout) findViewById(R.id.rl_forseepassword);
		rl_loginBack = (RelativeLayout) findViewById(R.id.rl_loginBack);
		rl_loginBack.setOnClickListener(backClick);
		et_forphonenumber = (EditText) findViewById(R.id.et_forphonenumber);
		et_forphonenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon appears only when the field has text, and its click listener is
				// attached again on each such change.
				if (s != null && s.length() > 0) {
					iv_clearfname.setVisibility(View.VISIBLE);
					iv_clearfname.setOnClickListener(cleanfName);
				} else {
					iv_clearfname.setVisibility(View.GONE);
				}
			}
		});
		et_forcode = (EditText) findViewById(R.id.et_forcode);
		// codewatcher and newpassword are instance-field initializers, so they are assigned during
		// construction, before onCreate runs, and are not null here.
		et_forcode.addTextChangedListener(codewatcher);
		et_fornewpassword = (EditText) findViewById(R.id.et_fornewpassword);
		et_fornewpassword.addTextChangedListener(newpassword);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		reg_phone_continue_identify_button = (TextView) findViewById(R.id.reg_phone_continue_identify_button);
		tv_forseepassword = (TextView) findViewById(R.id.tv_forseepassword);
		tv_forsure = (TextView) findViewById(R.id.tv_forsure);
		tv_sendcode.setOnClickListener(tv_sendcodeClick);
		rl_forseepassword.setOnClickListener(tv_seepasswordClick);
		reg_phone_continue_identify_button
				.setOnClickListener(reg_phone_continue_identify_buttonClick);
		tv_forsure.setOnClickListener(tv_regClick);
		
	}
	
	/**
	监听新密码输入框的输入
	 */
	TextWatcher newpassword = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field with cleannpass comes back through this method with an empty
			// Editable, which hides the icon again.
			if (s != null && s.length() > 0) {
				iv_clearnpass.setVisibility(View.VISIBLE);
				iv_clearnpass.setOnClickListener(cleannpass);
			} else {
				iv_clearnpass.setVisibility(View.GONE);
			}
		}

	};
	
	/**
	清除新密码输入框的输入
	 */
	OnClickListener cleannpass = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// setText("") fires the field's watcher, which hides the clear icon.
			et_fornewpassword.setText("");
			
		}
	};
	
	/**
	监听验证码输入框的输入
	 */
	TextWatcher codewatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s != null && s.length() > 0) {
				iv_clearfcode.setVisibility(View.VISIBLE);
				iv_clearfcode.setOnClickListener(cleanfcode);
			} else {
				iv_clearfcode.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	清除验证码输入框的输入
	 */
	OnClickListener cleanfcode = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			et_forcode.setText("");
			
		}
	};
	
	/**
	清除手机号输入框的输入
	 */
	OnClickListener cleanfName = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			et_forphonenumber.setText("");
			
		}
	};
	
	//返回
	OnClickListener backClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WeiTuForgetPasswordActivity.this.finish();
		}
	};
	/**
	确定修改密码
	 */
	OnClickListener tv_regClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Trimming catches both an empty field and one made only of spaces, such as "   ".
			if (TextUtils.isEmpty(et_fornewpassword.getText().toString().trim())) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，密码不能为空格", 2000);
			} else if (et_fornewpassword.getText().toString().contains(" ")) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，密码中不能包含空格", 2000);
			} else if (et_fornewpassword.getText().toString().length() < 6) {
				Toast.makeText(mContext, "密码长度必须大于6位", Toast.LENGTH_SHORT).show();
			} else if (et_fornewpassword.getText().toString().length() > 18) {
				Toast.makeText(mContext, "密码长度必须小于18位", Toast.LENGTH_SHORT).show();
			} else if (checkePassword()) {
				next();
			}
			
		}
	};
	//查看密码
	OnClickListener tv_seepasswordClick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// isHidden true means the text is masked now. HideReturnsTransformationMethod shows it
			// as plain text, and the flag flips after the branch.
			if (isHidden) {
				// 设置EditText文本为可见的
				et_fornewpassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				tv_forseepassword.setBackgroundResource(R.drawable.eye_yes);
			} else {
				// 设置密码为隐藏的
				et_fornewpassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				tv_forseepassword.setBackgroundResource(R.drawable.eye_no);
			}
			isHidden = !isHidden;
			et_fornewpassword.postInvalidate();
			// 切换后将光标定位在末尾
			CharSequence charSequence = et_fornewpassword.getText();
			// Changing the transformation method can move the cursor, so the selection is placed
			// back at the end of the text.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
		}
	};
	/**
	 * 获取验证码按钮
	 */
	OnClickListener tv_sendcodeClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// phoneNumber() returns null after showing a toast for an invalid number, so nothing
			// starts in that case. A valid number is checked a second time in the requestCode
			// argument.
			if (!TextUtils.isEmpty(phoneNumber())) {
				// 计时开始
				countdown();
				requestCode(phoneNumber());
			}

		}
	};
	/**
	 *重新获取验证码按钮
	 */
	OnClickListener reg_phone_continue_identify_buttonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isRestarReqeust is false until the countdown finishes or a failed request forces its
			// finish state, so resending is blocked while the timer runs.
			if (!TextUtils.isEmpty(phoneNumber()) && isRestarReqeust) {
				// 计时开始
				countdown();
				requestCode(phoneNumber());
			}
		}
	};
	/**
	 * 验证密码格式
	 */
	private boolean checkePassword() {
		boolean valid = false;
		String password = et_fornewpassword.getText().toString();
		// Returns true for any non-empty text. The only rule here is emptiness.
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(mContext, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 * 验证手机号格式
	 */
	private String phoneNumber() {
		String phone = et_forphonenumber.getText().toString();
		// Returns null instead of the text so that callers can test the result with
		// TextUtils.isEmpty.
		if (!MWTUtils.isValidCellphoneNumber(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			phone = null;
		}
		return phone;
	}
	/**
	 * 计时
	 */
	private void countdown() {
		// Hides the first send button and shows the resend button, which then displays the
		// countdown.
		showReStart(true);
		reg_phone_continue_identify_button.setText("60秒后重发");
		// Runs 60000 ms with one tick per 1000 ms. A tick with 59400 ms left shows 59400 / 1000 =
		// 59, because long division truncates.
		_timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				reg_phone_continue_identify_button.setText(millisUntilFinished
						/ 1000 + "秒后重发");
				// Set again on every tick, so a resend cannot happen until onFinish sets it true.
				isRestarReqeust = false;
			}
			@Override
			public void onFinish() {
				reg_phone_continue_identify_button.setText("重发");
				// Sets the resend label, enables the button and sets isRestarReqeust true, which
				// is the state the resend listener needs.
				reg_phone_continue_identify_button.setEnabled(true);
				isRestarReqeust = true;
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the latest countdown so that no tick or finish callback updates views after the
		// activity is destroyed.
		if (_timer != null) {
			_timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * 请求验证码
	 */
	private void requestCode(String phone) {
		HttpUserManager.getInstall(mContext).sendModifyPassSms(phone,
						new OnAsyncHttpResultListener() {

							@Override
							public void onFailure(int errCode, String response) {
								SVProgressHUD.dismiss(mContext);
								// Calling onFinish directly puts the button into its resend state
								// right away. cancel then stops later ticks, which would set
								// isRestarReqeust back to false.
								_timer.onFinish();
								_timer.cancel();
								Toast.makeText(mContext, "请求验证码失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String response) {
								SVProgressHUD.dismiss(mContext);
								Gson gson = new Gson();
								try {
									SmsCodeData authCodeData = gson.fromJson(
											response, SmsCodeData.class);
									// Gson returns null for an empty response body, and this check
									// skips handling in that case.
									if (authCodeData != null) {
										boolean success = authCodeData.success;
										// A success response needs no action because the countdown
										// keeps running. Only a failure resets the state.
										if (!success) {
											_timer.onFinish();
											_timer.cancel();
											// Replaces the label that onFinish just set, while the
											// resend button stays visible and enabled.
											reg_phone_continue_identify_button
													.setText("获取验证码");
											Toast.makeText(mContext,
													authCodeData.msg,
													Toast.LENGTH_SHORT).show();
										}

									}
								} catch (NullPointerException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onCache(int errCode, String response) {

							}
						});
	}
	/**
	 * 切换获取验证码按钮与重发按钮的显示
	 */
	private void showReStart(boolean isClick) {
		if (isClick) {
			reg_phone_continue_identify_button.setVisibility(View.VISIBLE);
			tv_sendcode.setVisibility(View.GONE);

		} else {
			reg_phone_continue_identify_button.setVisibility(View.GONE);
			tv_sendcode.setVisibility(View.VISIBLE);

		}
	}
	/**
	 * 验证手机号格式
	 */
	private boolean nextphoneNumber() {
		String phone = et_forphonenumber.getText().toString();
		// Same check as phoneNumber() but with no toast, so next() can show its own message.
		return (MWTUtils.isValidCellphoneNumber(phone)) ? true : false;
	}
	/**
	 * 下一步
	 */
	private void next() {
		// Stored in the code field because register() reads it when it builds the request.
		code = et_forcode.getText().toString();
		if (!nextphoneNumber()) {
			Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else if (!code.matches("[0-9]{6}")) {
			Toast.makeText(mContext, "请输入6位数字验证码", Toast.LENGTH_SHORT).show();

		} else {
			register();
		}
	}
	/**
	 * 修改密码
	 */
	private void register() {
		String password = et_fornewpassword.getText().toString();
		// Blocks the screen while the request is in flight. Each callback branch below dismisses
		// the HUD itself.
		SVProgressHUD.showInView(mContext, "修改密码中", true);
		// next() has already checked the number, so phoneNumber() returns the text here and not
		// null.
		HttpUserManager.getInstall(mContext).modifyPasswordByPhone(
				phoneNumber(), password, code, new OnAsyncHttpResultListener() {

					@Override
					public void onFailure(int errCode, String response) {
						SVProgressHUD.dismiss(mContext);
						// Shows the raw response text from the failure callback for 2000 ms.
						SVProgressHUD.showInViewWithoutIndicator(mContext, response, 2000);
					}

					@Override
					public void onSuccess(String response) {
						Gson gson = new Gson();
						try {
							RegisterNum registerNum = gson.fromJson(response,
									RegisterNum.class);
							if (registerNum != null) {
								boolean success = registerNum.success;
								if (success) {
									SVProgressHUD.dismiss(mContext);
									Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
									// Closes the screen only when the server reports success.
									// Other outcomes leave the form open so the user can try
									// again.
									WeiTuForgetPasswordActivity.this.finish();

								} else {
									Toast.makeText(mContext, registerNum.msg,
											Toast.LENGTH_SHORT).show();
									SVProgressHUD.dismiss(mContext);

								}

							} else {
								SVProgressHUD.dismiss(mContext);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
							SVProgressHUD.dismiss(mContext);
						}

					}

					@Override
					public void onCache(int errCode, String response) {

					}
				});
	}
	/**
	 * 注册完成
	 */
	@SuppressWarnings("unused")
	private void showUserInfoEditActivity() {
		finishLogin();

	}

	/**
	 * 完成登录
	 */
	private void finishLogin() {
		// Sends a broadcast with this action string to any receiver registered for it.
		Intent intent = new Intent("com.galnerex.weituapp.app.ui.user.LOGINOK");
		mContext.sendBroadcast(intent);
	}
}
