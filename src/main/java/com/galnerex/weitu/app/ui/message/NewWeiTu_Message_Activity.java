/*
 * Messaging screen that shows a ConversationListFragment under a custom back button and share
 * icon. The share icon opens a popup with three entries: a contact list, a group picker, and an
 * invite-friends share. On every resume, checkuser fetches a CodeData into the shared codeData
 * field. The group entry reads that field and shows a user-info dialog instead of the picker when
 * its msg is non-empty. The invite entry requires login and shares an invitation that carries the
 * current user's ID and avatar.
 */
package com.galnerex.weitu.app.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalmevik.ui.ContactListActivity;
import com.zalmevik.ui.ConversationListFragment;
import com.zalmevik.ui.GroupPickContactsActivity;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.settings.AdaterInviteFriend;
import com.galnerex.weitu.app.utils.CheckUserInfoDialog;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

public class NewWeiTu_Message_Activity extends MWTBase2Activity {
	private ConversationListFragment mConversationListFragment;
	private ImageView left1Image;
	private PopupWindow pop;
	private ImageView iv_share;
	private View popView;
	private Context mContext;
	private UmengShareUtils umengShareUtils;
	private  CodeData codeData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.layout_message);
		GoneBar();
		// The popup must be built before the share icon's listener can show it, so it is created
		// here, ahead of the listeners.
		initPop();
		iv_share=(ImageView) findViewById(R.id.iv_share);
		left1Image=(ImageView) findViewById(R.id.left_imbt);
		left1Image.setImageResource(R.drawable.ic_back);
		left1Image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup drops below the icon, shifted left by 76 dp (converted to pixels by
				// SystemUtils.dip2px) and offset 4 pixels down.
				pop.showAsDropDown(v, -SystemUtils.dip2px(mContext, 76.0F), 4);
			}
		});
		// Reuses a fragment already attached to rl_msg, for example after recreation, and adds a
		// new one only when none exists, so two lists never stack.
		mConversationListFragment = (ConversationListFragment) getFragmentManager().findFragmentById(R.id.rl_msg);
		if (mConversationListFragment == null) {
			mConversationListFragment = new ConversationListFragment();
			getFragmentManager().beginTransaction().add(R.id.rl_msg, mConversationListFragment).commit();
		}
		// commit() is asynchronous, so hiding the fragment's title bar is deferred by 300 ms
		// rather than called at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mConversationListFragment.hideTitleBar();
			}
		}, 300);
		
	}
	@Override
	public void onResume() {
		// Running the check on every resume refreshes codeData each time the screen returns to the
		// foreground.
		checkuser();
		super.onResume();
	}
	View.OnClickListener shareOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pop.dismiss();
			// Sharing proceeds only when pleaseLoad returns false; in every case the popup is
			// dismissed first.
			if(!TiplandingDialogUtil.pleaseLoad(mContext,"请登录后使用该功能")){
				umengShareUtils=UmengShareUtils.getInstall(NewWeiTu_Message_Activity.this);
				UserInfoData userInfoData=MWTUserManager.getInstance().getmCurrentUser();
				String imagePath="",caption="",content="",shareUrl="";
				int userId=0;
				// With no current user, the ID shown in the invitation stays 0 and the image path
				// stays empty.
				if(userInfoData!=null){
					userId=userInfoData.id;
					if(!TextUtils.isEmpty(userInfoData.avatar)){
					imagePath=userInfoData.avatar;
					}
				}
				caption="全景app邀请好友";
				String captionCircle=AdaterInviteFriend.inviteCircleFriend;
				content="我在里面的ID："+userId+"，搜索关注我，一起玩吧～";
				shareUrl="http://app.photoshare.example";
				umengShareUtils.inviteFriends(caption,captionCircle,content,imagePath,shareUrl);
			}
		}
	};
	private void checkuser(){
		CircleManager.getInstall(mContext).checkUserInfo(new OnAsyncResultListener<CodeData>() {
			
			@Override
			public void onSuccess(CodeData reustlt) {
				// A null result keeps the previous codeData, and the failure and cache callbacks
				// do nothing, so the field holds the last non-null success or null.
				if(reustlt!=null){
					codeData=reustlt;
				}
			}
			
			@Override
			public void onFailure(int code, String result) {
				
			}
			
			@Override
			public void onCache(int code, CodeData result) {
				
			}
		});

	}
	
	public void initPop(){
		popView=View.inflate(mContext, R.layout.messagepop, null);
		pop=new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,false);
		// A background drawable is set together with outside-touchable, so that a touch outside
		// the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);
		RelativeLayout bt1=(RelativeLayout) popView.findViewById(R.id.rl_msgpopbook);
		RelativeLayout bt2=(RelativeLayout) popView.findViewById(R.id.rl_msgpopgroup);
		RelativeLayout bt3=(RelativeLayout) popView.findViewById(R.id.rl_msgpopadd);
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent(mContext, ContactListActivity.class);
				Bundle bundle = new Bundle();
				// The contact list is opened with source -1 in its extras bundle.
				bundle.putInt("source", -1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty msg in codeData shows the user-info dialog and stops here; if
				// codeData is still null because the check has not returned, the picker opens.
				if(codeData!=null){
					if(!TextUtils.isEmpty(codeData.msg)){
						CheckUserInfoDialog.getInstall().initDiaLog(mContext);
						pop.dismiss();
						return;
					}
				}
				pop.dismiss();
				UserInfoData userInfo=MWTUserManager.getInstance().getmCurrentUser();
				if(userInfo!=null){
					Intent intent = new Intent(mContext, GroupPickContactsActivity.class);
					// The group name joins "qj" with the user's ID, so user 42 gives "qj42"; with
					// no current user nothing is opened.
					String groupName="qj"+userInfo.id;
					intent.putExtra("groupName", groupName);
					intent.putExtra("source", 2);
					startActivityForResult(intent, 0);
				}	
			}
		});
		// The third entry uses the shared invite handler defined above.
		bt3.setOnClickListener(shareOnclick);
		
	}
}
