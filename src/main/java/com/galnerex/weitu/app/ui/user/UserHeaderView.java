/*
 * Builds the profile header for the signed-in user's own page and keeps it in step with the user
 * manager's current user. Construction inflates the layout into this view, scans the device
 * albums, takes a snapshot of the current user and wires click handlers. Those handlers open
 * lists, send a broadcast or hand off to the owning fragment. updateUserInfoData asks the manager
 * for fresh data, then redraws the avatar, badge, counters, introduction and background, and
 * finally fetches an area dictionary to draw a styled name line and a province-city label. Two
 * static flags, raised on construction and shared by every instance, make the avatar and
 * background load only once unless a reload is forced.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.model.MWTUser;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.NetUserManager;
import com.galnerex.weitu.app.protocol.service.MWTUserService;
import com.galnerex.weitu.app.ui.photo.AlbumHelper;
import com.galnerex.weitu.app.ui.photo.ImageBucket;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class UserHeaderView extends FrameLayout {	
	/**
	 * Replaced after each successful refresh and may be null; every click handler that starts an
	 * activity checks it first.
	 */
	private UserInfoData userInfoData;  	//用户信息
	private UserMeFragment _userFragment;
	private ImageView _avatarImageView;
	private TextView _nicknameTextView;
	private TextView _actionButton;
	
	private Button picButton;
	private Button _uploadedButton;
	private Button _downloadedButton;
	private Button _localButton;
	private Button _sharedButton;
	private MWTUser _user;
	private Context _context;
	
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int CROP_IMAGE = 4;	//单独选择头像
	private AlbumHelper helper;
	/**
	 * Static, so each instance's init overwrites the album buckets seen by all other code reading
	 * this field.
	 */
	public	static  List<ImageBucket> contentList;
	/**
	 * Holds the images of all buckets joined into one list, rebuilt on every init.
	 */
	private  ArrayList<ImageItem> dataList;
	private TextView tv_stylemsg;
	private ImageView iv_myuserv;

	private TextView tv_mycity;
	private ImageView user_header_backgroud;
	/**
	 * Static and raised on construction; updateAvatarImageView clears it after its first pass, so
	 * later passes need the force flag.
	 */
	public static boolean isFirst=false;
	/**
	 * Cleared only when a background image is actually loaded, so an empty background URL leaves
	 * it raised for the next refresh.
	 */
	public static boolean isBackgroudFirst=false; //背景图标志
	private RelativeLayout parent;
	private LinearLayout ll_pop;
	private PopupWindow popupWindow;
	private MWTUserInfoOptionData userInfoOptionData;
	/**
	 * Both area lists stay null until the area request succeeds, and getAreaDict and getProByCity
	 * read them, so those two run only after the lists are filled.
	 */
	private ArrayList<MWTUserInfoOptionData.DictArea> provinceArea;
	private ArrayList<MWTUserInfoOptionData.DictArea> cityArea;
	
	/**
	 * The fragment must already be attached, because its activity becomes this view's context.
	 */
	public UserHeaderView(UserMeFragment userFragment) {
		super(userFragment.getActivity());
		construct(userFragment);
	}
	
	private void construct(UserMeFragment userFragment) {
		_userFragment = userFragment;
		_context = userFragment.getActivity();
		// Attaching to this view makes the layout's children its own, which lets setupViews find
		// them with findViewById.
		LayoutInflater.from(_context).inflate(R.layout.view_user_header_new, this, true);
		// This snapshot can be older than the server data until updateUserInfoData succeeds.
		userInfoData= MWTUserManager.getInstance().getmCurrentUser();
		init();
		// Raising both flags here makes the next update load the avatar and background whatever
		// argument it is given.
		isFirst=true;
		isBackgroudFirst=true;
		setupViews();
	}
	
	/**
	 * The argument only forces the avatar reload; the background is passed false, so it reloads
	 * only while its first-load flag is still raised. On failure nothing changes and the old
	 * values stay on screen.
	 */
	public void updateUserInfoData(final boolean UpdateAvatar) {
		MWTUserManager.getInstance().refreshCurrentUserInfo(
				_context,
				new MWTCallback() {
					@Override
					public void success() {
						userInfoData=MWTUserManager.getInstance().getmCurrentUser();
						updateAvatarImageView(UpdateAvatar);
						updataType();
						updateTextViews();			
						setmyBackgroud(false);
						// Runs after updateTextViews so the styled name line it draws replaces the
						// plain nickname set there.
						getAgeAndCity();
					}
					@Override
					public void failure(MWTError error) {
					}
				});
	}
	
	/**用户类型为101时显示标识图标*/
	private void updataType() {
		// This only ever switches the badge on; no branch in this class hides it again.
		if(userInfoData!=null&&userInfoData.type==101){
			iv_myuserv.setVisibility(VISIBLE);
		}
	}

	/**
	 * Rescans the albums through the helper, using the application context, then joins the image
	 * lists of all buckets into dataList.
	 */
	private void init() {		
		AlbumHelper albumHelper = new AlbumHelper();
		helper = albumHelper.getHelper();
		helper.init(_context.getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for(int i = 0; i<contentList.size(); i++){
			dataList.addAll( contentList.get(i).imageList );
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}
	
	private void setupViews() {
		_avatarImageView = (ImageView)findViewById(R.id.AvatarImageView);
		_nicknameTextView = (TextView)findViewById(R.id.NicknameTextView);
		user_header_backgroud = (ImageView)findViewById(R.id.user_header_backgroud);
		tv_stylemsg = (TextView) findViewById(R.id.tv_stylemsg);
		iv_myuserv=(ImageView) findViewById(R.id.iv_myuserv);
		tv_mycity = (TextView) findViewById(R.id.tv_mycity);
		
		picButton = (Button) findViewById(R.id.picButton);
		_localButton = (Button)findViewById(R.id.localButton);
		picButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The broadcast goes out only when the uploaded count is above zero, so a user
				// with no photos gets no response from this button.
				if(userInfoData!=null&&userInfoData.amount!=null&&userInfoData.amount.upload>0){
					Intent intent = new Intent();
					intent.setAction("com.galnerex.weitu.app.ui.user.SETMYSMOOTHLIST");	
					_context.sendBroadcast(intent);			
				}
			}
		});
		_localButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context, MWTImageFlowActivity.class);
				intent.putExtra("type", MWTImageFlowActivity.TYPE_LIKED);
				 if (userInfoData != null) {
					 // The liked screen gets the id as its raw field value, while the follower,
					 // following and square screens get it as a String.
					 intent.putExtra("userID", userInfoData.id);
					 _context.startActivity(intent);
				 }
			}
		});
		_uploadedButton = (Button)findViewById(R.id.uploadedButton);
		_uploadedButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_context, NewUserFollowerActivity.class);
				if (userInfoData != null) {
					intent.putExtra(NewUserFollowerActivity.USERID, ""+userInfoData.id);
					_context.startActivity(intent);
				}
			}
		});
		_avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					// Passes userInfoData on even when it is null; the fragment has to handle that
					// case.
					_userFragment.onEditUserInfo(userInfoData);
			}
		});
		_downloadedButton = (Button)findViewById(R.id.DownloadedButton);
		_downloadedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_context, NewUserFolloweringActivity.class);
				if (userInfoData != null) {
					intent.putExtra(NewUserFolloweringActivity.USERID, ""+userInfoData.id);
					_context.startActivity(intent);
				}
			}
		});
		
		_sharedButton = (Button)findViewById(R.id.SharedButton);
		_sharedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_context, UserSquareActivity.class);
				 if (userInfoData != null) {
					  intent.putExtra("userID", String.valueOf(userInfoData.id));
					  _context.startActivity(intent);
				 }
			}
		});
				
		_actionButton = (TextView)findViewById(R.id.ActionButton);
		_actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_userFragment.onEditUserInfo(userInfoData);
			}
		});
		
	}
	public void updateAvatarImageView(boolean UpdateAvatar) {
		// A load runs if this is the first pass or the caller forces one. isFirst is cleared even
		// when userInfoData is null, so a null first pass uses up the automatic load.
		if(isFirst||UpdateAvatar){
			if(userInfoData != null)
			{
				if(userInfoData.avatar!=null){
					// Requests an 80 dp square image, converted to pixels for this device.
					ImageLoaderManager.getImageLoaderManager(_context).setDisplayImageSmall(userInfoData.avatar, _avatarImageView,SystemUtils.dip2px(_context, 80),SystemUtils.dip2px(_context, 80),ImageLoaderManager.AVATAR);
				}else{
					_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
				}
			}
			isFirst=false;
		}
	}
	
	/**
	 * Rescans the albums, then redraws the counters from the userInfoData already held; no network
	 * call is made.
	 */
	public void updateLocalImageCount() {
		init();		
		updateTextViews();
	}
	
	private void updateTextViews() {
		if(userInfoData != null) 
		{
			// The text is reset only when it differs from the nickname. The styled line "Ann 25
			// ID:7" differs from "Ann", so each text update drops back to the plain name until the
			// area request redraws it.
			_nicknameTextView.setText(_nicknameTextView.getText().toString().equals(userInfoData.nickName)?_nicknameTextView.getText().toString():userInfoData.nickName);
			if(userInfoData.amount!=null){
				TextParser pictextParser = new TextParser();
				// Each counter button shows its number on line one at size 16 in black and its
				// label on line two at size 14. For example, 12 uploads shows as "12" over "照片".
				pictextParser.append("" + userInfoData.amount.upload,16, 0xFF000000);
				pictextParser.append("\n照片",14, Color.parseColor("#333333"));
				pictextParser.parse(picButton);
				
				TextParser liketextParser = new TextParser();
				liketextParser.append("" + userInfoData.amount.like,16, 0xFF000000);
				liketextParser.append("\n喜欢",14, Color.parseColor("#333333"));
				liketextParser.parse(_localButton);
				
				TextParser fanstextParser = new TextParser();
				fanstextParser.append("" + userInfoData.amount.fans,16, 0xFF000000);
				fanstextParser.append("\n粉丝",14, Color.parseColor("#333333"));
				fanstextParser.parse(_uploadedButton);
				
				TextParser followtextParser = new TextParser();
				followtextParser.append("" + userInfoData.amount.follow,16, 0xFF000000);
				followtextParser.append("\n关注",14, Color.parseColor("#333333"));
				followtextParser.parse(_downloadedButton);
			}
			// An empty or null introduction hides the line entirely instead of showing blank
			// space.
			if (!TextUtils.isEmpty(userInfoData.introduce)) {
				tv_stylemsg.setVisibility(View.VISIBLE);
				tv_stylemsg.setText(""+userInfoData.introduce);
			}else{
				tv_stylemsg.setVisibility(View.GONE);
			}
		}else{
			// With no user, the header falls back to plain zero counters and the default avatar.
			_nicknameTextView.setText("");
			_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
			_localButton.setText("0\n喜欢");
			_uploadedButton.setText("0\n粉丝");
			_downloadedButton.setText("0\n关注");
			picButton.setText("0\n照片");
		}
	}
	public void setmyBackgroud(boolean isRefresh){
		UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
		// The load runs only on the first pass or on a forced refresh, and only when a URL exists.
		if((isBackgroudFirst||isRefresh)&&user!=null&&!TextUtils.isEmpty(user.bgUrl)){
			ImageLoaderManager.getImageLoaderManager(_context).setDisplayImage(user.bgUrl, user_header_backgroud, -1, -1, ImageLoaderManager.PICTURE);
			isBackgroudFirst=false;
		}
	}

	//得到城市和年龄
	private void getAgeAndCity(){
		 MWTUserService userService =MWTRestManager.getInstance().create(MWTUserService.class);
		 NetUserManager manager = new NetUserManager();
		 // The listener gets a JSON String on success; any other error code shows the network
		 // message instead.
		 manager.getUserReginfo(new NetRequestParams.OnResultListener() {
         public void onGetResult(Object result, int iError) {
		   if (iError== NetRequestParams.NETSUCCESS ) {
			  if(result!=null){
				 String resultjson=(String) result;
				 try {
					 // Parsing errors and null fields inside this block reach the catch below,
					 // which only prints them and leaves the views as they were.
					 userInfoOptionData= new Gson().fromJson(resultjson, MWTUserInfoOptionData.class);
					 if(userInfoOptionData!=null){
						 ArrayList<MWTUserInfoOptionData.DictArea> areaList=userInfoOptionData.DictArea;
						 provinceArea=new ArrayList<MWTUserInfoOptionData.DictArea>();
						 cityArea=new ArrayList<MWTUserInfoOptionData.DictArea>();
						 for(int i=0;i<areaList.size();i++){
							 // A ParentID of "0" marks a province; any other value marks a city
							 // whose parent is that province's DictId.
							 if(areaList.get(i).ParentID.equals("0")){
								 provinceArea.add(areaList.get(i));
							 }else{
								 cityArea.add(areaList.get(i));
							 }
						 }						 
						 TextParser fanstextParser = new TextParser();
						 // Builds one line of nickname, an optional tag in orange in parentheses,
						 // the age from the birthday and the ID, such as "Ann (tag) 25 ID:7".
						 fanstextParser.append(userInfoData.nickName+" ",20, Color.parseColor("#000000"));
						 if(!TextUtils.isEmpty(userInfoData.tag)){
							 fanstextParser.append("("+userInfoData.tag+") ",16, Color.parseColor("#e25620"));
						 }
						 fanstextParser.append(SystemUtils.getUseryear(userInfoData.birthday)+" ",16, Color.parseColor("#000000"));
						 fanstextParser.append("ID:"+userInfoData.id,16, Color.parseColor("#000000"));
						 fanstextParser.parse(_nicknameTextView);
						 // Maps the residence id to a city name, then that name to its province
						 // name.
						 String cityName=getAreaDict(userInfoData.residence);
						 String homeArea=getProByCity(cityName)+"-"+cityName;
						 // homeArea always contains the hyphen, so this needs at least two name
						 // characters in total. For example, "-" and "A-" stay hidden, while "AB-"
						 // is shown.
						 if(homeArea.length()>2){
							tv_mycity.setText(homeArea);
							tv_mycity.setVisibility(View.VISIBLE);
						 } else {						
							tv_mycity.setVisibility(View.GONE);
						 }
					 }
				 } catch (Exception e) {
					e.printStackTrace();
				 }
			  }
		   }  else {
				  SVProgressHUD.showInViewWithoutIndicator(_context, "网络连接失败:请检查您的网络", 1 * 1000);
			    }
		 }
      });
	}
	
	
	/**
	 * Scans the whole list so the last matching entry wins, and returns "" on no match. A null
	 * list or null DictId is caught and also gives "".
	 */
	private String getDict(ArrayList<MWTUserInfoOptionData.Dict> data,String textString){
		String result="";
		try {
			for(int i=0;i<data.size();i++){
				if(data.get(i).DictId.equals(textString)){
					result=data.get(i).DictName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//拿到城市的具体信息
	private String getAreaDict(String areaString){
		String result="";
		for(int i=0;i<cityArea.size();i++){
			if(!TextUtils.isEmpty(areaString)&&cityArea.get(i).DictId.equals(areaString)){
				result=cityArea.get(i).DictName;
			}
		}
		return result;
	}
	 /**
	  * Matches cities by name rather than id, so when two cities share a name, the province of the
	  * last one matched is returned. No match returns "".
	  */
	 public String getProByCity(String cityName){
		 String proName="";
		for (int i = 0; i < cityArea.size(); i++) {
		 if(cityArea.get(i).DictName.equals(cityName)){
		  String pId=cityArea.get(i).ParentID;
		  for(int j=0;j<provinceArea.size();j++){
		    if(provinceArea.get(j).DictId.equals(pId)){
		    	proName=provinceArea.get(j).DictName;
		    }
		  }
		 }
	   }
		return proName;
	 }
}
