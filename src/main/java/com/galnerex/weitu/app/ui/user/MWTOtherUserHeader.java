/*
 * A profile header view for another user. It shows the avatar, nickname, and counters for uploads,
 * likes, fans and follows, plus a follow/unfollow label. The constructor registers a receiver for
 * UPDATEHEADVIEWFOLLOW, starts an async user check and binds the views; setUser must be called
 * next, because it records both ids and fills every view. Follow state lives in the `followed`
 * field, which setFollowed, the receiver and the follow callbacks change. Each change repaints the
 * label through isHaveFellow and is rebroadcast as FOLLOWCHANGESUCCESS. When the viewer is logged
 * in and looking at someone else, a long press on the avatar opens a report popup at the touch
 * point.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.model.MyFollow;
import com.galnerex.weitu.app.protocol.Amount;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData.Dict;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData.DictArea;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.NetUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.protocol.service.MWTUserService;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class MWTOtherUserHeader extends FrameLayout implements View.OnLongClickListener, View.OnTouchListener{

	private NewOtherUserActivity _otherUserActivity;
	
	private CodeData codeData;
	
	private Context mContext;
	
	private RelativeLayout rl_flowuser;

	private Button localButton, uploadedButton, opicButton, DownloadedButton;

	private ImageView _avatarImageView;

	private UserInfoData _user;

	private TextView NicknameTextView;
	
	private TextView tv_addflow;
	
	private MWTUserInfoOptionData userInfoOptionData;
	
	// 省份列表
	private ArrayList<DictArea> provinceArea;

	// 城市列表
	private ArrayList<DictArea> cityArea;
	
	private String otherUserId;
	
	private String currentUserID;
	
	private ArrayList<MyFollow> mUserFollows;
	
	/**
	 * Whether the current user follows the shown user; read by isHaveFellow, getUser and
	 * onShowUserInfo, and public so callers can read it.
	 */
	public boolean followed;
	
	/**
	 * Action of the broadcast sent on each follow change, carrying the CircleFragment user id and
	 * followed extras.
	 */
	public static final String FOLLOWCHANGESUCCESS = "FOLLOWCHANGESUCCESS";
	
	/**
	 * Extra key of the boolean read by the receiver; a missing extra counts as not followed.
	 */
	public static final String HEADVIEWFOLLOWED = "HEADVIEWFOLLOWED";
	
	private ImageView icon_userv;
	
	public static final String UPDATEHEADVIEWFOLLOW = "UPDATEHEADVIEWFOLLOW";
	
	/**
	 * Holds at most one report popup; onLongClick dismisses the previous one before creating
	 * another.
	 */
	private PopupWindow pw;
	
	/**
	 * Last touch position from onTouch, relative to the touched view, used to place the report
	 * popup.
	 */
	private int motionX;
	
	private int motionY;
	
	/**
	 * 刷新关注状态的广播接收器
	 * */
	public UpdateFlollowBroast updateFlollowBroast;

	/**
	 * Shared click handler for the stat buttons and the follow label, dispatched by view id.
	 */
	View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.localButton) {
				goToMWTImageFlow(MWTImageFlowActivity.TYPE_LIKED);
			}else if (id == R.id.uploadedButton) {
				goToFollow(MWTFollowerActivity.class);
			}else if (id == R.id.DownloadedButton) {
				goToFollow(MWTFollowingsActivity.class);
			}else if (id == R.id.tv_addflow) {
				// When pleaseLoad returns true the click stops here; otherwise the follow toggle
				// runs.
				if(TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能")){
					return;
				}else{
				// isHaveFellow repaints the label and returns the current state, so true here
				// sends an unfollow request.
				boolean flag = isHaveFellow();
				onFollow(flag);
				}
			}else if (id == R.id.ActionButton) {
				onShowUserInfo(_user);
			}else if (id == R.id.opicButton) {
				// Has no screen of its own: it broadcasts this action so whichever receiver
				// listens can react.
				Intent intent = new Intent();
				intent.setAction("com.galnerex.weitu.app.ui.user.OTHERSETLIST");
				mContext.sendBroadcast(intent);
			}
		};
	};

	public MWTOtherUserHeader(Context context) {

		super(context);
		// The receiver is registered before anything else so broadcasts are caught from
		// construction on; checkuser returns asynchronously and setupViews binds the inflated
		// views.
		construct(context);
	}

	private void construct(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_otheruser_header, this, true);

		recevieceCircleBroast();
		
		checkuser();
		
		setupViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}

	private void setupViews() {
		_avatarImageView = (ImageView) findViewById(R.id.AvatarImageView);
		localButton = (Button) findViewById(R.id.localButton);
		uploadedButton = (Button) findViewById(R.id.uploadedButton);
		DownloadedButton = (Button) findViewById(R.id.DownloadedButton);
		icon_userv = (ImageView) findViewById(R.id.iv_myuserv);
		NicknameTextView = (TextView)findViewById(R.id.tv_wallname);
		tv_addflow = (TextView)findViewById(R.id.tv_addflow);
		opicButton = (Button) findViewById(R.id.opicButton);
		rl_flowuser = (RelativeLayout) findViewById(R.id.rl_flowuser);

		localButton.setOnClickListener(myClick);
		uploadedButton.setOnClickListener(myClick);
		DownloadedButton.setOnClickListener(myClick);
		tv_addflow.setOnClickListener(myClick);
		opicButton.setOnClickListener(myClick);
	}

	/**
	 * user must be non-null because its id is read at once. Call setFollowed before this, since
	 * isHaveFellow paints the label from the current `followed` value. When ids match (own
	 * profile), the follow row is hidden.
	 */
	public void setUser(UserInfoData user) {
		this._user = user;
		otherUserId = String.valueOf(user.id);
		currentUserID = String.valueOf(MWTUserManager.getInstance().getmCurrentUserId());
		updataType();
		updateAvatarImageView();
		updateTextViews();
		getAgeAndCity();
		isHaveFellow();
		if(currentUserID.equals(otherUserId)){
			rl_flowuser.setVisibility(GONE);
		}
	}
	
	private void updataType(){
		if (_user != null) {
			// Type 101 shows the badge; for other types visibility is left as the layout set it.
			if(_user.type == 101){
				icon_userv.setVisibility(VISIBLE);
			}
		}
	}

	private void updateAvatarImageView() {
		MWTImageInfo attachment = new MWTImageInfo();
		if (_user != null) {
			String imageUrl =_user.avatar;
			// A null or empty URL falls back to the default avatar; otherwise the image loads at
			// 80dp square.
			if (!TextUtils.isEmpty(imageUrl)&&(imageUrl.length()>0)) {
				ImageLoaderManager.getImageLoaderManager(mContext)
				.setDisplayImageSmall(imageUrl,_avatarImageView,SystemUtils.dip2px(mContext, 80), SystemUtils.dip2px(mContext, 80), ImageLoaderManager.AVATAR);
			}else {
				_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
			}
			_avatarImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能"))
					{
						return;
					}else
					{
						onShowUserInfo(_user);
					}
				}
			});
		}
	}

	/**
	 * Each counter is two-size text, with the number at 16 and the label at 14 on a new line (fans
	 * 12 gives "12\n粉丝"). _user.amount must be non-null. With no user, the texts are cleared and
	 * the buttons hidden.
	 */
	private void updateTextViews() {
		if (_user != null) {
			NicknameTextView.setVisibility(VISIBLE);
			localButton.setVisibility(VISIBLE);
			uploadedButton.setVisibility(VISIBLE);
			DownloadedButton.setVisibility(VISIBLE);
			Amount amount = _user.amount;
			NicknameTextView.setText(_user.nickName);
			TextParser pictextParser = new TextParser();
			pictextParser.append("" + amount.upload, 16, Color.WHITE);
			pictextParser.append("\n照片", 14, Color.parseColor("#ffffff"));
			pictextParser.parse(opicButton);
			TextParser liketextParser = new TextParser();
			liketextParser.append("" + amount.like, 16,
					Color.WHITE);
			liketextParser.append("\n喜欢", 14, Color.parseColor("#ffffff"));
			liketextParser.parse(localButton);

			TextParser fanstextParser = new TextParser();
			fanstextParser.append("" + amount.fans, 16,
					Color.WHITE);
			fanstextParser.append("\n粉丝", 14, Color.parseColor("#ffffff"));
			fanstextParser.parse(uploadedButton);
			
			TextParser followtextParser = new TextParser();
			followtextParser.append("" + amount.follow, 16,
					Color.WHITE);
			followtextParser.append("\n关注", 14, Color.parseColor("#ffffff"));
			followtextParser.parse(DownloadedButton);
		} else {
			opicButton.setText("");
			NicknameTextView.setText("");
			localButton.setText("");
			uploadedButton.setText("");
			DownloadedButton.setText("");
			localButton.setVisibility(INVISIBLE);
			uploadedButton.setVisibility(INVISIBLE);
			DownloadedButton.setVisibility(INVISIBLE);
		}
		// The touch listener that arms the long-press report is attached only for a logged-in
		// viewer on someone else's profile.
		if(!TextUtils.isEmpty(currentUserID)&&!currentUserID.equals(otherUserId)){
			_avatarImageView.setOnTouchListener(this);
		}
	}

	public void set_otherUserActivity(NewOtherUserActivity _otherUserActivity) {
		this._otherUserActivity = _otherUserActivity;
	}

	/*查看用户信息*/
	protected void onShowUserInfo(UserInfoData userInfoData)
	  {
	    // Extras: the id as a string, bgUrl defaulting to "" when null, the whole user object and
	    // the current follow flag.
	    if (userInfoData != null)
	    {
	      Intent intent = new Intent(getContext(), Copyof_MWTUserInfoEditActivity.class);
	           
	      intent.putExtra("ARG_USER_ID", String.valueOf(userInfoData.id));
	      String burl = "";
	      if(userInfoData.bgUrl!=null){
	    	  burl = userInfoData.bgUrl;
	      }
	      intent.putExtra("bgUrl", burl);
	      intent.putExtra("user_data", userInfoData);
	      intent.putExtra("ISFOLLOW", followed);
	      mContext.startActivity(intent);
	    }
	  }
	
	/************************************关注*************************************/
	
	private void onFollow(boolean isFollow) {
		// Does nothing until setUser has set otherUserId.
		if(!TextUtils.isEmpty(otherUserId)){
			if (!isFollow) {
				//关注操作
				MyFriendManager.getInstall().getFollow(mContext,getUser(),
						new OnAsyncResultListener<ImageDetailLikeData>() {

							@Override
							public void onSuccess(ImageDetailLikeData reustlt) {
								// The flag is set first so the repaint and the broadcast see the
								// new state. The fan count is changed locally instead of
								// reloading, e.g. 12 becomes 13.
								followed = true;
								//设置图片
								isHaveFellow();
								//发送广播
								sendFollowChageBroast(true);
								_user.amount.fans = _user.amount.fans + 1;
								TextParser fanstextParser = new TextParser();
								fanstextParser.append("" + _user.amount.fans, 16,
										Color.WHITE);
								fanstextParser.append("\n粉丝", 14, Color.parseColor("#ffffff"));
								fanstextParser.parse(uploadedButton);
							}

							@Override
							public void onFailure(int code, String message) {
								// On failure, followed and the fan count stay unchanged.
								SVProgressHUD.showInViewWithoutIndicator(mContext, "关注失败！", 1000);
							}

							@Override
							public void onCache(int code, ImageDetailLikeData reustlt) {

							}
						});
			} else {
				//取消关注操作
				MyFriendManager.getInstall().getCacelFollow(mContext,getUser(),
						new OnAsyncResultListener<ImageDetailLikeData>() {

							@Override
							public void onSuccess(ImageDetailLikeData reustlt) {
								followed = false;
								//设置图片
								isHaveFellow();
								//发送广播
								sendFollowChageBroast(false);
								// Mirrors the follow branch: after unfollowing, 13 fans become 12.
								_user.amount.fans = _user.amount.fans - 1;
								TextParser fanstextParser = new TextParser();
								fanstextParser.append("" + _user.amount.fans, 16,
										Color.WHITE);
								fanstextParser.append("\n粉丝", 14, Color.parseColor("#ffffff"));
								fanstextParser.parse(uploadedButton);
							}

							@Override
							public void onFailure(int code, String message) {
								SVProgressHUD.showInViewWithoutIndicator(mContext, "取消关注失败！", 1000);
							}

							@Override
							public void onCache(int code, ImageDetailLikeData reustlt) {

							}
						});
			}
		}
		
	}
	/*
	 * 构造关注请求所用的用户数据
	 * */
	private ImageDetailLikeData getUser(){
		// hasFollowed carries the state from before the request; the other fields are copied from
		// _user, which must be set.
		ImageDetailLikeData user = new ImageDetailLikeData();
		user.hasFollowed = followed;
		user.id = _user.id;
		user.avatar = _user.avatar;
		user.nickName = _user.nickName;
		return user;
	}
	
	/*发送关注改变广播*/
	public void sendFollowChageBroast(boolean followed){
		// otherUserId came from String.valueOf(user.id), so it is parsed back to an int for the
		// extra.
		if(!TextUtils.isEmpty(otherUserId)){
			Intent intent2 = new Intent();
			intent2.setAction(FOLLOWCHANGESUCCESS);
			int userId = Integer.parseInt(otherUserId);
			intent2.putExtra(CircleFragment.CIRCLEUSERID, userId);
			intent2.putExtra(CircleFragment.CIRCLEFOLLOWED, followed);
			mContext.sendBroadcast(intent2);
		}
	}
	
	/*设置关注状态*/
	public void setFollowed(boolean followed){
		this.followed = followed;
	}
	
	//设置图片
	private boolean isHaveFellow(){
		// Returns true only for someone else's profile that is followed; on your own profile it
		// returns false and leaves the label alone. Both states use the same color and background
		// and differ only in text.
		boolean isHave = false;
		if(!currentUserID.equals(otherUserId)){
			if(followed){
				tv_addflow.setText("已关注");
				tv_addflow.setTextColor(mContext.getResources().getColor(R.color.white));
				tv_addflow.setBackgroundResource(R.drawable.walluserflow);
				isHave = true;
			}else{
				tv_addflow.setText("+关注");
				tv_addflow.setTextColor(mContext.getResources().getColor(R.color.white));
				tv_addflow.setBackgroundResource(R.drawable.walluserflow);
			}
		}
		return isHave;
	}
	
	/**
	 * Nothing starts without a user. userID goes in as the raw id here, while goToFollow passes it
	 * as a string.
	 */
	private void goToMWTImageFlow(int type) {
		Intent intent = new Intent(mContext, MWTImageFlowActivity.class);
		intent.putExtra("type", type);
		if (_user != null) {
			intent.putExtra("userID", _user.id);
			mContext.startActivity(intent);
		}
	}
	
	/*
	 *接收关注广播 
	 */
	
	private void recevieceCircleBroast(){
		// Registered on the context given to the constructor, so it hears UPDATEHEADVIEWFOLLOW
		// from then on.
		updateFlollowBroast = new UpdateFlollowBroast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATEHEADVIEWFOLLOW);
		if(mContext!=null){
			mContext.registerReceiver(updateFlollowBroast, filter);
		}
	}
	
	class UpdateFlollowBroast extends BroadcastReceiver{
		
		private UpdateFlollowBroast() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Adopts the broadcast state, repaints, then re-sends it as FOLLOWCHANGESUCCESS so
			// other listeners stay in step.
			followed = intent.getBooleanExtra(HEADVIEWFOLLOWED, false);
			isHaveFellow();
			sendFollowChageBroast(followed);
		}
	
	}
	
	public void setCheckUser(CodeData codeData){
		this.codeData = codeData;
	}
	
	private void checkuser(){
		// Only a non-null success replaces codeData; failure or cache keep the previous value,
		// which may come from setCheckUser or still be null.
		CircleManager.getInstall(mContext).checkUserInfo(new OnAsyncResultListener<CodeData>() {
			
			@Override
			public void onSuccess(CodeData reustlt) {
				if(reustlt !=null){
					codeData = reustlt;
				}
				
			}
			
			@Override
			public void onFailure(int code, String message) {
				
			}
			
			@Override
			public void onCache(int code, CodeData reustlt) {
				
			}
		});
	}
	
	/**************************获取年龄和地址*************************/
	// 获得年龄和城市
		private void getAgeAndCity() {
			MWTUserService jsonCityService = MWTRestManager.getInstance().create(MWTUserService.class);
			NetUserManager getUserReginfo = new NetUserManager();
				
			// The result arrives as a JSON string and is parsed with Gson; iError must equal
			// NETSUCCESS for any parsing to happen.
			getUserReginfo.getUserReginfo(new NetRequestParams.OnResultListener() {
				
				@Override
				public void onGetResult(Object result, int iError) {
					
					// 1 表示请求成功
					if(iError==NetRequestParams.NETSUCCESS)
					{
						if (result != null) {
							String resultjson = (String) result;
							try {
								userInfoOptionData = new Gson().fromJson(resultjson, MWTUserInfoOptionData.class);
								if (userInfoOptionData != null) {
									
							// 城市列表
									ArrayList<DictArea> areas = userInfoOptionData.DictArea;
									provinceArea = new ArrayList<DictArea>();
									cityArea = new ArrayList<DictArea>();

									// Entries with ParentID "0" are provinces and all others
									// cities; a city's ParentID is its province's DictId.
									for (int i = 0; i < areas.size(); i++) {
										if (areas.get(i).ParentID.equals("0")) {
											provinceArea.add(areas.get(i));
										} else {
											cityArea.add(areas.get(i));
										}
									}

									// Redraws the nickname at size 20 with two trailing spaces,
									// replacing the plain text set in updateTextViews.
									TextParser fanstextParser = new TextParser();
									fanstextParser.append(_user.nickName+"  " , 20,
											Color.WHITE);
									fanstextParser.parse(NicknameTextView);

									// residence is treated as a city id; the province is then
									// found by that city's name.
									String cityName = getAreaDict(_user.residence);
									String location = getProByCity(cityName) + "-" + cityName;
								
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}else
					{
						// A non-success result shows a one-second message and leaves the views
						// unchanged.
						SVProgressHUD.showInViewWithoutIndicator(mContext, "网络连接失败:请检查您的网络", 1000);
					}
				
			}
		});
		}

		/*******************************************************************************/
		private String getDict(ArrayList<Dict> data, String textString) {
			// Scans the whole list, so the last match wins; an exception during the scan returns
			// "" or the last match found so far.
			String dictName = "";
			try {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).DictId.equals(textString)) {
						dictName = data.get(i).DictName;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dictName;
		}

		// 根据城市id获取城市名
		private String getAreaDict(String textString) {
			String dictName = "";
			// Needs cityArea filled by getAgeAndCity. An empty id returns "", as does an id with
			// no match; the last match wins.
			for (int i = 0; i < cityArea.size(); i++) {
				if (!TextUtils.isEmpty(textString)) {
					if (cityArea.get(i).DictId.equals(textString)) {
						dictName = cityArea.get(i).DictName;
					}
				}
			}
			return dictName;
		}

		// 根据city找pro
		public String getProByCity(String cityName) {
			// Matches cities by name, not id. If two cities share a name, the province of the last
			// one wins, and "" is returned when none match.
			String proName = "";// 省份名字
			// 获取省份的名字
			String pId = "";
			for (int i = 0; i < cityArea.size(); i++) {
				if (cityArea.get(i).DictName.equals(cityName)) {
					pId = cityArea.get(i).ParentID;
					for (int j = 0; j < provinceArea.size(); j++) {
						if (provinceArea.get(j).DictId.equals(pId)) {
							proName = provinceArea.get(j).DictName;
						}
					}
				}
			}
			return proName;
		}
		
		/**********************粉丝和关注*******************************/
		private void goToFollow(Class goToClass) {
			// Both the follower and following lists get the id as a string plus the flag 1 under
			// the key "MWTFollowingsActivity".
			Intent intent = new Intent(mContext, goToClass);
			if (_user != null) {
				intent.putExtra("userID", String.valueOf(_user.id));
				intent.putExtra("MWTFollowingsActivity", 1);
				mContext.startActivity(intent);
			}
		}

		
		/**********************长按举报用户信息*************************/
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records the touch point for onLongClick and attaches the long-click listener.
			// Returning false lets normal handling continue, which is what lets the long press
			// fire.
			v.getWidth();
			
			v.getHeight();
			
			motionX = (int) event.getX();
			
			motionY = (int) event.getY();
			
			v.setOnLongClickListener(this);
			
			float y = v.getY();
			
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			if(!TextUtils.isEmpty(otherUserId)){
				if(pw !=null){
					pw.dismiss();
				}
			try {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setImageResource(R.drawable.ic_report);
				// The popup is not focusable. A background drawable together with
				// setOutsideTouchable lets a touch outside close it.
				pw = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				// A final copy lets the report callbacks close this popup even after pw points to
				// a newer one.
				final PopupWindow reportPopup = pw;
				
				float x = v.getX();
				
				int w = v.getWidth();
				
				int h = v.getHeight();
				
				
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.setOutsideTouchable(true);
				pw.setAnimationStyle(R.style.PopupAnimation);
				// measure(0, 0) measures with unspecified constraints, giving the image's natural
				// size before it is shown.
				imageView.measure(0, 0);
				int w2 = imageView.getMeasuredWidth();
				int h2 = imageView.getMeasuredHeight();
				
				// Centers the popup on the touch x: motionX 100 and width 40 give 80 plus
				// px2dp(1).
				int xoffest2 = motionX - w2/2 + SystemUtils.px2dp(mContext, 1);
				
				
				// The showAsDropDown offset starts at the anchor's bottom, so subtracting h moves
				// it to the top edge; then the popup goes up by twice its height. With motionY 50,
				// h 160 and h2 40 the offset is -190, placing it 30px above the view's top.
				int yoffest2 = motionY-h-h2*2;
				 
				pw.showAsDropDown(v,xoffest2,yoffest2);
				
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// otherUserId is parsed as a long. Success and failure each show a toast
						// and close the popup.
						CircleManager.getInstall(mContext).setUserReport(Long.parseLong(otherUserId), new OnAsyncHttpResultListener() {
							
							@Override
							public void onSuccess(String json) {
								Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
								reportPopup.dismiss();
							}
							
							@Override
							public void onFailure(int code, String message) {
								Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
								reportPopup.dismiss();
							}
							
							@Override
							public void onCache(int code, String json) {
								
							}
						});
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			}
			// Returns true to consume the long press, so no click follows it.
			return true;
		}
}
