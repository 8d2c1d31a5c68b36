/*
 * Second step of phone registration. It takes the phone number and verification code passed in as
 * extras, collects a password twice and calls MWTAuthManager.userRegister behind a progress HUD.
 * On success it starts a chat login whose outcome is ignored, opens PhotoAvatarRigterActivity with
 * the number, code and password, and finishes with RESULT_OK. A RESULT_OK that comes back from the
 * launched activity is passed up the same way.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import org.lcsky.SVProgressHUD;

public class PhonePasswordRegisterActivity extends MWTBase2Activity {
	private static final String TAG = PhonePasswordRegisterActivity.class.getSimpleName();
	/**
	 * Keys for the extras read in onCreate and written again for PhotoAvatarRigterActivity.
	 */
	public static final String PHONECODE = "phoneCode";
	public static final String PHONENUMBER = "phoneNumber";
	public static final String PHONEPASSWORD = "phonepassword";

	private static final int EDIT_USER_INFO = 2240803;
	private EditText mPasswrod;
	private EditText mConfirmPasswrod;
	private String mPhoneNumber;
	private String mPhoneCode;
	private TextView mButtonRegister;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("注册");
		mContext = this;
		setContentView(R.layout.activity_phone_password_register);
		initFindById();
		mPhoneNumber = getIntent().getStringExtra(PHONENUMBER);
		mPhoneCode = getIntent().getStringExtra(PHONECODE);
		setupLicenseTextView();
		
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (event.getAction()==MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

	private void initFindById(){
		mPasswrod = (EditText) findViewById(R.id.EditPhonePasswrod);
		mConfirmPasswrod = (EditText) findViewById(R.id.confirm_password);
		mButtonRegister = (TextView) findViewById(R.id.ActionButtonRegister);
		mButtonRegister.setOnClickListener(onClickListener);
	}
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The && short-circuits, so the number and code are checked only after the password
            // passes. A missing number or code fails with no toast.
            if (checkePassword()&&checkNumberCode()){
                  register();
            }
        }
    };
	
	private void nextRegister() {
		String password = mPasswrod.getText().toString();
		Intent intent = new Intent(mContext, PhotoAvatarRigterActivity.class);
		intent.putExtra(PHONENUMBER, mPhoneNumber);
		intent.putExtra(PHONECODE, mPhoneCode);
		intent.putExtra(PHONEPASSWORD, password);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
	}
	
	private boolean checkNumberCode(){
		return TextUtils.isEmpty(mPhoneNumber)==false && TextUtils.isEmpty(mPhoneCode)==false;
	}
	
	/**
	 * Shows a toast for the first failing rule only, checked in the order empty, mismatch, under 6
	 * characters. For "abc" typed twice, "too short" is shown; for "abcdef" against "abcdeg", the
	 * mismatch toast appears before length is checked.
	 */
	private boolean checkePassword(){
		 
		String password = mPasswrod.getText().toString();
		String confirmPassword = mConfirmPasswrod.getText().toString();
		
		if(TextUtils.isEmpty(password)==true){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else if (password.equals(confirmPassword)==false) {
			Toast.makeText(this, "两次输入的密码不同！", Toast.LENGTH_SHORT).show();
		}else if (password.length()<6) {
			Toast.makeText(this, "密码不能少于6个！", Toast.LENGTH_SHORT).show();
		}else {
			return true;
		}
		return false;
	}

	private void register() {
		String password = mPasswrod.getText().toString();
		MWTAuthManager am = MWTAuthManager.getInstance();
		SVProgressHUD.showInView(mContext, "正在注册中",true);
		// Both onSuccess and onFailure dismiss the HUD shown above before doing anything else.
		am.userRegister(mContext, mPhoneNumber, password, mPhoneCode, new OnAsyncHttpResultListener() {
			
			@Override
			public void onSuccess(String json) {
				SVProgressHUD.dismiss(mContext);
				// The chat login is not waited on: its callbacks are empty and the next screen
				// opens at once, so a failed chat login is not reported here.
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
			public void onFailure(int code, String message) {
				SVProgressHUD.dismiss(mContext);
				// The server's message replaces the spinner as a text-only HUD with duration
				// argument 2000, and the user stays here to retry.
				SVProgressHUD.showInViewWithoutIndicator(mContext, message, 2000);
			}

			@Override
			public void onCache(int code, String json) {

			}
			
		});
	}
	
	/**
	 * Launches the avatar step, then returns RESULT_OK to this screen's caller and closes this
	 * screen.
	 */
	private void showUserInfoEditActivity(){
		nextRegister();
		finishLogin();
	}
	
	private void finishLogin(){
		PhonePasswordRegisterActivity.this.setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void setupLicenseTextView(){
		TextView licenceTextView = (TextView) findViewById(R.id.LicenseTextView);
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String regularText = "点击获取验证码代表您同意";
		String clickableText = "《全景服务条款》";
		
		sb.append(regularText);
		sb.append(clickableText);
		
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, MWTLicenseActivity.class);
				startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.RED);
				ds.setUnderlineText(false);
				ds.linkColor = Color.TRANSPARENT;
			}
        };
		
        // The span covers the last clickableText.length() characters. Here that is indexes 12 to
        // 20, the 8-character bracketed title after the 12-character lead text.
        sb.setSpan(clickableSpan, sb.length() - clickableText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenceTextView.setText(sb);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        licenceTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private InputMethodManager manager;
	@Override
	protected void onPause() {
		super.onPause();
		// Rebuilds the licence text on every pause, giving the same text and span as onCreate.
		setupLicenseTextView();
	}
}
