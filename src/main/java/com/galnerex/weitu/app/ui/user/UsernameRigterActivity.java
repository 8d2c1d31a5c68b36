/*
 * Lets the user set a nickname, either during sign-up or as an edit, prefilled from user data
 * passed in the intent. Confirming runs several checks: debounce, not blank, no space at either
 * end, at most ten characters. It then sends the name with a user id taken from the access token
 * and refreshes the user. The screen then opens the avatar step if there is still no avatar, or
 * finishes. The back key is blocked, so leaving happens through that flow or through a broadcast
 * on NAMEFINISH, whose receiver lives from onCreate to onDestroy.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.utils.SystemUtils;

import org.lcsky.SVProgressHUD;

public class UsernameRigterActivity extends Activity {
	public static final String  PHONECODE="phoneCode";
	public static final String  PHONENUMBER="phoneNumber";
	/**
	 * The action string begins with a space, so senders must use this constant rather than
	 * retyping the text.
	 */
	public static final String  NAMEFINISH=" com.galnerex.weitu.app.ui.user.name.finish";
	public static final String  PHONEPASSWORD="phonepassword";
	public static final String UPEDIT_USER_INFO ="com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO";
	public static final String ONLYNAME ="com.galnerex.weituapp.app.ui.user.ONLYNAME";
	private FinishBroadCast finishBroadCast;
	private String mPhoneNumber;
	private String mPhoneCode;
	private String mPhonePassword;
	private UserInfoData user; // 用户信息
	/**
	 * In the shown code this flag only changes the button label to "完成"; the save path is the same
	 * either way.
	 */
	private boolean onlyName=false;  //标识符，判断是不是只修改昵称
	private EditText et_regname;
	private TextView tv_goname;
	private ImageView iv_clearnewname;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.usernamerigteractivity);
		mContext=this;
		initView();
		receviceTopBroast();
		// Missing extras leave these fields null and onlyName false, so the screen still opens
		// with an empty field.
		mPhoneNumber=getIntent().getStringExtra(PHONENUMBER);
		mPhoneCode=getIntent().getStringExtra(PHONECODE);
		mPhonePassword=getIntent().getStringExtra(PHONEPASSWORD);
		user=(UserInfoData) getIntent().getSerializableExtra(UPEDIT_USER_INFO);
		onlyName=getIntent().getBooleanExtra(ONLYNAME, false);
		if(onlyName){
			tv_goname.setText("完成");
		}
		if(user!=null){
			upUserdata();
		}
	}
	/**初始化界面*/
	private void initView(){
		iv_clearnewname = (ImageView) findViewById(R.id.iv_clearnewname);
		et_regname = (EditText) findViewById(R.id.et_regname);
		et_regname.addTextChangedListener(newNameWatcher);
		tv_goname = (TextView) findViewById(R.id.tv_goname);
		tv_goname.setOnClickListener(nextClickListener);
	}
	/** 填入用户已有的昵称*/
	private void upUserdata(){
		if(!TextUtils.isEmpty(user.nickName)){
			et_regname.setText(user.nickName);
		}
	}
	/***
	 * 用户名监听
	 */
	TextWatcher newNameWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while there is text, and its listener is attached again on
			// every change.
			if (s != null && s.length() > 0) {
				iv_clearnewname.setVisibility(View.VISIBLE);
				iv_clearnewname.setOnClickListener(cleanNewname);
			} else {
				iv_clearnewname.setVisibility(View.GONE);
			}
		}
	};
	/***
	 * 一键清理
	 */
	View.OnClickListener cleanNewname = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			et_regname.setText("");
		}
	};

	
	/**
	 * 下一步点击
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Repeated taps inside the debounce window are ignored.
			if(!SystemUtils.isFastDoubleClick()){
				String name = et_regname.getText().toString();
				// The blank check comes first, which guarantees the name has at least one
				// character before the substring calls below. For example, "   " fails here, while
				// " ab" passes and is caught next.
				if (TextUtils.isEmpty(et_regname.getText().toString().trim())) {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，昵称不能为空格",
							2 * 1000);
				} else if(name.substring(0, 1).equals(" ") || name.substring(name.length()-1, name.length()).equals(" ")) {
					SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，昵称前后不能为空格",
							2 * 1000);		
				}else {				
					checkUserInfo();
				}
				
			}
		}
	};


	/**
	 * 检查昵称是否合法
	 */
	private void checkUserInfo(){
		if(!TextUtils.isEmpty(et_regname.getText().toString())){
			// Length counts UTF-16 units, so an 11-letter name such as "abcdefghijk" is rejected,
			// while ten Chinese characters are allowed.
			if(et_regname.getText().toString().length()>10){
				SVProgressHUD.showInViewWithoutIndicator(mContext, "昵称长度不能大于十个字符", 2 * 1000);
			}else{
				uploadUserInfo(et_regname.getText().toString());
			}
		}else{
			SVProgressHUD.showInViewWithoutIndicator(mContext, "请先填写昵称", 2 * 1000);
		}	
	}
	/**进入上传图片信息界面*/
	private void nextCheckUser(){
		MWTUserManager.getInstance().refreshCurrentUserInfo(
				mContext, new MWTCallback() {
					@Override
					public void success() {
						MWTUserManager userManager = MWTUserManager.getInstance();
						// Reads the avatar state after the refresh, so the choice uses server
						// data, and passes the nickname on to the avatar screen.
						if(!userManager.isUserAvatar()){
							Intent intent = new Intent();
							intent.setClass(mContext, UserAvatarActivity.class);
							intent.putExtra("fromusernameActivityname", et_regname.getText().toString());
							startActivity(intent);
						}else{
							finish();
						}			
					}
					@Override
					public void failure(MWTError error) {
						SVProgressHUD.showInViewWithoutIndicator(mContext, "网络异常，请重试", 2 * 1000);
						
					}
				});
		
	}
	/**上传用户昵称*/
	private void uploadUserInfo(String newname){
		MWTUserManager userManager = MWTUserManager.getInstance();
		String currentUserId=null;  
	    MWTAuthManager authManager= MWTAuthManager.getInstance();
	    if(authManager!=null&&authManager.getAccessToken() != null)
	     {
	      // The token value serves as the user id and must be numeric, or Long.parseLong throws
	      // NumberFormatException. An empty token makes the tap do nothing and show no message.
	      currentUserId = authManager.getAccessToken().tokenValue;
	     }
	     if(!TextUtils.isEmpty(currentUserId)){
		  long userId = Long.parseLong(currentUserId);
		    // Only the new name and a single 0 are supplied; every other argument is null.
		    userManager.updateUserInfo(mContext,userId, null, null, newname, null,null, null, 0, null, null, null, null, null,null, null, null, null, new MWTCallback() {
			@Override
			public void success() {
				// The refresh brings the new name into the manager before nextCheckUser, which
				// refreshes again before choosing the next screen.
				userManager.refreshCurrentUserInfo(
						mContext, new MWTCallback() {
							@Override
							public void success() {
								Toast.makeText(mContext, "昵称保存成功", Toast.LENGTH_SHORT).show();
								nextCheckUser();
							}
							@Override
							public void failure(MWTError error) {
								SVProgressHUD.showInViewWithoutIndicator(mContext, "网络异常，请重试", 2 * 1000);
										
							}
						});								
			}
			@Override
			public void failure(MWTError error) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "昵称保存失败，请重试", 2 * 1000);
						
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the back key only shows a hint and never closes this screen.
		Toast.makeText(mContext, "请先完善信息", Toast.LENGTH_SHORT).show();
	}
	/*** 注册广播*/
	private void receviceTopBroast() {
		// Lets another screen close this one by sending NAMEFINISH.
		finishBroadCast = new FinishBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NAMEFINISH);
		mContext.registerReceiver(finishBroadCast, filter);
	}
	/*** 广播接收 */
	public class FinishBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mContext.unregisterReceiver(finishBroadCast);
	}

}
