/*
 * Shows a user's profile and, when the signed-in user opens their own, lets them edit avatar,
 * nickname, signature, gender, birthday, star sign, relationship status, three areas, job and
 * interests, then save. onCreate compares the access token value with the ARG_USER_ID extra to
 * choose between edit mode and a read-only view, and initTab wires the title bar for that mode.
 * initUserInfo fetches option dictionaries and fills the text views by turning stored ids into
 * display names. Editor dialogs write names back into those views and call loadInfopercent to
 * refresh the completion banner. onSave validates with checkInfo, uploads the cropped avatar held
 * in mCutfile when it exists, and uploadUserInfo maps names back to ids and posts them.
 * userInfoOptionData, provinceArea and cityArea are filled by asynchronous callbacks and then read
 * by the editors and the id lookups.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.model.MWTUser;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.AssertUploadResult;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData.Dict;
import com.galnerex.weitu.app.protocol.MWTUserInfoOptionData.DictArea;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.NetUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetUtil;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;
import com.galnerex.weitu.app.protocol.service.MWTUserService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.utils.DateTimePickDialogUtil;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.afinal.simplecache.ACache;
import org.lcsky.SVProgressHUD;

/**
 * Implements ImageChooserListener so the image chooser manager can deliver picked files to
 * onImageChosen and report failures to onError.
 */
public class Copyof_MWTUserInfoEditActivity extends MWTBase2Activity implements ImageChooserListener {
    /**
     * Intent extra keys. ARG_USER_ID is the id of the profile to show and is compared with the
     * token value in onCreate; ISFOLLOW seeds isFollow in initTab.
     */
    public static final String  ARG_USER_ID = "ARG_USER_ID";
    public static final String  ISCURRENTUSER = "ISCURRENTUSER";
    public static final String  ISFOLLOW = "ISFOLLOW";

    private static final String TAG = Copyof_MWTUserInfoEditActivity.class.getSimpleName();
    /**
     * MENU_AVATAR_FROM_CAPTURE doubles as the chooser type in chooseImage and as one of the two
     * request codes (with 294 from takePicture) that onActivityResult forwards to the chooser
     * manager; MENU_SAVE is handled in onOptionsItemSelected.
     */
    private static final int    MENU_AVATAR_FROM_CAPTURE = 291;
    private static final int    MENU_AVATAR_FROM_GALLERY = 1110;
    private static final int    MENU_SAVE                = 13395;
    private static final String CHACHEUSERINFO = "userInfo";
    /**
     * Request codes for the camera, gallery and crop activities; startPhotoZoom launches the crop
     * with CROP_IMAGE, and both PHOTO_REQUEST_CUT and CROP_IMAGE results are decoded by
     * setPicToView.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int CROP_IMAGE = 4;// 截取的头像
    
    /**
     * Camera output file under the external storage folder; its name is fixed once per activity
     * instance by getPhotoFileName during field initialisation, so every capture in one session
     * writes to the same file.
     */
    private final File tempFile = new File(Environment.getExternalStorageDirectory()
            + "/com.galnerex/" + getPhotoFileName());
    
    /**
     * Crop output shared by all instances: startPhotoZoom makes it the crop target, setPicToView
     * decodes it, onSave uploads it, and the cancel button deletes it. modifyUserInfo treats its
     * existence as "a new avatar was cropped".
     */
    public static final File mCutfile = new File(Environment.getExternalStorageDirectory(),
            "/com.galnerex/weitu/imageloader/temporary_holder.jpg");
    
    private TextView            _avatarButton;
    private CircularImageView   _avatarImageView;
    private Button              _nicknameButton;
    private TextView             _nicknameTextView;
    private Button              _signatureButton;
    private TextView            _signatureTextView;
    
    private Button              _phoneButton;
    private TextView            _cellphoneTextView;

	private RelativeLayout nickNameRL;
	private RelativeLayout signatureRL;
	private RelativeLayout buttonAvatar;
	
    private RelativeLayout rl_userpercent;
    private TextView tv_userpercent;
    
    private TextView 			_sexTextView;
    private TextView 			_ageTextView;
    private TextView 			_constellationTextView;
    private TextView 			_loveTextView;
    private TextView			_birthTextView;
    private TextView			_homeTextView;
    private TextView			_cityTextView;
    private TextView			_jobTextView;
    private TextView			_hoborTextView;
    
    private TextView 			_creatTextView;
    private View                view_line;
    
    private ACache               mAcache;
    /**
     * True only when the token value equals the requested user id; it selects edit mode, the back
     * behaviour and the left-button behaviour.
     */
    private boolean isCurrentUser;
    /**
     * Remembered so reinitializeImageChooser can rebuild a manager of the same kind after the
     * activity is recreated.
     */
    private int _chooserType;
    
    /**
     * Path returned by the chooser's choose(); reinitializeImageChooser hands it back to the
     * manager so submit can find the picked file.
     */
    private String _filePath;
    /**
     * Local file for the avatar preview. updateAvatarImageView prefers it over the remote avatar;
     * onSave points it at mCutfile and onImageChosen at the chosen thumbnail.
     */
    private String _updatedAvatarFilename;
    /**
     * Non-null once the user confirms an edit; getPresentingNickname and getPresentingSignature
     * return these before falling back to userInfoData.
     */
    private String _updatedNickname;
    private String _updatedSignature;
    
    /**
     * Wheel adapter listing four names, each paired with the same drawable; the flags array must
     * be at least as long as countries because getItem indexes both with the same index.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private String countries[] = new String[] {"USA"
                , "Canada", "Ukraine", "France"};
        // Countries flags
        private int flags[] = new int[] {R.drawable.ic_liked, R.drawable.ic_liked, R.drawable.ic_liked,
                R.drawable.ic_liked};

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // Passes 0 as the text view id and then sets R.id.country_name, so the base adapter
            // writes each item's text into that view inside country_layout.
            super(context, R.layout.country_layout, 0);
            
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The base class inflates or reuses cachedView and fills in the text from getItemText;
            // this override only adds the icon, which requires index to be below getItemsCount.
            View view = super.getItem(index, cachedView, parent);
            
            ImageView img = (ImageView) view.findViewById(R.id.flag);
            img.setImageResource(flags[index]);
            
            return view;
        }
        
        @Override
        public int getItemsCount() {
            return countries.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }
	/**
	 * For the own profile both come from MWTUserManager in initTab; for another user userInfoData
	 * comes from the "user_data" serializable extra.
	 */
	private MWTUser    _user;
	private UserInfoData userInfoData;
	/**
	 * Null until the getUserReginfo callback parses it; editJob, editLove, editContellation and
	 * editHobor return early while it is null.
	 */
	private MWTUserInfoOptionData userInfoOptionData;
	private ImageChooserManager _imageChooserManager;
	private ImageView affectiveState_tip;
	private ImageView avatar_tip;
	private ImageView constellation_tip;
	private ImageView age_tip;
	private ImageView nickName_tip;
	private ImageView signature_tip;
	private ImageView sex_tip;
	private ImageView city_tip;
	private ImageView job_tip;
	private ImageView hobor_tip;
	/**
	 * The ten fields counted by loadInfopercent; filled by setTextViewList once setupViews has
	 * found the views.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private List<ImageView> iv_tips;

	/**
	 * Replaced on every editArea call, so updatecity and the confirm button always act on the
	 * wheels of the dialog currently open.
	 */
	private WheelView provinceWheel;
	private WheelView cityWheel;
	/**
	 * Built from the area dictionary: entries whose ParentID is "0" go to provinceArea, all others
	 * to cityArea, and cities point to their province through ParentID.
	 */
	private ArrayList<DictArea> provinceArea;
	private ArrayList<DictArea> cityArea;
	private RelativeLayout mHomeRl;
	private RelativeLayout mCityRl;
	private RelativeLayout mJobRl;
	private RelativeLayout mHoborRl;
	private RelativeLayout mSexRl;
	private RelativeLayout mAgeRL;
	private RelativeLayout mConstellationRl;
	private RelativeLayout mLoveRl;
	private RelativeLayout mBirthRl;
	private RelativeLayout mPhoneRl;
	/**
	 * Taken from the "bgUrl" extra, with an empty string when absent, and sent unchanged with
	 * every profile update.
	 */
	private String bgUrl;

	
	private Button _saveBtn;
	private boolean scrolling = false;
	private Context mContext;
	/**
	 * City names currently shown in the city wheel; updatecity rewrites it whenever the province
	 * changes and editArea's confirm button reads it by index.
	 */
	private String[] cityStrs = null;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	/**
	 * Starts from the ISFOLLOW extra and is flipped by the follow and unfollow success callbacks;
	 * getUser_2 and isHaveFellow read it.
	 */
	private boolean isFollow = false;
	private String otherUserID;
	private String currentUserID;
	/**
	 * When it equals MUSTEDTOR, back on the own profile shows a message instead of closing (see
	 * finshActivity).
	 */
	private String edotorFlag;
	
	String uploadPhotPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The loading overlay is shown before the layout exists; it is dismissed either in the
		// offline branch below or in a getUserReginfo callback once userInfoData is present.
		SVProgressHUD.showInView(this,"加载中，请稍候...",true);
		setContentView(R.layout.copyof_activity_user_info_edit);
		
		// Must run before initTab, which uses view_line, mPhoneRl and _avatarImageView found here;
		// it also needs mContext, set just above, because initPop builds the popup with it.
		setupViews();
		
		//判断网络是否连接
		if(SystemUtils.checkNet(mContext)){
	        // The token value is used as the signed-in user's id: equality with the requested id
	        // is what enables editing.
	        currentUserID = MWTAuthManager.getInstance().getAccessToken().getTokenValue();
			otherUserID = getIntent().getStringExtra(ARG_USER_ID);
			if(!TextUtils.isEmpty(currentUserID)){
				if(currentUserID.equals(otherUserID)){
					isCurrentUser = true;
			        // initTab(true) loads _user and userInfoData from MWTUserManager, and
			        // setOnClickLis attaches the editor listeners only in this branch, so other
			        // profiles stay read-only.
			        initTab(isCurrentUser);
			        setOnClickLis();					
				}else{
					isCurrentUser = false;
			        initTab(isCurrentUser);
					_user = MWTUserManager.getInstance().getUserByID(otherUserID);
					// The viewed user's data comes from the launching intent rather than from a
					// request; the avatar click set in initTab reads it later, so assigning it
					// after initTab is enough.
					userInfoData = (UserInfoData)getIntent().getSerializableExtra("user_data");
					goneImageTip();
				}
				
			}else{
				isCurrentUser = false;
		        initTab(isCurrentUser);
				_user = MWTUserManager.getInstance().getUserByID(otherUserID);
				userInfoData = (UserInfoData)getIntent().getSerializableExtra("user_data");
				goneImageTip();
			}
					
			
	        // Set before initUserInfo, which only refreshes the cached user while offline when
	        // mAcache is non-null.
	        mAcache=ACache.get(this);
	        
	        edotorFlag = getIntent().getStringExtra(MUSTEDTORFLAG);
	        bgUrl = getIntent().getStringExtra("bgUrl");
	        if(bgUrl == null){
	        	bgUrl = "";
	        }
	        
	        // Starts the dictionary fetch and fills the views from its callbacks; nothing after
	        // this line depends on that data having arrived.
	        initUserInfo();
	        updateUI();
	        
		}else{
			SVProgressHUD.dismiss(mContext);
		}
	}
	
	/**
	 * Value of the MUSTEDTORFLAG extra that keeps the own profile open on back until a nickname is
	 * set.
	 */
	public static final String  MUSTEDTOR = "mustedtor";
	public static final String  MUSTEDTORFLAG = "mustedtorflag";
	
	
	/**
	 * flag is isCurrentUser. Edit mode sets an edit title and a right-hand save text (wired to
	 * onSave in setOnClickLis). View mode hides the phone row and its divider, shows a follow icon
	 * matching isFollow, and makes the avatar open a one-image pager at index 0.
	 */
	private void initTab(boolean flag){
		
		String leftStr = "取消";
		if(flag){
	    	setTitleText("编辑个人资料");
	    	 setRightText("保存");
        	_user = MWTUserManager.getInstance().getUserByID(currentUserID);
        	userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		}else{
			leftStr = "返回";
			isFollow = getIntent().getBooleanExtra(ISFOLLOW, false);
	        setTitleText("个人资料");
	        view_line.setVisibility(View.GONE);
	        mPhoneRl.setVisibility(View.GONE);
	        if(isFollow){
				setRightImage(R.drawable.icon_user_followed);
			}else{
				setRightImage(R.drawable.titlebar_following);
			}
	        _avatarImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				    ArrayList<String> urls = new ArrayList<String>();
			        urls.add(userInfoData.avatar);
			        
			        Intent intent = new Intent(mContext, ImagePagerActivity.class);
			        intent.putExtra("image", userInfoData.avatar);
			        intent.putExtra("image_urls", urls);
			        intent.putExtra("ISAVATER", true);
			        intent.putExtra("image_index",0);
			        mContext.startActivity(intent);
				}
			});
		}
		setLeftText(leftStr);
		// On the own profile the left button discards any unsaved crop by deleting mCutfile, then
		// closes only if the nickname text is non-empty; other profiles close at once.
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isCurrentUser){
					String nickname = _nicknameTextView.getText().toString();
					if(mCutfile!=null){
						mCutfile.delete();
					}
					if(nickname.equals("")){
						SVProgressHUD.showInViewWithoutIndicator(
								Copyof_MWTUserInfoEditActivity.this,
								"抱歉，昵称不能为空,请先设置昵称。",
								2000);
					}else {
						SVProgressHUD.dismiss(mContext);
						finish();
					}
				}else{
					finish();
				}
			}
		});
		// The follow toggle acts only when TiplandingDialogUtil.pleaseLoad returns false;
		// isHaveFellow refreshes the icon and returns the current state, which onFollow inverts.
		setRightImageListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean flag;
				if (!TiplandingDialogUtil.pleaseLoad(mContext,
						"请登录后使用该功能")) {
					flag = isHaveFellow();
					onFollow(flag);
				}
			}
		});
	}
	
	@Override
	public void back(){
		finshActivity();
	}
	
	/**
	 * Only the own profile opened with the MUSTEDTOR flag is blocked from closing, and it shows a
	 * nickname message instead; every other case finishes.
	 */
	private void finshActivity(){
		if(isCurrentUser){
			if(edotorFlag != null && edotorFlag.equals(MUSTEDTOR)){
				SVProgressHUD.showInViewWithoutIndicator(
						Copyof_MWTUserInfoEditActivity.this, "抱歉，昵称不能为空。",
						2000);
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only MENU_SAVE is handled here; other items go to the base class.
		switch(item.getItemId()) {
		case MENU_SAVE:
	        onSave();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Saving happens in three gates: checkInfo must return an empty message, the avatar view must
	 * hold a drawable, and then modifyUserInfo decides between uploading a new avatar and sending
	 * the profile alone.
	 */
	public void onSave() {
	   	 String info = checkInfo();
	   	
	   	 if(!(TextUtils.isEmpty(info))){
	   		 SVProgressHUD.showInViewWithoutIndicator(this, 
	 	   		info, 2000);
	   		return;
	   	 }
	   	 
		if (_avatarImageView.getDrawable() == null ) {
			_updatedAvatarFilename = null;
			
	    	 SVProgressHUD.showInViewWithoutIndicator(this, 
	   	    	  		"请先上传一张头像", 2000);
		} else {
			// Points at the crop file whether or not a crop was made; modifyUserInfo checks
			// mCutfile.isFile() to tell the two cases apart.
			_updatedAvatarFilename = mCutfile.getAbsolutePath();
	    	AssertUploadService aus = AssertUploadService.getInstall();
	    	modifyUserInfo(aus);
		}
	}
	    /**
	     * 更换头像
	     * @param aus
	     */
		private void modifyUserInfo(final AssertUploadService aus){ 
			// Reads the current user from MWTUserManager, not the field, so the avatar URL and id
			// sent are those of the signed-in account.
			SVProgressHUD.showInView(this, "保存中，请稍候...", true);
			
			UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
			
			// With an existing avatar and no cropped file, the upload is skipped and the profile
			// is posted with the current avatar URL.
			if(userInfoData.avatar!=null && !mCutfile.isFile()){
				SVProgressHUD.dismiss(mContext);
				uploadUserInfo(userInfoData, userInfoData.avatar);
				return;
			}
			
			//上传头像
	    	aus.uploadHeadPic(mContext, _updatedAvatarFilename, new OnAsyncHttpResultListener(){

				@Override
				public void onSuccess(String json) {
					// On success the preview is redrawn from _updatedAvatarFilename and the upload
					// JSON is parsed; its code drives a ticket reset and its first data entry
					// gives the new URL.
					SVProgressHUD.dismiss(mContext);
					updateAvatarImageView();
					Gson gson = new Gson();
					final AssertUploadResult uploadResult = gson.fromJson(json, AssertUploadResult.class);
					//刷新ticket
					ResetTicketService.getInstall(mContext).getResetTicket(uploadResult.code, new MWTCallback(){

						@Override
						public void success() {
							modifyUserInfo(aus);
						}

						@Override
						public void failure(MWTError error) {
							
						}
						
					});
					
					// The first entry of the result's data list is taken as the new avatar URL, so
					// the list must hold at least one element; the profile update then runs
					// without waiting for the ticket reset.
					String newavatar = uploadResult.data.get(0).url;
					UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
					if(newavatar != userInfoData.avatar){
						newavatar = newavatar;
					}else {
						newavatar = userInfoData.avatar;
					}
					uploadUserInfo(userInfoData, newavatar);
				}

				@Override
				public void onFailure(int code, String message) {
					// Upload failure dismisses the overlay and shows a toast, prefixing the server
					// message when one is given; the activity stays open.
					SVProgressHUD.dismiss(mContext);
    			    if(TextUtils.isEmpty(message)){
    				     Toast.makeText(Copyof_MWTUserInfoEditActivity.this,"头像上传失败",Toast.LENGTH_SHORT).show();
    				}else{
    					Toast.makeText(Copyof_MWTUserInfoEditActivity.this,message+",头像上传失败",Toast.LENGTH_SHORT).show();
    				} 
				}

				@Override
				public void onCache(int code, String json) {
					
				}
	    		
	    	});
		}
	 
	 /**
	  * Gathers every field from the text views, maps display names back to dictionary ids, uses
	  * "-1" for most empty values, then posts the update and refreshes the cached current user
	  * before closing.
	  */
	 private void uploadUserInfo(UserInfoData userInfoData, String newavatar){
			long userId = userInfoData.id;
			String qq = "" + userInfoData.qq;
			String realname = "" + userInfoData.realName;
			String nickname = _nicknameTextView.getText().toString();
			// An empty nickname stops the save before any request is made.
			if(nickname.equals("")){
				SVProgressHUD.showInViewWithoutIndicator(
						Copyof_MWTUserInfoEditActivity.this, "抱歉，昵称不能为空。",
						2000);
				return ;
			}
			String profile = _signatureTextView.getText().toString();
			
			// An empty signature is allowed; a non-empty one made only of whitespace is rejected.
			if(!(TextUtils.isEmpty(profile))){
				if(TextUtils.isEmpty(profile.trim())){
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"抱歉，签名档不能全部为空格", 2000);
					return;
				}
			
			};
			// Only shows a message when offline; the request below is still made.
			if(!NetUtil.isNetworkAvailable(getBaseContext())){
				SVProgressHUD.showInViewWithoutIndicator(this,
						"网络连接失败：请检查您的网络", 2000);
			}

			String email = "" + userInfoData.email;
			
			String sex = _sexTextView.getText().toString();
	        // "男" maps to "1" and "女" to "2". Anything else, including "未知" or empty, keeps the
	        // stored gender number, so the parseInt below always sees a number.
	        if(sex.equals("男")){
		          sex  = "1";
	        }else if(sex.equals("女")){
	        	  sex = "2";
	        }else{
	        	  sex = String.valueOf(userInfoData.gender);
	        }
			// Every dash is removed from the displayed birthday text before
			// SystemUtils.StringTotime turns it into the millisecond value sent as birthday.
			String age = _ageTextView.getText().toString();
			age = age.replaceAll("-", "").replaceAll("-", "");

			long birthday = SystemUtils.StringTotime(age);

			// Needs userInfoOptionData loaded; a name with no match in the star sign dictionary,
			// including a placeholder text, is sent as "-1".
			String starSign = _constellationTextView.getText().toString().trim();
			ArrayList<Dict> constellationDate = userInfoOptionData.DictConstellation;
			starSign = getDictId(constellationDate, starSign);
			if(TextUtils.isEmpty(starSign)){
				starSign = "-1";
			}
			
			String maritalStatus = _loveTextView.getText().toString();
			ArrayList<Dict> loveDate = userInfoOptionData.DictMarriage;
			maritalStatus = getDictId(loveDate, maritalStatus);
			if(TextUtils.isEmpty(maritalStatus)){
				maritalStatus = "-1";
			}
			
		
			String jobString = _jobTextView.getText().toString();
			ArrayList<Dict> jobDate = userInfoOptionData.DictOccupation;
			jobString = getDictId(jobDate, jobString);
			if(TextUtils.isEmpty(jobString)){
				jobString = "-1";
			}
						
			// Interests are sent as the comma-joined names shown in the view, not as dictionary
			// ids, and only an empty text becomes "-1".
			String hobor = _hoborTextView.getText().toString();
			if(TextUtils.isEmpty(hobor)){
				hobor = "-1";
			}
			
			// getAreaDictId already returns "-1" for empty text and an empty string when no city
			// matches; the check here turns that no-match case into "-1" too.
			String bornArea = _birthTextView.getText().toString();
			bornArea = getAreaDictId(bornArea);
			if(TextUtils.isEmpty(bornArea)){
				bornArea = "-1";
			}
			
			
			String stayArea = _homeTextView.getText().toString();
			stayArea = getAreaDictId(stayArea);
			if(TextUtils.isEmpty(stayArea)){
				stayArea = "-1";
			}
			
			// Unlike the two areas above, an unmatched residence is sent as an empty string, while
			// empty text still becomes "-1".
			String residence = _cityTextView.getText().toString();
			residence = getAreaDictId(residence);
			
			
			HttpUserManager hm = HttpUserManager.getInstall(this);
			// Integer.parseInt receives "1", "2" or the stored gender number, so it does not throw
			// here; the argument order must match HttpUserManager.updateUserInfo.
			hm.updateUserInfo(userId, qq, realname, nickname, email, newavatar, 
					Integer.parseInt(sex), birthday, jobString, maritalStatus, hobor, 
					starSign, bornArea, stayArea, residence, profile, bgUrl, new MWTCallback() {
				
				@Override
				public void success() {
					//刷新个人信息缓存并更新UI
					MWTUserManager.getInstance().refreshCurrentUserInfo(mContext,new MWTCallback(){

						@Override
						public void success() {
							Toast.makeText(Copyof_MWTUserInfoEditActivity.this, "个人信息更新成功。", Toast.LENGTH_SHORT).show();
							// Tells other screens the profile changed.
							Intent intent = new Intent("com.quanjign.UPLOADPICTURESUCCESS");
							sendBroadcast(intent);
							
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void failure(MWTError error) {
							// If the refresh fails the activity still finishes, but without
							// RESULT_OK, so the caller cannot tell the update itself succeeded.
							Toast.makeText(Copyof_MWTUserInfoEditActivity.this, "网络出错，查询个人信息出错。", Toast.LENGTH_SHORT).show();
							finish();
						}    		      
					 });
				}

				@Override
				public void failure(MWTError error) {
					// A failed update leaves the activity open with the edits intact, so the user
					// can save again.
					Toast.makeText(Copyof_MWTUserInfoEditActivity.this, "个人信息更新失败。", Toast.LENGTH_SHORT).show();
				}
			});
			
	 }
	 
	 /**
	  * Turns displayed area text into a city id. Text such as "A - B" is cut after the dash plus
	  * one space: indexOf("-") is 2, so the substring starts at 4 and gives "B". cityArea is then
	  * searched by name and the last match wins. Empty text gives "-1", no match gives "", and an
	  * exception such as a null cityArea is caught and also gives "".
	  */
	 private String getAreaDictId(String area){
		 String dictString = "";
		 area.replaceAll(" ", "");
		 if(TextUtils.isEmpty(area)){
				dictString = "-1";
		 }else{
			 try {
				if(area.contains(("-"))){
					 area = area.substring(area.indexOf("-")+2, area.length());
					 // Only cities are searched, so text holding just a province name, or "A - "
					 // with an empty city, finds no id.
					 for (int i = 0; i < cityArea.size(); i++) {
				        	if(area.equals(cityArea.get(i).DictName)){
				        		dictString = cityArea.get(i).DictId;

				        	}
					 }
					 
				}else {
					 for (int i = 0; i < cityArea.size(); i++) {
				        	if(area.equals(cityArea.get(i).DictName)){
				        		dictString = cityArea.get(i).DictId;

				        	}
				        }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		 }	
		 
		 
		 return dictString;
	 }
	 
	 /**
	  * Name to id lookup over a dictionary list; the last match wins, and no match, a null list or
	  * a null entry name (caught) gives "".
	  */
	 private String getDictId(ArrayList<Dict> dict, String area){
		 String dictString = "";
		 try {
			for (int i = 0; i < dict.size(); i++) {
					if(dict.get(i).DictName.equals(area)){
						dictString = dict.get(i).DictId;
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dictString;
	 }
	 
	 
	 /**
	  * City id to city name; an empty id gives "" without comparing, and cityArea must already be
	  * built because nothing here catches a null list.
	  */
	 private String getAreaDict(String area){
		 String name = "";
		 for (int i = 0; i < cityArea.size(); i++) {
				if(!TextUtils.isEmpty(area)){
					if(cityArea.get(i).DictId.equals(area)){
					      name =  cityArea.get(i).DictName;
				    }				
				}
			}
		 return name;
		 
	 }
	 
	 /**
	  * City id to the id of its parent province, or "" when the id is not in cityArea.
	  */
	 private String getParentDict(String area){
		 String parentString = "";
		 for (int i = 0; i < cityArea.size(); i++) {
				if(area.equals(cityArea.get(i).DictId)){
					parentString =  cityArea.get(i).ParentID;
				}
			}
		 return parentString;
		 
	 }
	 
	 /**
	  * Id to name lookup; a null or unmatched id gives "", and a null list is caught the same way.
	  */
	 private String getDict(ArrayList<Dict> dict, String area){
		 String dictString = "";
		 try {
			for (int i = 0; i < dict.size(); i++) {
					if(dict.get(i).DictId.equals(area)){
						dictString = dict.get(i).DictName;
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dictString;
	 }
	 
	 

	/**
	 * Hides the twelve required-field marks on read-only profiles; INVISIBLE keeps their space so
	 * rows line up the same as in edit mode.
	 */
	private void goneImageTip() {
		findViewById(R.id.avatar_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.nickName_tip).setVisibility(View.INVISIBLE);

		findViewById(R.id.signature_tip).setVisibility(View.INVISIBLE);   
		findViewById(R.id.sex_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.age_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.constellation_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.affectiveState_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.sectionArea_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.selectHome_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.city_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.job_tip).setVisibility(View.INVISIBLE);
		findViewById(R.id.hobor_tip).setVisibility(View.INVISIBLE);
	}

	/**
	 * Finds every view, builds the photo popup, and blanks each field so nothing stale shows
	 * before initUserInfo fills it; setTextViewList runs last because the list must hold the found
	 * views, not nulls.
	 */
	private void setupViews() {
		tv_userpercent = (TextView) findViewById(R.id.tv_userpercent);
		rl_userpercent = (RelativeLayout) findViewById(R.id.rl_userpercent);
		view_line = findViewById(R.id.view_line);
	    _avatarButton = (TextView) findViewById(R.id.AvatarButton);
	    initPop();
	    buttonAvatar = (RelativeLayout) findViewById(R.id.buttonAvatar);
		_creatTextView = (TextView) findViewById(R.id.creatTextView);
	    _nicknameButton = (Button) findViewById(R.id.NicknameButton);
	    nickNameRL = (RelativeLayout) findViewById(R.id.NicknameRL);
	    _signatureButton = (Button) findViewById(R.id.SignatureButton);
	    signatureRL = (RelativeLayout) findViewById(R.id.SignatureRL);
	    _avatarImageView = (CircularImageView) findViewById(R.id.AvatarImageView);
	    _nicknameTextView = (TextView) findViewById(R.id.NicknameTextView);
	    _signatureTextView = (TextView) findViewById(R.id.SignatureTextView);   
	    _phoneButton = (Button) findViewById(R.id.phoneButton);
	    _cellphoneTextView = (TextView)findViewById(R.id.CellphoneTextView);
	    mPhoneRl = (RelativeLayout) findViewById(R.id.phoneRl);
	    
	    _sexTextView = (TextView) findViewById(R.id.SexTextView); 
	    mSexRl = (RelativeLayout)findViewById(R.id.sexRl);
	    _sexTextView.setText("");
        
	    _ageTextView = (TextView) findViewById(R.id.AgeTextView); 
	    _ageTextView.setText("");
	    mAgeRL = (RelativeLayout)findViewById(R.id.AgeRL);
	    
	    
	    _constellationTextView = (TextView) findViewById(R.id.ConstellationTextView); 
	    _constellationTextView.setText("");
	    mConstellationRl = (RelativeLayout)findViewById(R.id.constellationRl);
	    _loveTextView = (TextView) findViewById(R.id.LoveTextView); 
	    _loveTextView.setText("");
	    mLoveRl = (RelativeLayout)findViewById(R.id.loveRL);
	    _birthTextView = (TextView) findViewById(R.id.BirthTextView); 
	    _birthTextView.setText("");
	    mBirthRl = (RelativeLayout)findViewById(R.id.birthRl);
	    _homeTextView = (TextView) findViewById(R.id.HomeTextView); 
	    _homeTextView.setText("");
	    mHomeRl = (RelativeLayout)findViewById(R.id.homeRl);
	    _cityTextView = (TextView) findViewById(R.id.CityTextView); 
	    _cityTextView.setText("");
	    mCityRl = (RelativeLayout)findViewById(R.id.cityRl);
	    _jobTextView = (TextView) findViewById(R.id.JobTextView); 
	    _jobTextView.setText("");
	    mJobRl = (RelativeLayout)findViewById(R.id.jobRl);
	    _hoborTextView = (TextView) findViewById(R.id.HoborTextView); 
	    _hoborTextView.setText("");
	    mHoborRl = (RelativeLayout)findViewById(R.id.hoborRl);
	    setTextViewList();
	}

	/**
	 * Multi-choice dialog over the favourites dictionary. The current text is split on commas and
	 * each name found pre-checks its row; names not in the dictionary are dropped on confirm.
	 */
	private void editHobor(final String titele, final TextView textView){
		if(userInfoOptionData==null || userInfoOptionData.DictFavorite==null){
			return;
		}
        
		final ArrayList<Dict> ls = userInfoOptionData.DictFavorite;
		
		String item2 = textView.getText().toString();
		String[] chooseItems = null;
    	if(!TextUtils.isEmpty(item2)){
    		chooseItems = item2.split(",");
    		
    	}
        final boolean[] result = new boolean[ls.size()];
           
      final String[] items = new String[ls.size()];
      for(int i = 0;i < ls.size();i++){
		  items[i] = ls.get(i).DictName;
		  result[i] = false;
		  if(chooseItems != null){
			  for(int j = 0;j < chooseItems.length;j++){
	    		if(chooseItems[j].equals(items[i])){
	    			result[i] = true;
	    		}
	    	}		  
		  }
	  }
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(titele);
		  //设置一个下拉的多选框
		  builder.setMultiChoiceItems(items, result, new DialogInterface.OnMultiChoiceClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {  
				  // Keeps the checked array in step with the dialog so the confirm button reads
				  // the final choices.
				  result[which] = isChecked;
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// Joins checked names with a trailing comma and trims the last one: checking "a" and "c"
		// builds "a,c," and shows "a,c". With nothing checked there is no comma, so the text is
		// left as it was.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<result.length;i++){
					if(result[i]){
						sb.append(items[i]+",");
					}
				}
				String item = sb.toString();
				if(item.lastIndexOf(",")>-1){
					 item = item.substring(0, item.lastIndexOf(","));
					 textView.setText(item);
				}
				loadInfopercent();
			}
		});
				builder.show();
	}

	/**
	 * Two linked wheels, province and city, in a fresh layout each time. The dictionary must be
	 * loaded and hold at least one province, because the city wheel is first filled for
	 * provinceStrs[0]; both wheels start at their first item whatever the current text says.
	 */
	private void editArea(String title, final TextView textView){
		   LinearLayout view = (LinearLayout) View.inflate(this, R.layout.layout_wheel_area, null);
	       
			provinceWheel = (WheelView) view.findViewById(R.id.id_province);
			cityWheel = (WheelView) view.findViewById(R.id.id_city);
	
	       // 设置可见条目数量
			provinceWheel.setVisibleItems(5);
			cityWheel.setVisibleItems(5);
		
			if(provinceArea==null){
				return ;
			}
			
			final String[] provinceStrs = new String[provinceArea.size()];
			for(int i = 0; i < provinceArea.size(); i++){
				provinceStrs[i] = provinceArea.get(i).DictName;
			}
			
			provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceStrs));
			
			updatecity(provinceStrs[0]);		
			provinceWheel.addChangingListener(new OnWheelChangedListener() {
	
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Each province change rebuilds the city wheel for that province, which also
					// replaces cityStrs.
					if (wheel == provinceWheel) {
						int postion = provinceWheel.getCurrentItem();	
						updatecity(provinceStrs[postion]);
					}
					
				}
			});
	
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setView(view);
		builder.setTitle(title);
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						try {
							// Writes "Province - City" with an empty city when the province has
							// none; getAreaDictId and getProByCity rely on this " - " form. Any
							// exception is swallowed and leaves the text unchanged.
							String provinceStr = provinceStrs[provinceWheel
									.getCurrentItem()];
							
							String cityStr = "";
							if (cityStrs != null
									&& cityStrs.length > cityWheel
											.getCurrentItem()) {
								cityStr = cityStrs[cityWheel.getCurrentItem()];
							} 
							textView.setTextColor(getResources().getColor(R.color.LightTextColor));
							
							textView.setText(provinceStr + " - " + cityStr);	
							loadInfopercent();
						} catch (Exception e) {
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
				// Not cancelable, so the dialog closes only through its two buttons.
				builder.setCancelable(false);
				builder.show();
	}
	
	
	 
	/**
	 * Finds the province id by name (last match), collects cities whose ParentID equals it, and
	 * rebinds the city wheel; an unknown province gives an empty wheel and an empty cityStrs.
	 */
	private void updatecity(String provinceStr) {
		String Id = null;
		for(int i = 0; i < provinceArea.size(); i++){
			if(provinceArea.get(i).DictName.equals(provinceStr)){
				Id = provinceArea.get(i).DictId;
			}
		}
		
		ArrayList<DictArea> itemCityArea = new ArrayList<DictArea>();
		for(int i = 0; i < cityArea.size(); i++){
			if(Id != null){
				if(Id.equals(cityArea.get(i).ParentID)){
					itemCityArea.add(cityArea.get(i));
				}
			}
			
		}
		
		cityStrs = new String[itemCityArea.size()];
		for(int i = 0; i < itemCityArea.size(); i++){
			cityStrs[i] = itemCityArea.get(i).DictName;
		}
		
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cityStrs));
		
	}
	
	/**
	 * The stored job id is used directly as the wheel's start index, so it must be numeric unless
	 * empty or "保密", in which case the wheel starts at 0.
	 */
	private void editJob() {
		if(userInfoOptionData==null){
			return ;
		}
		
		int currentItem = 0;
		if(!TextUtils.isEmpty(userInfoData.job)&&!"保密".equals(userInfoData.job)){
			currentItem = Integer.parseInt(userInfoData.job); 
		}
		final ArrayList<Dict> ls = userInfoOptionData.DictOccupation;
		final String[] items = new String[ls.size()];
		for(int i = 0; i < ls.size(); i++){
			items[i] = ls.get(i).DictName;
		}
		showEdit("编辑职业", _jobTextView, items, currentItem);
	}
	
	/**
	 * Same start-index rule as editJob, using the stored marital status id against the marriage
	 * dictionary.
	 */
	private void editLove() {
		if(userInfoOptionData==null){
			return ;
		}
		int currentItem = 0;
		if(!TextUtils.isEmpty(userInfoData.maritalStatus)&&!"保密".equals(userInfoData.maritalStatus)){
			currentItem = Integer.parseInt(userInfoData.maritalStatus); 
		
		}
		
		final ArrayList<Dict> ls = userInfoOptionData.DictMarriage;
		
		final String[] maritalStatusss = new String[ls.size()];
        for(int i = 0; i < ls.size(); i++){
        	maritalStatusss[i] = ls.get(i).DictName;
        }
		
		showEdit("编辑情感状态", _loveTextView, maritalStatusss, currentItem);
	}
	
	
	/**
	 * The stored star sign id is passed unchanged; showEdit subtracts one for this title to turn
	 * it into an index.
	 */
	private void editContellation() {
		if(userInfoOptionData==null){
			return ;
		}
		int currentItem = 0;
		if(!TextUtils.isEmpty(userInfoData.starSign)&&!"保密".equals(userInfoData.starSign)){
			currentItem = Integer.parseInt(userInfoData.starSign); 
			
		}
		
		final ArrayList<Dict> ls = userInfoOptionData.DictConstellation;
		final String[] constellations = new String[ls.size()];
        for(int i = 0; i < ls.size(); i++){
        	constellations[i] = ls.get(i).DictName;
        }
		
		showEdit("编辑星座", _constellationTextView, constellations, currentItem);
	}
	
	/**
	 * Shared single-choice wheel dialog: position is the start index and the confirm button copies
	 * the picked name into editView. A "保密" pick is shown as "必填" in the highlight colour, so
	 * checkInfo treats it as missing.
	 */
	public void showEdit(String title, final TextView editView, final String[] str, int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final WheelView view = (WheelView) View.inflate(this, R.layout.layout_wheel_selection, null);
		view.setViewAdapter(new ArrayWheelAdapter<String>(this, str));
		builder.setView(view);
		builder.setTitle(title);
		// The gender wheel holds only two names, so it shows fewer rows than the default.
		if("编辑性别".equals(title)){
			view.setVisibleItems(4);
		}
		// 星座的编号从1开始
		if("编辑星座".equals(title)){
			view.setCurrentItem(position - 1);
		}else{
			view.setCurrentItem(position);
		}
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The confirm button reads the wheel's current item as an index into str,
						// so the array must match the adapter shown.
						int postion = view.getCurrentItem();
						String selected = str[postion];
						if(selected != null){
							editView.setTextColor(getResources().getColor(R.color.LightTextColor));
							editView.setText(selected.trim());
							if("保密".equals(editView.getText())){
								editView.setText("必填");
								editView.setTextColor(getResources().getColor(R.color.userinfo));
							}else{
								editView.setTextColor(getResources().getColor(R.color.LightTextColor));
							}
							loadInfopercent();
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.setCancelable(false);
		builder.show();
	}


	/**
	 * Gender 1 maps to index 0 and 2 to index 1.
	 */
	private void editSex() {
		final String[] sexs = new String[]{"男","女"};
		// 性别的编号从1开始（1男 2女）
		int currentItem = userInfoData.gender - 1;
		 
		showEdit("编辑性别", _sexTextView, sexs, currentItem);
	}



	/**
	 * Has no body, so tapping the phone row does nothing.
	 */
	private void editCellPhone() {
	}

	/**
	 * The first getUserReginfo call always runs and only builds the dictionaries. Then one of
	 * three branches fills the views: offline shows stored values unmapped, the own profile
	 * refetches and shows "必填" or "请选择" for missing values, and another user's profile refetches
	 * and leaves missing values blank.
	 */
	private void initUserInfo() {
		MWTUserService service = MWTRestManager.getInstance().create(MWTUserService.class);
		NetUserManager manager = new NetUserManager();
		manager.getUserReginfo(new NetRequestParams.OnResultListener() {
			
			@Override
			public void onGetResult(Object result, int iError) {
				if(iError==NetRequestParams.NETSUCCESS)
				{
					if(result!=null)
					{
						String resultjson = (String) result;
						try {
							userInfoOptionData = new Gson().fromJson(resultjson,MWTUserInfoOptionData.class);
							if(userInfoOptionData != null){
						        ArrayList<DictArea> ls = userInfoOptionData.DictArea;
						        provinceArea = new ArrayList<DictArea>();
						        cityArea = new ArrayList<DictArea>();
						        for(int i = 0; i < ls.size(); i++){
						        	// A ParentID of "0" marks a province; every other entry is
						        	// treated as a city of the province whose DictId equals that
						        	// ParentID.
						        	if(ls.get(i).ParentID.equals("0")){
						        		provinceArea.add(ls.get(i));
						        	}else {
						        		cityArea.add(ls.get(i));
									}
						        }
						     
							}
							
						} catch (Exception e) {
							// A parse failure leaves the dictionaries as they were, possibly null,
							// and the editors that check for null then do nothing.
							e.printStackTrace();
						}
						
					}
					
				}else {
					SVProgressHUD.showInViewWithoutIndicator(
							Copyof_MWTUserInfoEditActivity.this, "网络连接失败:请检查您的网络",
							2000);
				}

			}
		});
		if(!NetUtil.isNetworkAvailable(this)){
			SVProgressHUD.showInViewWithoutIndicator(
					this, "网络连接失败:请检查您的网络",
					2000);
			// While offline, the cached user is refreshed and the views get the stored values
			// directly: gender as a number and star sign, status and job as ids, since the
			// dictionary request may not have returned.
			if(mAcache!=null){
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback() {
					
					@Override
					public void success() {
					}
					
					@Override
					public void failure(MWTError error) {
						Toast.makeText(Copyof_MWTUserInfoEditActivity.this, "网络出错，查询个人信息出错。", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
				
				if(userInfoData!=null){
					long creatTime = userInfoData.creatTime;
					if(creatTime > 0){
						_creatTextView.setText(SystemUtils.timeToString(creatTime));
					}
					_nicknameTextView.setText(userInfoData.nickName);

					_sexTextView.setText(userInfoData.gender+"");
					long birthday = userInfoData.birthday;
					_ageTextView.setText(SystemUtils.timeToString(birthday));
					_cellphoneTextView.setText(userInfoData.phone);
					_constellationTextView.setText(userInfoData.starSign);
					_loveTextView.setText(userInfoData.maritalStatus);
					String bornArea = userInfoData.bornArea;
					String homeArea = userInfoData.residence;
					String cityArea = userInfoData.stayArea;
					String providence = getProByCity(bornArea);
					_birthTextView.setText(providence + " - " + bornArea);
					providence = getProByCity(homeArea);
					_homeTextView.setText(providence + " - " + homeArea);
					providence = getProByCity(cityArea);
					_cityTextView.setText(providence + " - " + cityArea);
					_jobTextView.setText(userInfoData.job);
					
					_hoborTextView.setText(userInfoData.interest);	
					_signatureTextView.setText(userInfoData.introduce);
					if(!TextUtils.isEmpty(userInfoData.avatar)){
						Picasso.get().load(userInfoData.avatar).resize(150,150).centerCrop().into(_avatarImageView);
					}else{
						_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
					}		
				}
	        }
			
		}else if(isCurrentUser){
			// The own-profile branch fetches the dictionaries a second time so the ids in
			// userInfoData can be shown as names in the same callback.
			manager.getUserReginfo(new NetRequestParams.OnResultListener() {
				
				@Override
				public void onGetResult(Object result, int iError) {
					if(iError==NetRequestParams.NETSUCCESS)
					{
						if(result!=null)
						{
							String resultjson = (String) result;
							userInfoOptionData = new Gson().fromJson(resultjson,MWTUserInfoOptionData.class);
							if(userInfoOptionData != null){
						        ArrayList<DictArea> ls = userInfoOptionData.DictArea;
						        provinceArea = new ArrayList<DictArea>();
						        cityArea = new ArrayList<DictArea>();
						        for(int i = 0; i < ls.size(); i++){
						        	if(ls.get(i).ParentID.equals("0")){
						        		provinceArea.add(ls.get(i));
						        	}else {
						        		cityArea.add(ls.get(i));
									}
						        }
						        
						        // The loading overlay stays up until both the dictionary and
						        // userInfoData are available.
						        if(userInfoData!=null){
					    			SVProgressHUD.dismiss(mContext);
					    		}
						        
						        if(!TextUtils.isEmpty(userInfoData.avatar)){
						        	Picasso.get().load(userInfoData.avatar).resize(150,150).centerCrop().into(_avatarImageView); 
								}else{
									_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
								}
						        
						        String signature = userInfoData.introduce;
								// A nickname equal to the phone number is shown as empty, so that
								// account shows no nickname until one is set.
								String nickName = userInfoData.nickName.equals(userInfoData.phone) ? null : userInfoData.nickName;
								_signatureTextView.setText(signature);
								_nicknameTextView.setText(nickName);
								String birthdayStr = "";
								long birthday = userInfoData.birthday;
								// A zero birthday marks the age row as required; any other value
								// is shown through SystemUtils.timeToString below.
								if(birthday != 0){
									birthdayStr = birthday+"";
								}else {
									birthdayStr = "必填";
								}
								
								int sexStr = userInfoData.gender;
								String sex = "";
								if(sexStr == 1){
									sex = "男";
								}else if(sexStr == 2){
									sex = "女";
								}else {
									sex = "未知";
								}

								// "-99" stands in for a missing id so parseInt gives a
								// non-positive number and the row shows "必填"; a positive id is
								// looked up, and an unmatched or non-numeric id also ends as "必填".
								String starSign = "-99";
								if(!TextUtils.isEmpty(userInfoData.starSign)){
									starSign = userInfoData.starSign;
								}
								
								ArrayList<Dict> constellationDate = userInfoOptionData.DictConstellation;
								try {
									
									if (Integer.parseInt(starSign)>0) {
										starSign = getDict(constellationDate, starSign);
										if (TextUtils.isEmpty(starSign)) {
											starSign = "必填";
										}
										
									}else {
										starSign = "必填";
									}
								} catch (Exception e) {
									starSign = "必填";
								}

								String maritalStatus = "-99";
								if(!TextUtils.isEmpty(userInfoData.maritalStatus)){
									maritalStatus = userInfoData.maritalStatus;
								}
								ArrayList<Dict> loveDate = userInfoOptionData.DictMarriage;
								try {
								if (Integer.parseInt(maritalStatus)>0) {
									maritalStatus = getDict(loveDate, maritalStatus);
									if (TextUtils.isEmpty(maritalStatus)) {
										maritalStatus = "必填";
									}
								}else {
									maritalStatus = "必填";
								}
								} catch (Exception e) {
									maritalStatus = "必填";
								}
											
								String jobString = "";
								if(!TextUtils.isEmpty(userInfoData.job)){
									jobString = userInfoData.job;
								}
								
								ArrayList<Dict> jobDate = userInfoOptionData.DictOccupation;
								String job = getDict(jobDate, jobString);
								if(TextUtils.isEmpty(job)){
									job = "请选择";
								}
												
								String hobor = "";
								if(!TextUtils.isEmpty(userInfoData.interest)){
									hobor = userInfoData.interest;
								}
											
								// Interests are stored as names, so an empty value or "-1" shows
								// "请选择" and anything else is shown as stored.
								if(TextUtils.isEmpty(hobor)|"-1".equals(hobor)){
									hobor = "请选择";
								}

								// An area id becomes a city name and then its province name; an
								// unknown id gives "" for both, the text is " - ", and that is
								// replaced with "必填".
								String providence = "";
								String bornArea = getAreaDict(userInfoData.bornArea);
								providence = getProByCity(bornArea);
								bornArea = providence + " - " + bornArea;
						
								if(TextUtils.isEmpty(bornArea) || " - ".equals(bornArea)){
									bornArea = "必填";
								}
												
								String homeArea = getAreaDict(userInfoData.residence);
								providence = getProByCity(homeArea);
								homeArea = providence + " - " + homeArea;
								
								if(TextUtils.isEmpty(homeArea) || " - ".equals(homeArea)){
									homeArea = "必填";
								}
						
								String cityArea = getAreaDict(userInfoData.stayArea);
								providence = getProByCity(cityArea);
								cityArea = providence + " - " + cityArea;
								
								if(TextUtils.isEmpty(cityArea) || " - ".equals(cityArea)){
									// The current city shows "请选择" rather than "必填" when missing,
									// so checkInfo does not block saving on it.
									cityArea = "请选择";
								}

								// The age text is set from the birthday first and then overwritten
								// with "必填" when the birthday is zero.
								_ageTextView.setText(SystemUtils.timeToString(userInfoData.birthday));
								if("必填".equals(birthdayStr)){
									_ageTextView.setText("必填");
									_ageTextView.setTextColor(getResources().getColor(R.color.userinfo));
								}
								if("必填".equals(starSign)){
									_constellationTextView.setTextColor(getResources().getColor(R.color.userinfo));
								}
								if("必填".equals(maritalStatus)){
									_loveTextView.setTextColor(getResources().getColor(R.color.userinfo));
								}
								if("必填".equals(bornArea)){
									_birthTextView.setTextColor(getResources().getColor(R.color.userinfo));
								}
								if("必填".equals(homeArea)){
									_homeTextView.setTextColor(getResources().getColor(R.color.userinfo));
								}
								
								long creatTime = userInfoData.creatTime;
								if(creatTime > 0){
									_creatTextView.setText(SystemUtils.timeToString(creatTime));
								}
								_sexTextView.setText(sex);
								_cellphoneTextView.setText(userInfoData.phone);
								_constellationTextView.setText(starSign);
								_loveTextView.setText(maritalStatus);
								_birthTextView.setText(bornArea);
								_homeTextView.setText(homeArea);						
								_cityTextView.setText(cityArea);												
								_jobTextView.setText(job);												
								_hoborTextView.setText(hobor);
								// Runs after every field is set so the banner matches the loaded
								// profile.
								loadInfopercent();
							}
						}
						
					}else {
						SVProgressHUD.showInViewWithoutIndicator(
								Copyof_MWTUserInfoEditActivity.this, "网络连接失败:请检查您的网络",
								1000);
					}
				}
			});					
        }else {
        	// Another user's profile: missing values first become "保密" and are then blanked, so
        	// unset fields show as empty rows; the completion banner is not computed here.
        	manager.getUserReginfo(new NetRequestParams.OnResultListener() {
				
				@Override
				public void onGetResult(Object result, int iError) {
					if(iError==NetRequestParams.NETSUCCESS)
					{
						if(result!=null)
						{
							String resultjson = (String) result;
							userInfoOptionData = new Gson().fromJson(resultjson,MWTUserInfoOptionData.class);
							if(userInfoOptionData != null){
						        ArrayList<DictArea> ls = userInfoOptionData.DictArea;
						        provinceArea = new ArrayList<DictArea>();
						        cityArea = new ArrayList<DictArea>();
						        for(int i = 0; i < ls.size(); i++){
						        	if(ls.get(i).ParentID.equals("0")){
						        		provinceArea.add(ls.get(i));
						        	}else {
						        		cityArea.add(ls.get(i));
									}
						        }
						        
						        if(userInfoData!=null){
					    			SVProgressHUD.dismiss(mContext);
					    		}
						        
						        if(!TextUtils.isEmpty(userInfoData.avatar)){
						        	Picasso.get().load(userInfoData.avatar).resize(150,150).centerCrop().into(_avatarImageView); 
								}else{
									_avatarImageView.setImageResource(R.drawable.icon_default_avatar);
								}
					           
						        String signature = userInfoData.introduce;
								String nickName = userInfoData.nickName.equals(userInfoData.phone) ? null : userInfoData.nickName;
								_signatureTextView.setText(signature);
								_nicknameTextView.setText(nickName);
								long birthday = userInfoData.birthday;
								if(birthday == 0){
									birthday = 0;
								}
											
								int sexStr = userInfoData.gender;
								String sex = "";
								if(sexStr == 1){
									sex = "男";
								}else if(sexStr == 2){
									sex = "女";						
								}else {
									sex = "未知";
								}
							
								String starSign = userInfoData.starSign;
								ArrayList<Dict> constellationDate = userInfoOptionData.DictConstellation;
								starSign = getDict(constellationDate, starSign);
								if(TextUtils.isEmpty(starSign)){
									starSign = "保密";
								}
												
								String maritalStatus = userInfoData.maritalStatus;
								ArrayList<Dict> loveDate = userInfoOptionData.DictMarriage;
								maritalStatus = getDict(loveDate, maritalStatus);
								if(TextUtils.isEmpty(maritalStatus)){
									maritalStatus = "保密";
								}
											
								String jobString = userInfoData.job;
										
								ArrayList<Dict> jobDate = userInfoOptionData.DictOccupation;
								String job = getDict(jobDate, jobString);
								if(TextUtils.isEmpty(job)){
									job = "保密";
								}
												
								String hobor = userInfoData.interest;
										
								if(TextUtils.isEmpty(hobor)|"-1".equals(hobor)){
									hobor = "保密";
								}
														
								String providence = "";
								String bornArea = getAreaDict(userInfoData.bornArea);
								providence = getProByCity(bornArea);
								
								bornArea = providence + " - " + bornArea;
										
								if(TextUtils.isEmpty(bornArea) || " - ".equals(bornArea)){
									bornArea = "保密";
								}
												
								String homeArea = getAreaDict(userInfoData.residence);
								providence = getProByCity(homeArea);
								homeArea = providence + " - " + homeArea;
								if(TextUtils.isEmpty(homeArea) || " - ".equals(homeArea)){
									homeArea = "保密";
								}
								
								String cityArea = getAreaDict(userInfoData.stayArea);
								providence = getProByCity(cityArea);
								cityArea = providence + " - " + cityArea;
								if(TextUtils.isEmpty(cityArea) || " - ".equals(cityArea)){
									cityArea = "保密";
								}
							
								// Blanks every "保密" placeholder so the read-only view shows empty
								// text instead.
								if("保密".equals(starSign)){
									starSign = "";
								}
								if("保密".equals(maritalStatus)){
									maritalStatus = "";
								}
								if("保密".equals(bornArea)){
									bornArea = "";
								}
								if("保密".equals(homeArea)){
									homeArea = "";
								}
								if("保密".equals(cityArea)){
									cityArea = "";
								}
								if("保密".equals(job)){
									job = "";
								}
								if("保密".equals(hobor)){
									hobor = "";
								}
												
								long creatTime = userInfoData.creatTime;
								if(creatTime > 0){
									_creatTextView.setText(SystemUtils.timeToString(creatTime));
								}
								_sexTextView.setText(sex);
								_ageTextView.setText(SystemUtils.timeToString(userInfoData.birthday));
								_cellphoneTextView.setText(userInfoData.phone);
								_constellationTextView.setText(starSign);
								_loveTextView.setText(maritalStatus);
								_birthTextView.setText(bornArea);
								_homeTextView.setText(homeArea);
								_cityTextView.setText(cityArea);
								_jobTextView.setText(job);
								_hoborTextView.setText(hobor);
							}
						}

					}else {
						SVProgressHUD.showInViewWithoutIndicator(
								Copyof_MWTUserInfoEditActivity.this, "网络连接失败:请检查您的网络",
								1000);
					}
				}});	
		}
	}

	
	/**
	 * Has no body, so the call in onCreate has no effect.
	 */
	private void updateUI() {
		

	}


	/**
	 * Only the signature view is refreshed, showing the edited value when present.
	 */
	private void updateTextViews() {
		_signatureTextView.setText(getPresentingSignature());
	}

	/**
	 * Chooses the avatar source in order: the local file in _updatedAvatarFilename, then _user's
	 * remote small image, otherwise an empty view. A view with width 0 before layout uses 150; for
	 * the remote image the size is capped by the image width, e.g. view 300 and image 120 give
	 * 120.
	 */
	private void updateAvatarImageView() {

		MWTImageInfo imageInfo = null;
		if(_user != null)
			imageInfo = _user.getAvatarImageInfo();
		
		if(_updatedAvatarFilename != null) {
			File imageFile = new File(_updatedAvatarFilename);
			int width = _avatarImageView.getWidth();
    			if(width <= 0){
    				width = 150;
    			}
			Picasso.get()
				.load(imageFile)
				.resize(width, width)
				.centerCrop()
				.into(_avatarImageView);
		} else if(imageInfo != null) {
			int width = _avatarImageView.getWidth();      
			width = Math.min(imageInfo.width, width);
		
			if(width <= 0){
				width = 150;
			} 
			
			Picasso.get()
				.load(imageInfo.smallURL)
				.resize(width, width)
				.centerCrop()
				.into(_avatarImageView);
		} else {
			_avatarImageView.setImageDrawable(null);
		}
		
		

	}

	/**
	 * Opens the gallery picker; its result arrives as PHOTO_REQUEST_GALLERY and goes on to the
	 * crop step.
	 */
	private void startImageCaptrue() {

		Intent intent = new Intent(Intent.ACTION_PICK,null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		 "image/*"); 
		  startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	 }

	 /**
	  * Camera capture written to tempFile, whose folder is created first; the extras are hints the
	  * camera app may ignore. The result arrives as PHOTO_REQUEST_TAKEPHOTO and is cropped from
	  * tempFile.
	  */
	 private void startCamearPicCut() {

		Intent  intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		 intent.putExtra("camerasensortype", 2);// 调用前置摄像头	
		 intent.putExtra("autofocus", true);// 自动对焦
		 intent.putExtra("fullScreen", false);// 全屏
		 intent.putExtra("showActionIcons", false);
		 tempFile.getParentFile().mkdirs();
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		 startActivityForResult(intent,PHOTO_REQUEST_TAKEPHOTO);

	 }
	 
	 /**
	  * The quoted 'IMG' is literal text, so the name is IMG_ followed by date and time digits and
	  * ".png"; it runs during field initialisation, before onCreate.
	  */
	 private String getPhotoFileName() {  
		    
		    Date date = new Date(System.currentTimeMillis());  
		    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
		    return dateFormat.format(date) + ".png";  
		}  
	
	/**
	 * Builds a chooser of type MENU_AVATAR_FROM_CAPTURE and keeps the path it returns for
	 * reinitializeImageChooser; any exception from choose() is only logged.
	 */
	private void chooseImage() {
		_chooserType = MENU_AVATAR_FROM_CAPTURE;
		_imageChooserManager = new ImageChooserManager(this, _chooserType, "tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		try {
			_filePath = _imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as chooseImage with type 294, which onActivityResult also forwards to the chooser
	 * manager.
	 */
	private void takePicture() {
		_chooserType = 294;
		_imageChooserManager = new ImageChooserManager(this, _chooserType, "tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		try {
			_filePath = _imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back from the edited value to the loaded nickname, and to "" when neither exists.
	 */
	private String getPresentingNickname() {
		if(_updatedNickname != null)
			return _updatedNickname;
		else if (userInfoData == null)
			return "";
		else if(userInfoData.nickName != null)
			return userInfoData.nickName;
		else
			return "";
	}

	private String getPresentingSignature() {
		if(_updatedSignature != null)
			return _updatedSignature;
		else if(userInfoData == null)
			return "";
		else if(userInfoData.introduce != null)
			return userInfoData.introduce;
		else 
			return "";
	}



	/**
	 * The positive button gets its listener after show(), because getButton returns null before
	 * the dialog is shown; the dialog then stays open on invalid input instead of closing. Input
	 * is rejected when longer than 10 characters, made only of spaces, or starting or ending with
	 * a space: " ab" fails the third check.
	 */
	private void editNickname() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("编辑昵称");
		
		final EditText editText = new EditText(this);
		editText.setSingleLine();
		editText.setText(getPresentingNickname());
		// Posted so the cursor moves to the end after the EditText has its text laid out.
		editText.post(new Runnable() {
			public void run() {
				editText.setSelection(editText.getText().length());
			}
		});
		alert.setView(editText);
		
		alert.setPositiveButton(android.R.string.ok,null);
		 
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.setCancelable(false);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		
		final AlertDialog alertDialogDis = alertDialog;
		
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String updatedNickname = editText.getText().toString();
				if (updatedNickname.length() > 10) {
						SVProgressHUD.showInViewWithoutIndicator(
						Copyof_MWTUserInfoEditActivity.this, "抱歉，昵称不能超过10个字。",
						1000);

					} else if (TextUtils.isEmpty(updatedNickname.trim())) {
						SVProgressHUD.showInViewWithoutIndicator(
						Copyof_MWTUserInfoEditActivity.this, "抱歉，昵称不能为空格",
								1000);

					}else if(updatedNickname.substring(0, 1).equals(" ") || 
								updatedNickname.substring(updatedNickname.length()-1, updatedNickname.length()).equals(" ")){
							SVProgressHUD.showInViewWithoutIndicator(mContext, "抱歉，昵称前后不能为空格",
									2000);
					} else {
						
						
									if (updatedNickname.length() > 0) {
										_updatedNickname = updatedNickname;
										_nicknameTextView.setText(_updatedNickname);
										alertDialogDis.dismiss();
										loadInfopercent();
									} else {
										SVProgressHUD.showInViewWithoutIndicator(
												Copyof_MWTUserInfoEditActivity.this,
												"抱歉，昵称不能为空。",
												1000);
									}
					}
				
			}
		});	
	}

	/**
	 * The dialog does no checks of its own: any text, including an empty one, becomes
	 * _updatedSignature, and uploadUserInfo later rejects a signature made only of whitespace.
	 */
	private void editSignature() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("编辑个性签名");
		
		final EditText editText = new EditText(this);
		editText.setText(getPresentingSignature());
		//对可编辑的多行文本编辑框设置属性   
		editText.setLines(5);
		editText.setGravity(Gravity.LEFT|Gravity.TOP);
		editText.post(new Runnable() {
			public void run() {
				editText.setSelection(editText.getText().length());
				editText.requestFocus();
			}
		});
		alert.setView(editText);
		
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String updatedSignature = editText.getText().toString();
						_updatedSignature = updatedSignature;
						updateTextViews();
						loadInfopercent();
					}
			 });
		
		 alert.setNegativeButton(android.R.string.cancel,
				 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 }
				 });
		 alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		// Dispatch by request code. A camera result is cropped only when the result is RESULT_OK,
		// a gallery result only when data is non-null, and both crop codes decode the result into
		// the avatar view.
		switch (requestCode) {

			case RESULT_OK:
				if (mCutfile.isFile() && mCutfile.exists()) {
					mCutfile.delete();
				}
				break;

			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
					if (resultCode == RESULT_OK)
				    startPhotoZoom(Uri.fromFile(tempFile),640);
				    break;
	
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
					// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
					if (data != null)
						startPhotoZoom(data.getData(),640);
					break;
	
			case PHOTO_REQUEST_CUT:// 返回的结果
			
				if (data != null)
					setPicToView(data);
					break;
			case CROP_IMAGE:
				// 在这里获得了剪裁后的Bitmap对象，可以用于上传,
				if (data != null)
					setPicToView(data);
					break;
		}
		// Chooser results go to the manager, which is rebuilt first if it was lost, for instance
		// after the activity was recreated.
		if (resultCode == RESULT_OK && (requestCode == MENU_AVATAR_FROM_CAPTURE || requestCode == 294)) {
			if (_imageChooserManager == null) {
				reinitializeImageChooser();
			}
			_imageChooserManager.submit(requestCode, data);
		} 
	}

	/**
	 * Square crop of size×size, e.g. 640×640, saved as JPEG into mCutfile. return-data is false,
	 * so the image comes back through the file. The source is the file made from the picture at uri
	 * (the camera's tempFile); a uri that is no readable file, such as the gallery's, is used as it is.
	 */
	private void startPhotoZoom(Uri uri, int size) {
      
		Intent intent = new Intent("com.android.camera.action.CROP");
		try {
			// PictureUtil builds the crop source from the uri's path; if that throws, the original
			// uri is used instead.
			File file = PictureUtil
					.createAvataFile(uri.getPath());
			if (file != null) {
				intent.setDataAndType(Uri.fromFile(file), "image/*");
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent.setDataAndType(uri, "image/*");
		}
		
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
        		Bitmap.CompressFormat.JPEG.toString());
        try {
			// The target file is created before the crop activity starts so it can write into it;
			// a failure is only logged.
			mCutfile.createNewFile();
		} catch (IOException e) {
			Log.e("io", e.getMessage());
		}
		Uri imageUri = Uri.fromFile(mCutfile);
		// 保存到本地
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("noFaceDetection", false);
          startActivityForResult(intent, CROP_IMAGE);

      }
     /**
      * 保存裁剪之后的图片
      * @param picdata
      */
	  private void setPicToView(Intent picdata) {
			Bundle bundle = picdata.getExtras();
			if (bundle != null) {
				Bitmap photo = bundle.getParcelable("data");
				Uri imageUri = picdata.getData();
				if (photo == null) {
					try {
						FileInputStream inputStream = new FileInputStream(mCutfile);
						photo = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
					} catch (Exception e) {
					}
				} 
				_avatarImageView.setImageBitmap(photo);
			} else {	
				Bitmap photo = BitmapFactory.decodeFile(mCutfile.getAbsolutePath());
				_avatarImageView.setImageBitmap(photo);
			}
		}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// Posted to the UI thread because it updates views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(image != null) {
					_updatedAvatarFilename = image.getFileThumbnail();
					
					updateAvatarImageView();
				}
			}
		});
	}

	/**
	 * Rebuilds the manager for the saved type and then runs chooseImage, which replaces the
	 * manager and _chooserType again and stores a new _filePath before reinitialize reads it.
	 */
	private void reinitializeImageChooser() {
		_imageChooserManager = new ImageChooserManager(this,
				_chooserType, 
				"tmp", 
				true);
		_imageChooserManager.setImageChooserListener(this);
		chooseImage();
		_imageChooserManager.reinitialize(_filePath);
	}

	@Override
	public void onError(final String reason) {
		// Any exception while showing the message is swallowed.
		try {
			 SVProgressHUD.showInViewWithoutIndicator(this, 
		    		 "无法选择照片，请重试。", 3000);
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Fills a city wheel from one row of a two-dimensional array and starts at its middle item: 7
	 * names start at index 3.
	 */
	private void updateCities(WheelView city, String areas[][], int index) {
        ArrayWheelAdapter<String> adapter =new ArrayWheelAdapter<String>(this, areas[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(areas[index].length / 2);
    }

	/**
	 * Bottom popup with camera, gallery and cancel buttons. A non-null background plus
	 * setOutsideTouchable lets a touch outside close it; each button dismisses it and clears the
	 * slide-in animation started in setOnClickLis.
	 */
	public void initPop() {

		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		bt1.setText("相机拍照");
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		bt2.setText("图库选取");
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startCamearPicCut();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startImageCaptrue();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through finshActivity and returns false; every other key returns true without
		// reaching the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finshActivity();
			return false;
		}
		return true;
	}
	
	/**
	 * Maps a city name to its province name through ParentID: a city "B" with ParentID "p1" and a
	 * province with DictId "p1" named "A" give "A". An unknown or empty city gives "", and both
	 * area lists must be built.
	 */
	public String getProByCity(String city){
		String parentProvinceId= "";
		String provinceName = "";
		
		for(int i = 0; i < cityArea.size(); i++){
        	if(cityArea.get(i).DictName.equals(city)){
        		parentProvinceId= cityArea.get(i).ParentID;
        		
        		    for(int j = 0; j < provinceArea.size(); j++){
        		    	if(provinceArea.get(j).DictId.equals(parentProvinceId)){
             		    provinceName = provinceArea.get(j).DictName;
        		    }
        		 }
        	       	
        	}
        }
		return provinceName;
	}
	
	/**
	 * Attaches every editor; it is called only for the own profile, so another user's rows do
	 * nothing when tapped.
	 */
	private void setOnClickLis(){
		//个人头像和修改个人头像
		buttonAvatar.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				  // Inflates a fresh copy of the layout to pass as the anchor for showing the
				  // popup at the bottom, after starting its slide-in animation.
				  view = LayoutInflater.from(mContext).inflate(
						R.layout.copyof_activity_user_info_edit, null);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.activity_translate_in));
                pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
		nickNameRL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editNickname();
				
			}
		});
		signatureRL.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				editSignature();
			}
		});
		mPhoneRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				editCellPhone();
				
			}
		});
		mSexRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editSex();
				
			}
		});
		// The age row opens the date picker in DataClick.
		mAgeRL.setOnClickListener(DataClick);
		mConstellationRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editContellation();
			}
		});
		mLoveRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editLove();
			}
		});
		mBirthRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editArea("编辑出生地", _birthTextView);
			}
		});
		mHomeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editArea("编辑居住地", _homeTextView);
			}
		});
		mCityRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editArea("编辑所在地", _cityTextView);
			}
		});
		mJobRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editJob();
			}
		});
		mHoborRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editHobor("编辑兴趣爱好", _hoborTextView);
			}
		});
		// The save text set in initTab triggers onSave.
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSave();
			}
		});
	}
	
	/**
	 * Syncs the title icon with isFollow and returns it; on the own profile the icon is hidden and
	 * false is returned.
	 */
	private boolean isHaveFellow(){
		boolean isFlagFellow = false;
		if(currentUserID.equals(otherUserID)){
			//自己
			setRightImageInvisibility();
		}else{
			
			if(isFollow){
				//已被关注
				setRightImage(R.drawable.icon_user_followed);
				isFlagFellow = true;
			}else{
				//未被关注
				setRightImage(R.drawable.titlebar_following);
			}
		}
		return isFlagFellow;
	}
	
	
	/**
	 * isFlagFellow is the current state, so false sends a follow request and true an unfollow.
	 * Each success flips isFollow, redraws the icon and broadcasts the change; failures only show
	 * a message, and nothing is sent when otherUserID is empty.
	 */
	private void onFollow(boolean isFlagFellow){
		if(!TextUtils.isEmpty(otherUserID)){
			if(!isFlagFellow){
				MyFriendManager.getInstall().getFollow(mContext, getUser_2(), new OnAsyncResultListener<ImageDetailLikeData>() {
					
					@Override
					public void onSuccess(ImageDetailLikeData reustlt) {
						isFollow = true;
						isHaveFellow();
						sendFollowChageBroast(true);
					}
					
					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.showInViewWithoutIndicator(
								mContext, "关注失败！",
								1000);
					}

					@Override
					public void onCache(int code, ImageDetailLikeData reustlt) {
						
					}
				});
			}else{
				MyFriendManager.getInstall().getCacelFollow(mContext, getUser_2(), new OnAsyncResultListener<ImageDetailLikeData>() {
					
					@Override
					public void onSuccess(ImageDetailLikeData reustlt) {
						isFollow = false;
						isHaveFellow();
						sendFollowChageBroast(false);
					}
					
					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.showInViewWithoutIndicator(
								mContext, "取消关注失败！",
								1000);
					}

					@Override
					public void onCache(int code, ImageDetailLikeData reustlt) {
						
					}
				});
			}
		
		}
	}
	
	/**
	 * Builds the request body from the viewed user's id, avatar and nickname plus the current
	 * follow flag.
	 */
	private ImageDetailLikeData getUser_2(){
		ImageDetailLikeData user = new ImageDetailLikeData();
		user.hasFollowed = isFollow;
		user.id = userInfoData.id;
		user.avatar = userInfoData.avatar;
		user.nickName = userInfoData.nickName;
		return user;
	}
	
	/**
	 * Tells other screens the follow state changed, with the new state under HEADVIEWFOLLOWED.
	 */
	public void sendFollowChageBroast(boolean followFlag){
		if(!TextUtils.isEmpty(otherUserID)){
			Intent intent = new Intent();
			intent.setAction("UPDATEHEADVIEWFOLLOW");
			intent.putExtra("HEADVIEWFOLLOWED", followFlag);
			mContext.sendBroadcast(intent);
		}
	}
	
	
    /**
     * Checks the required fields in order (age, star sign, relationship status, birthplace, home)
     * and returns the first message; empty text and the "必填" or "保密" placeholders count as
     * missing. Job, interests, current city and gender are not checked.
     */
    private String checkInfo(){
    	String info = "";
    	if("".equals(_ageTextView.getText())||"必填".equals(_ageTextView.getText())||TextUtils.isEmpty(_ageTextView.getText())){
    		info = "请填写年龄";
   	    }else if("保密".equals(_constellationTextView.getText())||"必填".equals(_constellationTextView.getText())||TextUtils.isEmpty(_constellationTextView.getText())){
   	    	info = "请填写星座";
   	    }else if("保密".equals(_loveTextView.getText())||"必填".equals(_loveTextView.getText())||TextUtils.isEmpty(_loveTextView.getText())){
   	    	info = "请填写情感状态";
   	    }else if("保密".equals(_birthTextView.getText())||"必填".equals(_birthTextView.getText())||TextUtils.isEmpty(_birthTextView.getText())){
   	    	info = "请填写出生地";
   	    }else if("保密".equals(_homeTextView.getText())||"必填".equals(_homeTextView.getText())||TextUtils.isEmpty(_homeTextView.getText())){
   	    	info = "请填写居住地";
   	    }
   	     return info;
    }
    /**
     * Ten fields; the nickname is not counted, so it never affects the percentage.
     */
    private void setTextViewList(){
    	textViews.add(_signatureTextView);
    	textViews.add(_sexTextView);
    	textViews.add(_ageTextView);
    	textViews.add(_constellationTextView);
    	textViews.add(_loveTextView);
    	textViews.add(_birthTextView);
    	textViews.add(_homeTextView);
    	textViews.add(_cityTextView);
    	textViews.add(_jobTextView);
    	textViews.add(_hoborTextView);
    }
    
    /**
     * Counts fields whose text is neither empty nor a placeholder, then formats the missing share
     * with no decimals: 7 of 10 filled gives (1 - 0.7) * 100 = 30 and shows "30%"; all filled
     * gives 0 and hides the banner.
     */
    private void loadInfopercent(){
    	int num = 0;
    	if(textViews!=null && textViews.size()>0){
    		for(int i=0; i<textViews.size(); i++){
    			TextView _view = textViews.get(i);
    			String text = _view.getText().toString();
    			if(!TextUtils.isEmpty(text) && !"必填".equals(text) && !"保密".equals(text) && !"请选择".equals(text)){
    				num = num + 1;
    			}
    		}
    	}
    	NumberFormat nt = NumberFormat.getInstance();
    	nt.setMaximumFractionDigits(0);
    	String percent = nt.format((1-(float)num/(float)textViews.size())*100);
    	if(Integer.parseInt(percent)>0){
    		tv_userpercent.setText("个人资料还有"+percent+"%未完善");
    		rl_userpercent.setVisibility(View.VISIBLE);
    	}else{
    		rl_userpercent.setVisibility(View.GONE);
    	}
	}
    
    /**
     * Opens the date picker at the stored birthday and writes the picked date into the age view;
     * it does not refresh the completion banner.
     */
    OnClickListener DataClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					Copyof_MWTUserInfoEditActivity.this,
					SystemUtils.dataToString(userInfoData.birthday));
			dateTimePicKDialog.dateTimePicKDialog(_ageTextView);
		}
	};
}
