/*
 * Shows the detail page for one image: a header view with the image, its comments and a
 * like/share/download bar, above a staggered grid of related images. onAttach creates the grid
 * adapter, onCreate reads the arguments and resolves or builds the asset, and onCreateView wires
 * the header and grid. refresh() fills the header from an image-detail search request. For
 * imageType 1 it then fills the grid through a similarity search. For imageType 2 it looks up the
 * uploader and lists that user's other uploads. Comments typed into the bottom field are posted on
 * Enter and added to the header locally on success, and a reply broadcast switches the field to
 * reply mode through the shared replyUserid.
 */
package com.galnerex.weitu.app.ui.asset;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.model.MWTUser;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserUploadData;
import com.galnerex.weitu.app.protocol.UserUploadResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.protocol.service.MWTCommentService;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.found.ImagePagerActivity;
import com.galnerex.weitu.app.ui.qjSearch.QJAPiSearchManager;
import com.galnerex.weitu.app.ui.qjSearch.QJApiClientParam;
import com.galnerex.weitu.app.utils.ErrorPageManager;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

/**
 * Also acts as the grid's item-click listener, so taps on related images are routed to onItemClick
 * below.
 */
public class MWTAssetFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Bundle keys read back in onCreate; the asset, type and user keys are also reused as Intent
	 * extra names when onItemClick opens another detail page.
	 */
	private static final String ARG_ASSETID = "ARG_ASSETID";
	private static final String ARG_PARAM_TYPE = "ARG_PARAM_TYPE";
	private static final String ARG_USER_ID="ARG_USER_ID";
	private static final String ARG_USER_NAME="ARG_USER_NAME";
	private String _assetID;
	private long mUserId;
	private String mUserName;
	private RefreshCommentBroadCast refreshCommentBroadCast;
	private ReplyCommentCast replyCommentCast;
	private PreImeEditText tv_common;
	private PreImeEditText mPreImeEditText;
	/**
	 * Broadcast action that makes RefreshCommentBroadCast re-run refreshHeader, reloading the
	 * header and its comments.
	 */
	public final static String RECOMMENTCAST="com.galnerex.weitu.app.ui.asset.RECOMMENTCAST";
	public static final  String IMAGEINFO="IMAGEINFO";

	private RelativeLayout rl_info_like;
	private RelativeLayout rl_info_present;
	private ImageView iv_info_like;
	/**
	 * When true, onCreate skips the initial refresh, the header gets source type 0, and grid taps
	 * open the image pager instead of a new detail page.
	 */
	public static final String ISSLIDE="ISSLIDE";
	private CircleCommentContentData mContentData;
    private int source;
	private MWTCommentService commentService;
	public static final String RESULT="RESULT";
	private String mSearchKey;
	public static final String IMAGEURL="IMAGEURL";
	public static final String SEARCHKEY="searchKey";
    private String imageUrl;
	public static final String ImageTag="IMAGETAG";
	private String imagetag;
	private ImageView iv_qjimgdown;
	/**
	 * Broadcast action handled by ReplyCommentCast; its REPLYUSERID int extra selects the reply
	 * target, and 0 means a plain comment.
	 */
	public final static String REPLYCOMMENTCAStT="com.galnerex.weitu.app.ui.asset.ReplyCommentCast";
	public static final String REPLYUSERID="REPLYUSERID";
	public static final String REPLYUSERNAME="REPLYUSERNAME";

	/**
	 * The default of 1 is overwritten in onCreate by getInt, which returns 0 when the key is
	 * missing, so factories without a type leave it at 0 and neither grid branch of
	 * refreshGrideView nor the similarity search runs.
	 */
	private int imageType=1;

	public MWTAssetHeaderView _headerView;
	private StaggeredGridView _gridView;

	private com.galnerex.weitu.app.ui.common.MWTListAssetsAdapter _gridViewAdapter;
	private MWTAsset _asset;
	private MWTAsset _assetHeader;

	/**
	 * Static, so one value is shared by every instance of this fragment; onResume sets it from
	 * whether the current asset already has its related list.
	 */
	private static  boolean needToRefresh = true;

	private ErrorPageManager mErrorPageManager;

	 /**
	  * Full factory used for slide pages; the source goes under the literal "ACTIVITYSOURCE" key,
	  * and the image URL goes under "IMAGEURL", the same string as the IMAGEURL constant read in
	  * onCreate.
	  */
	 public static  MWTAssetFragment newInstance(int source,String assetID, int imageType,long userId,String userName,CircleCommentContentData contentData,String imageUrl,boolean isSlide,String searchKey,String imagetag){
		  MWTAssetFragment fragment=new MWTAssetFragment();
		  Bundle args=new Bundle();
		  args.putString(ARG_ASSETID, assetID);
		  args.putInt(ARG_PARAM_TYPE,imageType);
		  args.putLong(ARG_USER_ID,userId);
		  args.putString(ARG_USER_NAME, userName);
		  args.putSerializable(IMAGEINFO, contentData);
		  args.putBoolean(ISSLIDE,isSlide);
		  args.putInt("ACTIVITYSOURCE",source);
		  args.putString("IMAGEURL",imageUrl);
		  args.putString(SEARCHKEY,searchKey);
		  args.putString(ImageTag,imagetag);
		  fragment.setArguments(args);
		 return fragment;
	 }

	/**
	 *
	 * @param assetID 图片id
	 * @param imageType 图片类型
	 * @param userId 用户id
	 * @param userName 用户名字
	 * @param contentData 图片大小
	 */
	public static MWTAssetFragment newInstance(String assetID, int imageType,long userId,String userName,CircleCommentContentData contentData) {
		// isSlide is not stored, so it reads as false and onCreate starts loading at once; search
		// key and tag fall back to "" in onCreate.
		MWTAssetFragment fragment = new MWTAssetFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSETID, assetID);
		args.putInt(ARG_PARAM_TYPE, imageType);
		args.putLong(ARG_USER_ID, userId);
        args.putString(ARG_USER_NAME, userName);
		args.putSerializable(IMAGEINFO, contentData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * User id and name are left out, so mUserId reads as 0 and onItemClick passes the type through
	 * only when it is 2.
	 */
	public static MWTAssetFragment newInstance(String assetID, int imageType) {
		MWTAssetFragment fragment = new MWTAssetFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSETID, assetID);
		args.putInt(ARG_PARAM_TYPE, imageType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With no type stored, imageType becomes 0 in onCreate, so only the header request does
	 * anything on refresh.
	 */
	public static MWTAssetFragment newInstance(String assetID) {
		MWTAssetFragment fragment = new MWTAssetFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSETID, assetID);
		fragment.setArguments(args);
		return fragment;
	}
	public MWTAssetFragment() {
		// Required empty public constructor
	}

	private boolean isSlide;
	private UmengShareUtils umengShareUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Init Umeng
		umengShareUtils=UmengShareUtils.getInstall(getActivity());
		// Everything in this block depends on arguments; mContext is also assigned here, and both
		// receiver registrations go through it.
		if (getArguments() != null) {
			_assetID = getArguments().getString(ARG_ASSETID);
			imageType = getArguments().getInt(ARG_PARAM_TYPE);
			mUserId=getArguments().getLong(ARG_USER_ID);
			mUserName=getArguments().getString(ARG_USER_NAME);
			mContentData= (CircleCommentContentData) getArguments().getSerializable(IMAGEINFO);
            imageUrl=getArguments().getString(IMAGEURL);//推荐图地址
			isSlide=getArguments().getBoolean(ISSLIDE);
			source=getArguments().getInt("ACTIVITYSOURCE");
		    // Defaults of "" mean a missing search key or tag yields an empty string rather than
		    // null.
		    mSearchKey=getArguments().getString(SEARCHKEY,"");
			imagetag=getArguments().getString(ImageTag,"");
			// Must be set before receiveBroadCast, which registers its receiver on mContext.
			mContext=getActivity();
			receiveBroadCast();
			MWTAssetManager am = MWTAssetManager.getInstance();
			// A cached asset is reused; otherwise a placeholder is built from the stored daily
			// image URL with a fixed 640x384 size, so the header has an image and aspect ratio
			// before the detail request returns.
			this._asset = am.getAssetByID(this._assetID);
			if (_asset == null) {
				_asset = new MWTAsset();
				_asset.setAssetID(this._assetID);
				MWTImageInfo imageInfo=new MWTImageInfo();
				SharedPreferences perances=getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
				String dailyImageUrl=perances.getString("dailyImageUrl", "");
				imageInfo.url=dailyImageUrl;
				imageInfo.width=640;
				imageInfo.height=384;
				_asset.setImageInfo(imageInfo);

			}

			// Slide pages defer loading; they are filled later through upData or an edit result in
			// onActivityResult.
			if (!this.isSlide)
				this.refresh();
		}
		// Registered outside the arguments check and unregistered in onDestroy, so the reply
		// receiver lives for the whole fragment, not just its view.
		regCommentCast();
	}

	/**
	 * 修改收藏状态
	 * @param isLike
	 */
	public void setlikeButton(boolean isLike) {
      if(isLike){
		  iv_like.setImageResource(R.drawable.ic_detail_fav);
     }else{
		  iv_like.setImageResource(R.drawable.ic_detail_unfav);
	  }
		this._headerView.setLikebtn(isLike);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view =  inflater.inflate(R.layout.fragment_asset, container, false);

		// The login receiver is registered per view and unregistered in onDestroyView, so the two
		// calls pair up on each view creation.
		recevieceBroast();
		_gridView = (StaggeredGridView)view.findViewById(R.id.GridView);
		_gridView.setOnItemClickListener(this);

		rl_parentlayout= (RelativeLayout)view.findViewById(R.id.rl_parentlayout);
		rl_parentlayout.setVisibility(View.GONE);
		rl_edit= (RelativeLayout)view.findViewById(R.id.rl_edit);
		rl_edit.setVisibility(View.GONE);
		iv_qjimgdown=(ImageView)view.findViewById(R.id.iv_qjimgdown);
		iv_qjimgdown.setImageResource(R.drawable.ic_donw);
		// Makes the grid fill its frame parent.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		_gridView.setLayoutParams(layoutParams);

		// The header is built in code and given this fragment, so it can call back into methods
		// such as setlikeButton and the comment refresh.
		_headerView =  new MWTAssetHeaderView(getActivity());
		//将fragment 传入进header中 用户去重新刷新评论列表
		_headerView.setFragment(this);

		_headerView.setmActivity(getActivity());
		_headerView.setmUserName(mUserName);
		_headerView.setImageType(this.imageType);
		_headerView.setUmengShareUtils(umengShareUtils);
		_headerView.setmContentData(mContentData);
		if (isSlide){
			_headerView.setSourceType(0);
		}

        // 设置图片关键字TAG
		_headerView.setimageTag(imagetag);
		 //设置数据传入列表
		_gridViewAdapter.setnull(false);
		// The header is added before the adapter, so list position 0 is the header; onItemClick
		// subtracts 1 for this in slide mode.
		_gridView.addHeaderView(_headerView);

		_gridView.setAdapter(_gridViewAdapter);

		mErrorPageManager=new ErrorPageManager(getActivity(),getActivity());
		FrameLayout fm_error= (FrameLayout)view.findViewById(R.id.error_fragment_asset);
		mErrorPageManager.setErrorView(fm_error);

		rl_info_like=(RelativeLayout)view.findViewById(R.id.rl_asinfo_like);
		rl_info_present=(RelativeLayout)view.findViewById(R.id.rl_asinfo_present);
		rl_info_share=(RelativeLayout)view.findViewById(R.id.rl_asinfo_share);
		iv_info_like=(ImageView)view.findViewById(R.id.iv_asinfo_like);
		rl_info_like.setOnClickListener(likeClick);
		rl_info_share.setOnClickListener(shareClick);
		rl_info_present.setVisibility(View.GONE);
		//评论功能
		tv_common= (com.galnerex.weitu.app.ui.common.PreImeEditText)view.findViewById(R.id.tv_common);

		// When no user is logged in or the user has no name, the field cannot take focus, so a tap
		// reaches preOnclick, which shows the login or username prompt instead of the keyboard.
		if(! MWTUserManager.getInstance().isLoaded() ||!MWTUserManager.getInstance().isUserName() ){
		tv_common.setFocusable(false);
			}
		tv_common.setOnKeyListener(EnteyKey);
		tv_common.setOnClickListener(preOnclick);
		tv_common.setOnFocusChangeListener(preOnFoucusChage);
		commentRL=(RelativeLayout)view.findViewById(R.id.commentRL);
		// Tapping this area triggers the header's download action, not commenting.
		commentRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_headerView.performDownload();
			}
		});
		// likeRL and giftRL reuse likeClick and shareClick, so the top and bottom bars each have a
		// like and a share button doing the same thing.
		likeRL=(RelativeLayout)view.findViewById(R.id.likeRL);
		likeRL.setOnClickListener(likeClick);
		iv_like=(ImageView)view.findViewById(R.id.iv_like);
		giftRL=(RelativeLayout)view.findViewById(R.id.giftRL);
		giftRL.setOnClickListener(shareClick);
		return view;
	}

	private ImageView iv_like;
	private RelativeLayout commentRL;
	private RelativeLayout likeRL;

	private RelativeLayout giftRL;
	private long imageId;
    private ReceiveBroadCast receiveBroadCast;
	private RelativeLayout rl_edit;
	private RelativeLayout rl_parentlayout;
	private List<HomeIndexData>  datas;
	private LinearLayout bottomRL;
	private HomeIndexResult homeIndexResult;
	private ViewPager viewPager_Head;

    private MWTRestManager restManager;
	private RelativeLayout rl_info_share;
	/**
	 * Both listeners only delegate to the current _headerView, which holds the asset and does the
	 * actual share or like.
	 */
	View.OnClickListener shareClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
             _headerView.performShare();
		}
	};
	View.OnClickListener likeClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 _headerView.performLike();
		}
	};

	/**
	 * Builds one header per home-index entry; each pass reassigns _headerView and parses the
	 * entry's text2 into mContentData and Tag, so after the loop both hold the last entry's values
	 * until a page is selected.
	 */
	private void initViewPagerView(){//TODO 创建View加入ViewPager
	//TODO     有多少创建多少；
		datas = homeIndexResult.data;
		for(int i=0;i<datas.size();i++){
			_headerView=new MWTAssetHeaderView(getActivity());
			_headerView.setmActivity(getActivity());
			_headerView.setUmengShareUtils(umengShareUtils);
			strSplit( datas.get(i).text2);
			views.add(_headerView);
		}
		// A limit of 999 keeps every header page alive, so switching pages never recreates a view.
		viewPager_Head.setOffscreenPageLimit(999);
		//监听滚动，刷新页面
		viewPager_Head.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				//主题
				_headerView = (MWTAssetHeaderView)views.get(position);
				ExtendableListView.LayoutParams params=new ExtendableListView.LayoutParams(ExtendableListView.LayoutParams.MATCH_PARENT,_headerView.getContentHeight());

				viewPager_Head.setLayoutParams(params);
				strSplit(datas.get(position).text2);
                //相关图
				_assetHeader = new MWTAsset();
				// Related assets are queried with imageId; the first result is this page's full
				// detail.
				_assetHeader.queryRelatedAssets(getActivity(),imageId,1,  new MWTCallback() {

					@Override
					public void success() {
						try {
							if (_assetHeader == null)
								return;
							if (_assetHeader.getRelatedAssets() != null){
								// get(0) on an empty list throws, which the catch below turns into
								// the visible error page.
								MWTAsset asset = _assetHeader.getRelatedAssets().get(0);
								asset.setImageType(1);
								_headerView.setAsset(asset);
								if (imageType == 1) {
									String tag = asset.getTag();
									// For type 1 the tag falls back to the original picture field;
									// the similarity search runs only if that original picture
									// value is non-empty.
									if (TextUtils.isEmpty(tag))
										tag = asset.get_oriPic();
									if (!TextUtils.isEmpty(asset.get_oriPic()))
										refreshImageRelation(tag);
								}
							}
						}catch (Exception e){
							mErrorPageManager.showVisibility();
							e.printStackTrace();
						}
					}
					@Override
					public void failure(MWTError error) {

						// Failure only installs a retry handler on the error page; tapping it
						// calls refresh.
						mErrorPageManager.setErrorPageOnclikc(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								refresh();
							}
						});
					}
				});
			}
			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		//设置开始显示的条目
		viewPager_Head.setCurrentItem(setPager(),false);
	}
	/**
	 * Returns the index of the first entry whose imageUrl equals this fragment's imageUrl, else 0;
	 * for example a match at entry 2 makes the pager open on page 2.
	 */
	private int setPager(){//TODO 判断图片是哪一张
  for(int i=0;i<datas.size();i++){
	  if(datas.get(i).imageUrl.equals(imageUrl)){
		  return i;
	  }
  }
		return 0;
	}
	/**
	 * Expects a JSON object such as {"width":800,"height":600,"tag":"cat"}, giving an 800x600
	 * content size and Tag "cat"; optInt yields 0 for missing sizes, and empty or invalid text
	 * leaves mContentData and Tag unchanged.
	 */
	private void strSplit(String str){//TODO  取到字符串时截取宽度和高度
		if(!TextUtils.isEmpty(str)){
			try {
				JSONObject jsonObject=new JSONObject(str);
               int height=jsonObject.optInt("height");
               int width=jsonObject.optInt("width");
			 mContentData=new CircleCommentContentData( width,height);
				Tag=jsonObject.optString("tag");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


	}

	/**
	 * Last tag parsed by strSplit.
	 */
	private String Tag="";
	private List<View> views=new ArrayList<>();//头部View


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set to true while the related list has not arrived yet, so a later resume can tell the
		// page is incomplete.
		if(_asset.getRelatedAssets() == null)
			needToRefresh = true;
		else
			needToRefresh = false;
	}
	/**
	 * The id "NODATA" marks a page with nothing to load. Header and grid requests are both
	 * asynchronous, so either may finish first.
	 */
	private void refresh() {
		if (_assetID.equals("NODATA")) {
			return;
		} else {
			refreshHeader();
			refreshGrideView();
		}
	}
	/**
	 * Needs mContentData to be non-null here, either freshly built by strSplit from text2 or taken
	 * from the IMAGEINFO argument, because the URL is written into it.
	 */
	public void upData(HomeIndexData data){

		  strSplit(data.text2);
		  String imageUrl=data.imageUrl;
		  mContentData.url=imageUrl;
		// 传入图片数据，刷新图片数据
		  _headerView.setmContentData(mContentData);
		  //刷新图片详情
   		  refresh();
	}

	private Context mContext;
	public void addComment(final String commentStr){
		// Rapid repeat submissions are dropped by the double-click check. _assetID must parse as a
		// long, or Long.parseLong throws before any request is sent.
		if( ! SystemUtils.isFastDoubleClick() ){
			CircleManager circleManager = CircleManager.getInstall(mContext);
			circleManager.getImageComment(Long.parseLong(_assetID), imageType, commentStr, new OnAsyncHttpResultListener() {
				@Override
				public void onSuccess(String json) {
					Gson gson=new Gson();
					try {
						// A null parse result makes data.success throw NullPointerException, which
						// the catch turns into the failure toast.
						final SmsCodeData data=gson.fromJson(json,SmsCodeData.class);
						if (data.success) {
							refreshCommentContent(commentStr);
						}else{
							if (!TextUtils.isEmpty(data.msg)){
								// The server's message is shown for 2000 ms; a failed post with no
								// message shows nothing.
								SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);
							}

						}
					}catch (NullPointerException e){
						e.printStackTrace();
						Toast.makeText(getActivity(),"评论失败！",Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(int code, String msg) {
					Toast.makeText(getActivity(),"评论失败！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCache(int code, String msg) {

				}
			});
		}
	}
    //评论发表成功后把新评论加入头部评论列表
	private void refreshCommentContent(String commentStr){
		// Builds the comment locally from the current user, so it appears in the header without
		// reloading the comment list.
		ImageDetailCommentData commentData=new ImageDetailCommentData();
		commentData.comment = commentStr;
		UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		commentData.nickname = userInfoData.nickName;
		commentData.avatar = userInfoData.avatar;
		commentData.userId = String.valueOf(userInfoData.id);
		commentData.type = userInfoData.type;
        // The reply name is attached only while a reply target is set.
        if(replyUserid!=0){
			commentData.replyNickname=replyUserName;
		}
		_headerView.refreshCommentData(commentData);

	}
	private void addreplyComment(final String commentStr){
		CircleManager circleManager = CircleManager.getInstall(mContext);
		// Same flow as addComment but sends replyUserid as the target; unlike addComment, no
		// double-click check runs here.
		circleManager.getImagereplyComment(Long.parseLong(_assetID), imageType, commentStr,replyUserid, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				Gson gson=new Gson();
				try {
					SmsCodeData data=gson.fromJson(json,SmsCodeData.class);
					if (data.success) {
						refreshCommentContent(commentStr);

					}else{
						if (!TextUtils.isEmpty(data.msg)){
							SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);
						}
					}
				}catch (NullPointerException e){
					e.printStackTrace();
					Toast.makeText(getActivity(),"评论失败！",Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int code, String msg) {
				Toast.makeText(getActivity(),"评论失败！",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCache(int code, String msg) {

			}
		});
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created in onAttach, which runs before onCreate and onCreateView, so both can use the
		// adapter.
		_gridViewAdapter = new com.galnerex.weitu.app.ui.common.MWTListAssetsAdapter(activity);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(isSlide){
			// Position 0 is the header; the grid's items start at 1.
			position = position - 1;
			// Builds parallel lists of scaled thumbnail URLs, web URLs and captions for every
			// related image; for example, a 1080-pixel display and a 540x800 image give scale 2.0
			// and a requested height of 1600.
			if(imageType== 1){
				ArrayList<String> imgList=new ArrayList<String>();
				ArrayList<String> webList=new ArrayList<String>();
				ArrayList<String> captionList=new ArrayList<String>();
				for(int i=0;i<assetall.size();i++){
					MWTAsset assetp = assetall.get(i);
					int width = assetp.getImageInfo().width;
					int height = assetp.getImageInfo().height;
					int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
					float scale = (float)disWidht / width;
					int disHeight = (int)(height * scale);
					imgList.add(ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assetp.getImageInfo().smallURL, disWidht, disHeight));
					webList.add(assetp.get_webURL());
					captionList.add(assetp.getCaption());
				}
				// Out-of-range positions, such as the header at -1 after the shift, do nothing.
				if (assetall == null || assetall.size() <= 0 || position < 0 || position >= assetall.size()){
				} else {
					MWTAsset asset = assetall.get(position);
					int width = asset.getImageInfo().width;
					int height = asset.getImageInfo().height;
					int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
					float scale = (float)disWidht / width;
					int disHeight = (int)(height * scale);
					String surl = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(asset.getImageInfo().smallURL,disWidht,disHeight);
					Intent intent=new Intent(mContext,ImagePagerActivity.class);
					intent.putExtra("image",surl);
					intent.putExtra("image_urls",imgList);
					intent.putExtra("captions",captionList);
					intent.putExtra("webs",webList);
					// The pager opens at index 0 of the list and gets the tapped image separately
					// under "image".
					intent.putExtra("image_index",0);
					mContext.startActivity(intent);
				}
	     	}else if(imageType== 2){
				ArrayList<String> imgList=new ArrayList<String>();
				ArrayList<String> webList=new ArrayList<String>();
				ArrayList<String> captionList=new ArrayList<String>();
				for(int i=0;i<assetall.size();i++){
					MWTAsset assetp = assetall.get(i);
					int width = assetp.getImageInfo().width;
					int height = assetp.getImageInfo().height;
					int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
					float scale = (float)disWidht / width;
					int disHeight = (int)(height * scale);
					imgList.add(ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(assetp.getImageInfo().smallURL, disWidht, disHeight));
					webList.add(assetp.get_webURL());
					captionList.add(assetp.getCaption());
				}
				if (assetall == null || assetall.size() <= 0 || position < 0 || position >= assetall.size()){
				} else {
					int pc = position;
					// A single-asset list always shows its only entry.
					if(assetall.size() == 1) pc = 0;
					MWTAsset asset = assetall.get(pc);
					int width = asset.getImageInfo().width;
					int height = asset.getImageInfo().height;
					int disWidht = SystemUtils.getDisplayWidth(mContext)[0];
					float scale = (float)disWidht / width;
					int disHeight = (int)(height * scale);
					String surl = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(asset.getImageInfo().smallURL,disWidht,disHeight);
					Intent intent=new Intent(mContext,ImagePagerActivity.class);
					intent.putExtra("image",surl);
					intent.putExtra("image_urls",imgList);
					intent.putExtra("captions",captionList);
					intent.putExtra("webs",webList);
					intent.putExtra("image_index",0);
					mContext.startActivity(intent);
				}
			}
		}else {

            MWTAsset asset = (MWTAsset) parent.getItemAtPosition(position);
			if (asset != null) {
				Intent intent=new Intent(getActivity(),MWTAssetActivity.class);
				if(asset.getImageInfo()!=null){
				   CircleCommentContentData mContentData=new CircleCommentContentData(asset.getImageInfo().width,asset.getImageInfo().height);
				  intent.putExtra(IMAGEINFO,mContentData);
				}
                // Type 2 or a known user passes the type and the user id, sent as an int; any
                // other page opens the next image as type 1.
                if(imageType==2 || mUserId>0){//从首页精选&&阅读点进来
					intent.putExtra(ARG_ASSETID, asset.getAssetID());
					intent.putExtra(ARG_PARAM_TYPE, imageType);
					intent.putExtra(ARG_USER_ID, (int)mUserId);
				}else {
					intent.putExtra(ARG_ASSETID, asset.getAssetID());
					intent.putExtra(ARG_PARAM_TYPE, 1);
				}
				intent.putExtra(IMAGEURL,asset.getImageInfo().smallURL);
				// The tapped asset's tag travels as the next page's search key.
				intent.putExtra(SEARCHKEY,asset.getTag());
				startActivity(intent);
				this.getActivity().overridePendingTransition(R.anim.enter_login,R.anim.exit_login);
			}
		}
	}

	/**
	 * Inflates a header from the view_asset_header layout as an alternative to the header built in
	 * code in onCreateView.
	 */
	private View createHeaderView() {
		ViewGroup container = (ViewGroup) getView();
		MWTAssetHeaderView headerView = (MWTAssetHeaderView) getActivity().getLayoutInflater().inflate(R.layout.view_asset_header, container, false);
		headerView.setmActivity(getActivity());
		return headerView;
	}

	/**
	 * Related images last loaded by newrefrush or searchSimilarAsset; each load replaces the whole
	 * list, and onItemClick indexes into it.
	 */
	private List<MWTAsset> assetall=new ArrayList<>();//相关图列表
	/**
	 * 刷新首部图片信息
	 */
	public void refreshHeader(){
		//根据Id获取图片详情
		Map<String,Object> params = QJApiClientParam.getqjApiClientParam().ImageDetail(_assetID);
		// The raw string result is parsed into _asset; the first related entry is taken as this
		// image's full detail, given this page's id and type, and pushed to the header.
		QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.ImageDetail, params, new NetRequestParams.OnResultListener() {

			@Override
			public synchronized void onGetResult(Object result, int iError) {
				_asset.getQJSearchToAppImageINfo((String) result);
				if (_gridViewAdapter != null){
					try {
						if (_asset == null)
							return;
						if (_asset.getRelatedAssets() != null){
							MWTAsset asset = _asset.getRelatedAssets().get(0);
							asset.setAssetID(_assetID);
							asset.setImageType(imageType);

							 _headerView.setAsset(asset);
							// Only type 1 fills the grid from here; type 2 fills it through
							// refreshGrideView.
							if (imageType == 1) {
								String tag = asset.getTag();
								if (TextUtils.isEmpty(tag))
									tag = asset.get_oriPic();
								refreshImageRelation(tag);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 刷新列表
	 */
	private void refreshGrideView() {
		// Type 2 first looks up the image's uploader and then lists that user's uploads; on
		// failure it still lists uploads with the current mUserId. Type 1 does nothing here
		// because refreshHeader starts its similarity search.
		if(imageType==2){
			 ActivityService.getInstall(mContext).getActivityImageDetail(Long.parseLong(_assetID),new OnAsyncResultListener<ImageInfoDetailResult>() {
				@Override
				public void onSuccess(final ImageInfoDetailResult reustlt) {

					if (reustlt != null){
						mUserId=reustlt.data.userId;
						newrefrush();
					}

				}

				@Override
				public void onFailure(int i, String s) {
					newrefrush();
				}

				@Override
				public void onCache(int i, ImageInfoDetailResult reustlt) {

				}
			});
		}else if(imageType==1){

		}

	}

	private void newrefrush(){
		// Requests page 1 with 50 entries of mUserId's uploads.
		CircleManager.getInstall(mContext).getUserUploadList(mUserId,1,50,new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				Gson gson=new Gson();

				try {
					UserUploadResult userUploadResult=gson.fromJson(json,UserUploadResult.class);
					if(userUploadResult!=null){

						ArrayList<UserUploadData> userUploadList=userUploadResult.data.list;
						List<MWTAsset>  mwtAssets=new ArrayList<MWTAsset>();
						for(int i=0;i<userUploadList.size();i++){
							UserUploadData userUploadData=userUploadList.get(i);
							MWTAsset asset=new MWTAsset();
							MWTImageInfo mwtImageInfo=new MWTImageInfo();
							mwtImageInfo.smallURL=userUploadData.url;
							mwtImageInfo.width=userUploadData.width;
							mwtImageInfo.height=userUploadData.height;
							asset.setImageInfo(mwtImageInfo);
							// The current image is left out by comparing ids as strings; for
							// example, with _assetID "42" and uploads 41, 42 and 43, the grid gets
							// 41 and 43.
							if(!_assetID.equals(String.valueOf(userUploadData.id)))
							{
								asset.setAssetID(String.valueOf(userUploadData.id));
								mwtAssets.add(asset);
							}
						}

						assetall=mwtAssets;
						// The same list goes to the header, the adapter and assetall, so clicks
						// and the header see what the grid shows.
						_headerView.setAssets(mwtAssets);
						_gridViewAdapter.setAssets(mwtAssets);

					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, String s) {

			}

			@Override
			public void onCache(int i, String s) {

			}
		});
	}

	private void refreshImageRelation(String keyword){
		searchSimilarAsset(keyword);
	}

	private void searchSimilarAsset(String tag){
		// The query is keyed by _assetID with 50 results per page, page 1.
		Map<String,Object> params = QJApiClientParam.getqjApiClientParam().SimilarSearch(_assetID,"50","1");
		QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.SimilarSearch, params, new NetRequestParams.OnResultListener() {

			@Override
			public synchronized void onGetResult(Object result, int iError) {
				// 设置适配器
				SVProgressHUD.dismiss(mContext);
				List<MWTAsset> assets = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) result);
				// A null or empty result leaves the previous grid contents in place.
				if (assets == null || assets.size() <= 0 || _gridViewAdapter == null)
					return;

				for(int i=0;i<assets.size();i++){
					// Drops entries whose id equals the current image.
					if(_assetID.equals(assets.get(i).getAssetID())){
						assets.remove(i);
					}
				}

				assetall=assets;
				_headerView.setAssets(assets);
				_gridViewAdapter.setAssets(assets);

			}
		});
	}

	private void recevieceBroast(){
		receiveBroadCast=new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		// Listens for the login-success action so ReceiveBroadCast can load the user's info.
		filter.addAction("com.galnerex.weitu.LoginSuccess");
		getActivity().registerReceiver(receiveBroadCast, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden only when mPreImeEditText has been set.
		if (mPreImeEditText != null)
			SystemUtils.hideKeyboard(getActivity(),mPreImeEditText);
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		if (umengShareUtils != null) {
			// Share results are forwarded first so the share utility can finish its flow; an edit
			// result then reloads the page.
			umengShareUtils.onShareActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == MWTAssetActivity.START_EDIT){
			this.refresh();
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (umengShareUtils != null)
			umengShareUtils.cleanListener();

		// Pairs with the registration in onCreateView; the comment receivers stay registered until
		// onDestroy.
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate on the hosting activity, so they are
		// unregistered through it here.
		if (refreshCommentBroadCast != null) {
			getActivity().unregisterReceiver(refreshCommentBroadCast);
		}
		if(replyCommentCast !=null){
			getActivity().unregisterReceiver(replyCommentCast);
		}
	}

	public void setmSearchKey(String mSearchKey) {
		this.mSearchKey = mSearchKey;
	}
    //评论刷新广播
	private void receiveBroadCast() {
		// Registers on mContext, so onCreate must assign mContext before calling this.
		refreshCommentBroadCast = new RefreshCommentBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECOMMENTCAST);
		mContext.registerReceiver(refreshCommentBroadCast, intentFilter);
	}

	class ReplyCommentCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
             // A missing extra reads as 0, which puts the field back in plain-comment mode with
             // the default hint.
             replyUserid=intent.getIntExtra(REPLYUSERID,0);
			 replyUserName=intent.getStringExtra(REPLYUSERNAME);
			if(replyUserid==0){
				replyUserid=0;
				tv_common.setHint("对此图片发点评论...");
			}else{
				tv_common.setHint("回复"+replyUserName+":");
			}
			// Only a logged-in user with a name gets the keyboard; otherwise the login prompt or
			// username dialog is shown instead.
			if( !MWTUserManager.getInstance().isLoaded() ){
				TiplandingDialogUtil.loadMessage(getActivity(),getResources().getString(R.string.loaded_is_comment));
			}else{
				if(!MWTUserManager.getInstance().isUserName()){
					TiplandingDialogUtil.CheckUserName(getActivity());
				}else{

					SystemUtils.showKey(tv_common);

				}
			}
		}
	}
	private void regCommentCast(){
		// Registered once in onCreate and removed in onDestroy.
		replyCommentCast  = new ReplyCommentCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REPLYCOMMENTCAStT);
		mContext.registerReceiver(replyCommentCast, filter);
	}




    public class  RefreshCommentBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		  // Reloads the header, which includes its comment list.
		  refreshHeader();
		}
	}

	View.OnClickListener preOnclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping an empty field clears any reply target, so an abandoned reply turns back
			// into a plain comment.
			if(TextUtils.isEmpty(tv_common.getText().toString())){
				replyUserid=0;
				tv_common.setHint("写评论...");
			}
			if( !MWTUserManager.getInstance().isLoaded() ){
				TiplandingDialogUtil.loadMessage(getActivity(),getResources().getString(R.string.loaded_is_comment));
			}else{
				if(!MWTUserManager.getInstance().isUserName()){
					TiplandingDialogUtil.CheckUserName(getActivity());
				}else{
					SystemUtils.showKey(tv_common);


				}
			}
		}
	};


	View.OnFocusChangeListener preOnFoucusChage =new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	View.OnKeyListener EnteyKey =new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//评论内容监听回车
			if (event.getAction() != KeyEvent.ACTION_DOWN) return keyCode == KeyEvent.KEYCODE_ENTER;
			boolean result=false;
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String content=tv_common.getText().toString();
				// Blank or whitespace-only text is rejected, and text of 200 characters or more is
				// refused, so 199 is the longest accepted comment.
				if (!content.trim().isEmpty()){
					if (content.length()>=200){
						Toast.makeText(mContext,"您的评论内容过长",Toast.LENGTH_SHORT).show();
					}else{
						//增加评论，回复评论
						if (replyUserid!=0){
							addreplyComment(content);
						}else{
							addComment(content);
						}
						// The field is cleared and the keyboard hidden right away, before the
						// server replies; a failed post loses the typed text.
						tv_common.setText("");
						SystemUtils.hideKeyboard(getActivity(),tv_common);
					}
				}else{
					Toast.makeText(mContext,"评论不能为空，请输入内容",Toast.LENGTH_SHORT).show();
				}

				// Returns true only for Enter, so all other keys reach the field normally.
				result = true;
			}
			return result;
		}
	};

	/**
	 * Reply target; 0 means a plain comment. It stays set after sending until a new reply
	 * broadcast arrives or the field is tapped while empty.
	 */
	private int replyUserid;
	private String replyUserName="";
	private boolean isFromBroadCast=false;

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// After a login broadcast, user info is fetched only when no current user object
			// exists yet; both callbacks ignore the outcome.
			MWTUser user = MWTUserManager.getInstance().getCurrentUser();
			if (user == null) {
				MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback() {
					@Override
					public void success() {
					}

					@Override
					public void failure(MWTError error) {

					}
				});
			}

		}
	}
}
