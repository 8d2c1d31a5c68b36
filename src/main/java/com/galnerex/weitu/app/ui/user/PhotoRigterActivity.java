/*
 * Registration step that collects a cellphone number and a six-digit SMS code, then hands both to
 * PhonePasswordRegisterActivity. All three buttons share one click listener, which validates the
 * number first. The send buttons start a 60-second countdown and call HttpUserManager.sendSmsCode,
 * while the next button checks the code format and opens the password screen for a result. The
 * isRestarReqeust flag is cleared on each countdown tick and set when the countdown ends, and it
 * gates the resend button. A RESULT_OK from the password screen is passed up and this screen
 * closes.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTUtils;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;

import org.lcsky.SVProgressHUD;

public class PhotoRigterActivity extends MWTBase2Activity {
    private Context mContext;
    private String phoneNumber;
    private String code;
    private TextView mNextButton;
    private EditText mPhoneNumber;
    private EditText mIndentifyCode;
    private TextView mPhoneIndentityButton, mContinueIndentityButton;
    private InputMethodManager manager;
    /**
     * Gate for the resend button: false while a countdown runs and true once it finishes; it
     * starts false, so resend does nothing before the first countdown has ended.
     */
    private boolean isRestarReqeust;
    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer _timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("注册");
        mContext = this;
        setContentView(R.layout.activity_iphone_register);
        initFindById();
        setupLicenseTextView();

        // Focus goes to the number field, but the keyboard stays hidden until the user taps a
        // field.
        mPhoneNumber.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The activity only receives touches that no child view consumed, so a tap on empty space
     * hides the keyboard for whichever view has focus; the event still goes on to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void initFindById () {
        mPhoneNumber = (EditText)findViewById(R.id.EditPhonetNumber);
        mIndentifyCode = (EditText)findViewById(R.id.EditIdentifyText);
        mPhoneIndentityButton = (TextView) findViewById(R.id.phone_identify_button);
        mContinueIndentityButton = (TextView) findViewById(R.id.phone_continue_identify_button);
        mNextButton = (TextView) findViewById(R.id.ActionButtonNext);
        mPhoneIndentityButton.setOnClickListener(onClickListener);
        mContinueIndentityButton.setOnClickListener(onClickListener);
        mNextButton.setOnClickListener(onClickListener);
    }
    
    /**
     * Returns the number field's text when MWTUtils accepts it as a cellphone number, otherwise
     * shows a toast and returns null; callers test the result with TextUtils.isEmpty, which also
     * covers null.
     */
    private String phoneNumber() {
        String authCode = mPhoneNumber.getText().toString();
        if (!MWTUtils.isValidCellphoneNumber(authCode)) {
        	Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return null;
        }
        return authCode;
    }
    
    private void requestCode(String cellphone) {
    	// On success the JSON reply is parsed into SmsCodeData and the server's msg is shown only
    	// when success is false, so a successful send shows nothing; success and failure both
    	// dismiss the progress HUD.
    	HttpUserManager.getInstall(mContext).sendSmsCode(cellphone, new OnAsyncHttpResultListener() {
			
			@Override
			public void onSuccess(String result) {
				SVProgressHUD.dismiss(mContext);
				Gson gson = new Gson();
            	// Only a NullPointerException from this block is caught and logged.
            	try {
            		SmsCodeData data = gson.fromJson(result, SmsCodeData.class);
            		if (data != null) {
            			boolean success = data.success;
            			if (!success) {
							Toast.makeText(mContext, data.msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errno, String msg) {
				SVProgressHUD.dismiss(mContext);
				Toast.makeText(mContext, "请求验证码失败", Toast.LENGTH_SHORT).show();
			}
			
			// Cached replies are ignored.
			@Override
			public void onCache(int id, String result) {
				
			}
		});
    }

    private void countdown () {
        // Swaps the first send button for the resend button before counting down.
        showReStart(true);

        mContinueIndentityButton.setText("60秒后重发");
        // Counts 60 seconds in one-second ticks; the label shows the whole seconds left, truncated
        // by integer division, so 45,300 ms left reads 45.
        _timer = new CountDownTimer(60*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mContinueIndentityButton.setText(millisUntilFinished/1000 + "秒后重发");
                isRestarReqeust = false;
            }

            @Override
            public void onFinish() {
                mContinueIndentityButton.setText("重发");
                mContinueIndentityButton.setEnabled(true);
                // Only here does the resend button become usable again.
                isRestarReqeust = true;
            }

        }.start();
    }


    View.OnClickListener onClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Every click, including next, first validates the number and stores it in the field;
            // with an invalid number the toast shows and no button acts.
            phoneNumber = phoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (id == R.id.phone_identify_button) {
                    countdown();
                    requestCode(phoneNumber);
                }else if (id == R.id.phone_continue_identify_button && isRestarReqeust) {
                    countdown();
                    requestCode(phoneNumber);
                }else if (id == R.id.ActionButtonNext) {
                    next();
                }
            }

        }
    };

    /**
     * true shows the resend button in place of the first send button and false does the reverse;
     * only true is passed in this class.
     */
    private void showReStart (boolean flag) {
        if (flag) {
            mContinueIndentityButton.setVisibility(View.VISIBLE);
            mPhoneIndentityButton.setVisibility(View.GONE);
        }else {
            mContinueIndentityButton.setVisibility(View.GONE);
            mPhoneIndentityButton.setVisibility(View.VISIBLE);
        }
        
    }
    
    private void next() {
        code = mIndentifyCode.getText().toString();
        // Relies on phoneNumber stored by the click that called this, and on a code of exactly six
        // ASCII digits: 123456 passes, while 12345 or 12a456 is rejected with a toast.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phoneNumber)) {
        	Toast.makeText(this, "手机号和验证码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!code.matches("[0-9]{6}")){
        	Toast.makeText(this, "请输入6位数字验证码", Toast.LENGTH_SHORT).show();
        	return; 
        }
        Intent intent = new Intent(mContext, PhonePasswordRegisterActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("phoneCode", code);
        // Request code 0 is not checked on return; any RESULT_OK closes this screen.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A successful registration further along passes RESULT_OK to whatever started this
    	// activity, then closes it.
    	if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
    }

    private void setupLicenseTextView() {
        TextView licenceTextView = (TextView) findViewById(R.id.LicenseTextView);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String regularText = "点击获取验证码代表您同意";
        String specialText = "《全景服务条款》";
        sb.append(regularText);
        sb.append(specialText);
        // Tapping the title opens MWTLicenseActivity; the title is drawn in red without the
        // default link underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext,MWTLicenseActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.RED);
                ds.setUnderlineText(false);
            };
        };
        // The span covers only the trailing bracketed title: 12 characters of lead-in plus 8 of
        // title gives a span from 12 to 20.
        sb.setSpan(clickableSpan, sb.length() - specialText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        licenceTextView.setText(sb);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        licenceTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	setupLicenseTextView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the activity is gone.
        if (_timer != null) {
            _timer.cancel();
        }
        super.onDestroy();
    }
}
