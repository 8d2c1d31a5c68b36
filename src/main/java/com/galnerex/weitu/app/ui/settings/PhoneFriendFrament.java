/*
 * Shows the device's phone contacts as an invite list, with a search entry on top and three social
 * share buttons. onActivityCreated runs setup in a fixed order: it wires the side index to the
 * list, fills the share fields, and loads and sorts contacts into contractList. It then wraps that
 * same list in the adapter, adds the search and share headers, and only then sets the adapter.
 * Each share button, after the login check, builds platform-specific content from the fields
 * initshare filled and hands it to the Umeng controller for a direct share to QQ, WeChat or WeChat
 * moments.
 */
package com.galnerex.weitu.app.ui.settings;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.InviteSidebar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneFriendFrament extends Fragment {

	private InviteSidebar sidebar;

	private ListView listView;

	private AdaterInviteFriend adapter;

	/**
	 * The adapter keeps this same list instance, so getPhoneList refills it in place rather than
	 * replacing it.
	 */
	private List<ContractInfo> contractList = new ArrayList<ContractInfo>();

	private RelativeLayout rl_QQ;
	private RelativeLayout rl_WX;
	private RelativeLayout rl_WXF;
	
	private RelativeLayout rl_phonefriend_search;

	private LinearLayout rl_sharehead;

	private UmengShareUtils umengShareUtils;
	
	/**
	 * Filled by initshare and read by the three share click listeners.
	 */
	private String caption = "";
	private String caption_circle = "";
	private String content = "";
	private String shareUrl = "";
	private UMImage imageUriImag; // 分享图片
	
	private Context mContext;
	
	private boolean hidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_contact_list,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		mContext = getActivity();
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (InviteSidebar) getView().findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		// initshare runs during setup, before any share button can be tapped, so the share fields
		// are already filled when a listener reads them.
		initshare();
		// Contacts are loaded and sorted before the adapter is built, so the first getView already
		// sees grouped rows.
		getPhoneList();
		adapter = new AdaterInviteFriend(mContext, contractList);
		addserachHead();
		addshareHead();
		listView.setAdapter(adapter);
	}
	
	public void addserachHead(){
		rl_phonefriend_search = (RelativeLayout) getView().findViewById(R.id.rl_phonefriend_search);
		CommonSearchView cheatSearchHead = new CommonSearchView(mContext);
		rl_phonefriend_search.addView(cheatSearchHead);
		cheatSearchHead.showShow();
		cheatSearchHead.setChatBK();
		cheatSearchHead.setChatLP(mContext);
		cheatSearchHead.SetText("搜索用户名/ID号");
		// Tapping anywhere in the container opens the search screen, passing "chat" under
		// WeiTuSerachFragmentISFROM; the two alpha animations replace the default transition.
		rl_phonefriend_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,SerachActivity.class);
				intent.putExtra("WeiTuSerachFragmentISFROM", "chat");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
			}
		});
	}

	/**
	 * The share buttons are fixed views in the fragment layout, not list rows; this method only
	 * looks them up and attaches the listeners.
	 */
	public void addshareHead() {
		rl_sharehead = (LinearLayout) getView().findViewById(R.id.rl_sharehead);
		rl_QQ = (RelativeLayout) getView().findViewById(R.id.rl_QQ);
		rl_WX = (RelativeLayout) getView().findViewById(R.id.rl_WX);
		rl_WXF = (RelativeLayout) getView().findViewById(R.id.rl_WXF);
		rl_QQ.setOnClickListener(rl_QQclick);
		rl_WX.setOnClickListener(rl_WXclick);
		rl_WXF.setOnClickListener(rl_WXFclick);
	}

	public List<ContractInfo> getPhoneContracts() {
		// 得到ContentResolver对象
		List<ContractInfo> mContactList = new ArrayList<ContractInfo>();
		ContentResolver cr = getActivity().getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 取得联系人名字
				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);

				String contract_number = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Rows without a number are skipped because the invite button needs one; a null
				// name still gets a '#' header through setName.
				if(!TextUtils.isEmpty(contract_number)){
					ContractInfo temp = new ContractInfo();
					temp.setName(contact);
					temp.setPhoneNumber(contract_number);
					mContactList.add(temp);
				}
			}
			// The cursor is closed only after all rows have been copied into ContractInfo objects,
			// since the strings are read from it row by row.
			cursor.close();
		}
		return mContactList;
	}
	
	private void getPhoneList(){
		contractList.clear();
		contractList.addAll(getPhoneContracts());
		// Sorting by header groups rows for the adapter's labels and section index, and '#' (code
		// 35) sorts before 'A' to 'Z'. Collections.sort is stable, so rows keep their query order
		// within a group. Every entry has a non-null header because setName always sets one.
		Collections.sort(contractList, new Comparator<ContractInfo>() {

			public int compare(ContractInfo lhs, ContractInfo rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
	}
	
	View.OnClickListener rl_QQclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(TiplandingDialogUtil.pleaseLoad(mContext,"请登录后使用该功能")){
				
			}else{
				// The controller comes from the UmengShareUtils instance set in initshare. QQ uses
				// caption as the title and shareUrl as the link target.
				UMSocialService mController = umengShareUtils.getmController();
				mController.getConfig().closeToast();
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(content);
				qqShareContent.setTitle(caption);
				qqShareContent.setShareMedia(imageUriImag);
				qqShareContent.setTargetUrl(shareUrl);
				mController.setShareMedia(qqShareContent);
				if (mController != null) {
					mController.directShare(mContext, SHARE_MEDIA.QQ,
							new SocializeListeners.SnsPostListener() {
								public void onStart() {
								}

								public void onComplete(SHARE_MEDIA platform, int eCode,
										SocializeEntity entity) {
								}
							});
				}
			}
		}
	};
	
	View.OnClickListener rl_WXclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(TiplandingDialogUtil.pleaseLoad(mContext,"请登录后使用该功能")){
				
			}else{
				UMSocialService mController = umengShareUtils.getmController();
				mController.getConfig().closeToast();
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setShareContent(content);
				weixinContent.setTitle(caption);
				weixinContent.setTargetUrl(shareUrl);
				weixinContent.setShareMedia(imageUriImag);
				// setShareMedia stores the content on the controller, so the directShare call
				// below sends whatever was set last.
				mController.setShareMedia(weixinContent);
				if (mController != null) {
					mController.directShare(mContext, SHARE_MEDIA.WEIXIN,
							new SocializeListeners.SnsPostListener() {
	
								@Override
								public void onStart() {
	
								}
	
								@Override
								public void onComplete(SHARE_MEDIA arg0, int arg1,
										SocializeEntity arg2) {
								}
							});
				}
			}
		}
	};
	View.OnClickListener rl_WXFclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(TiplandingDialogUtil.pleaseLoad(mContext,"请登录后使用该功能")){
				
			}else{
				UMSocialService mController = umengShareUtils.getmController();
				mController.getConfig().closeToast();
				CircleShareContent circleMedia = new CircleShareContent();
				circleMedia.setShareContent(content);
				// Moments uses caption_circle for both the title and the app website, while the QQ
				// and WeChat buttons use caption.
				circleMedia.setTitle(caption_circle);
				circleMedia.setAppWebSite(caption_circle);
				circleMedia.setShareMedia(imageUriImag);
				circleMedia.setTargetUrl(shareUrl);
				mController.setShareMedia(circleMedia);
				if (mController != null) {
					mController.directShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
							new SocializeListeners.SnsPostListener() {
	
								@Override
								public void onStart() {
	
								}
	
								@Override
								public void onComplete(SHARE_MEDIA arg0, int arg1,
										SocializeEntity arg2) {
								}
							});
				}
			}
		}
	};
	
	
	private void initshare(){
		umengShareUtils = UmengShareUtils.getInstall(getActivity());
		// Without a current user, the shared ID is 0 and the image URL stays empty.
		UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		int mCurrentUserId = 0;
		String imageUrl = "";
		if(userInfoData != null){
			mCurrentUserId = userInfoData.id;
			if(!TextUtils.isEmpty(userInfoData.avatar)){
				imageUrl = userInfoData.avatar;
			}
		}
		caption = "全景app好友邀请";
		// This copies the static value at setup time; a later change to
		// AdaterInviteFriend.inviteCircleFriend is not seen until setup runs again.
		caption_circle = AdaterInviteFriend.inviteCircleFriend;
		// The current user's id is inserted after the colon, for example 42 for a user with id 42.
		content = "我在里面的ID：" + mCurrentUserId
				+ "，搜索关注我，一起玩吧～";
		shareUrl = "http://app.example";
		imageUriImag = new UMImage(mContext, imageUrl);
	}

}
