/*
 * Works out where each block of a scrolling home page sits and how big it is, then builds and
 * fills the views for those blocks. The page has a carousel, home sections in five styles, a title
 * bar and a two-column staggered area of photographer cards. The constructor sizes the poster and
 * carousel, creates the carousel image views, then calls measure(). measure() fills listLayout,
 * the title and background layouts and the total height, which callers read through getCount,
 * getLayoutAtIndex and getHeight. The getXxxView methods inflate views and the updateData
 * overloads bind data and click handlers. Clicks open activities, run performSearch (whose results
 * go to onSearchListener) and log to DerangedListView.mStatisticsManger. getLubView must run
 * before updateHomeLbtData, because the latter drives the pager that getLubView stores.
 */
package com.galnerex.weitu.app.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.HomeStaggeredData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.home.HomeFourViewPagerAdapter;
import com.galnerex.weitu.app.ui.home.NewHomeFivePictureAdapter;
import com.galnerex.weitu.app.ui.home.NewHomeOnePictureAdapter;
import com.galnerex.weitu.app.ui.home.NewHomeTwoPictureAdapter;
import com.galnerex.weitu.app.ui.home.WrapContentHeightViewPager;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.search.SearchOnBack;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.galnerex.weitu.app.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lcsky.SVProgressHUD;

/**
 * 自定义不规则控件入口
 *
 */
public class DerangedAdapter {

	 /**
	  * Receives results from performSearch; while it is null, a successful search only closes the
	  * progress HUD.
	  */
	 private OnSearchListener onSearchListener;
	/**
	 * One layout per row, in order: the carousel, then home rows from index 1, then staggered
	 * items, then photographer cards. Row indexes used by callers follow this order.
	 */
	private List<DerangeViewLayout> listLayout = new ArrayList<DerangeViewLayout>();
	/**
	 * Layout of the 38dp title bar placed between the home rows and the staggered columns;
	 * measure() sets it only when homedatalist is non-null.
	 */
	private DerangeViewLayout derTitleLayaout;
	/**
	 * Spans from the title bar's top down to the bottom of the taller column; it is set in the
	 * same branch as the title layout.
	 */
	private DerangeViewLayout derBackgroudLayaout;
	/**
	 * Entry 0 is treated as the carousel by getlbtDot, so measure() lays out home rows from index
	 * 1.
	 */
	private ArrayList<HomeIndexResult> homedatalist;
	private ArrayList<HomeStaggeredData> staggeredataList;
	private Context mContext;
	private int mWidthFigure;// 轮播图(大)的宽度
	private int mHidthFigure;// 轮播图(大)的高度
	private ArrayList<HomeIndexData> mCarouselFigures;
	/**
	 * These spacing values are in dp and go through SystemUtils.dip2px wherever they are used: 38
	 * for a section title, 6 between home rows, 8 for a section footer, 4 for staggered margins.
	 */
	private  int cellTitleHeight=38;
	private  int homedataHeight=6;
	private  int cellFooterHeight=8;
	private  int staggereHeight=4;

	private ImagePagerAdapter imagePagerAdapter;
	private MWTAutoSlidingPagerView autoSlidingPagerView;
	private int mposterWidth;
	private int mposterHight;
	
	/**
	 * Bottom y of the whole content, the larger of the two column ends, set at the end of
	 * measure(); it stays 0 when homedatalist is null.
	 */
	private int height=0;
	//摄影师的数据
	private ArrayList<CircleListData> circleListDatas;
	//所有控件的类型
	private  List<Integer> styles=new ArrayList<Integer>();
	
	//摄影师标题
	private int staggerTitleIndex=0;
	
	//摄影师布局的间距
	private  int cellPhoto=8;
	/**
	 * Vertical gap in dp between photographer cards in a column, while cellPhoto above is their
	 * side margin and also sets the column width in staggereItemWidth.
	 */
	private  int photoHeight=12;
	
	 //轮播图
	 private List<ImageView> imageViews;
	 /**
	  * Image URLs appended by updateHomeLbtData; ImagePagerAdapter.setImage pairs entry i with
	  * imageViews entry i.
	  */
	 private ArrayList<String> mImageIdList=new ArrayList<String>();
	 private List<String> mCaptions =new ArrayList<String>();
	 /**
	  * One rotation per carousel item, holding the raw linkData as Url; the default carousel click
	  * handler reads it by position.
	  */
	 private ArrayList<MWTHomeRotation> homeRotations=new ArrayList<MWTHomeRotation>();
	/*
	 * @param mContext 上下文
	 * @param homedata 首页数据
	 * @param datas 瀑布流
	 * @param circleListData 摄影师的数据
	 */
	public DerangedAdapter(Context mContext,
			ArrayList<HomeIndexResult> homedata,
			ArrayList<HomeStaggeredData> datas,
			ArrayList<CircleListData> circleListData) {
		super();
		this.mContext = mContext;
		this.homedatalist = homedata;
		this.staggeredataList = datas;
		this.circleListDatas=circleListData;
		//初始化类型
		for (int i = 0; i < 5; i++) {
			// styles holds the values 0 to 4 at matching indexes, so styles.get(n) == style in the
			// binding code is a plain style-number test.
			styles.add(i);
		}
		//海报宽高
		this.posterWidthHight();
        //图片的宽高
		 this.mesureWidthHightFigure();
		 // Both size methods above must run before measure() below, because measure() reads
		 // mHidthFigure for the first layout's height.
		 getlbtDot(homedata);
		// 计算出每个布局的数据
		this.measure(); 
		
	}

	
	/**
	 * Uses entry 0 as the carousel and creates one full-size FIT_XY ImageView per carousel item;
	 * these views are reused by ImagePagerAdapter for every pager position.
	 */
	private void getlbtDot(ArrayList<HomeIndexResult> homeData){
        try{
        	// A null or empty list throws here, and the catch returns early, so no carousel views
        	// are made.
        	if(homeData.get(0)==null)return;
        }catch(Exception e){
        	return;
        }
        // The test is reversed: it passes when the entry's name is a substring of "lbt", for
        // example exactly "lbt". Otherwise mCarouselFigures stays null.
        if("lbt".contains(homeData.get(0).name)){
        	mCarouselFigures=homeData.get(0).data;
        }
        
        if(mCarouselFigures!=null){
        	imageViews = new ArrayList<ImageView>();
        	for (int i = 0; i < mCarouselFigures.size(); i++) {
    			ImageView imageView = new ImageView(mContext);
    			android.view.ViewGroup.LayoutParams viewPagerImageViewParams = new android.view.ViewGroup.LayoutParams(
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
    					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    			imageView.setLayoutParams(viewPagerImageViewParams);
    			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    			imageViews.add(imageView);
        	}
        }
	}
	
	/**
	 * Counts laid-out rows, not data items; performSearch also compares its position against this
	 * count.
	 */
	public int getCount() {
		return listLayout.size();
	}


	/*
	 * 获取不同区域的layout
	 */
	public DerangeViewLayout getLayoutAtIndex(int index) {
		// Returns null for any index outside listLayout instead of throwing.
		if (index >= 0 && index < getCount()) {
			return listLayout.get(index);
		}
		return null;
	}

	/**
	 * Walks down the page keeping a running y. The carousel goes first, each home row is stacked
	 * with a 6dp gap, then the title bar, then staggered and photographer items, each dropped into
	 * whichever column is currently shorter.
	 */
	private void measure(){
	 //轮播图的高度
		int homestarty=SystemUtils.dip2px(mContext, 40);
		int maxwidth=SystemUtils.getDisplayWidth(mContext)[0];
		int lbtheight=mHidthFigure;
		DerangeViewLayout lbtLayaout = new DerangeViewLayout(lbtheight,maxwidth,homestarty,0);
		listLayout.add(lbtLayaout);
		// The next row starts 3dp below the carousel.
		int init_y=homestarty+lbtheight+SystemUtils.dip2px(mContext, 3);
		//首页数据
		if(homedatalist!=null){
			// Starts at 1 because entry 0 is the carousel already laid out above.
			for (int i = 1; i < homedatalist.size(); i++) {
				HomeIndexResult result=homedatalist.get(i);
				int item_hight=0;
				// A style outside 0 to 4 keeps item_hight at 0. Its row still gets a layout and a
				// 6dp gap, which matches the empty item_null view from getHomeView.
				switch (result.style) {
				case 0:
					item_hight=this.posterHight();
					break;
				case 1:
					// Styles 1 to 4 add a 38dp title and an 8dp footer (46dp) to the picture area;
					// the poster (style 0) has no title or footer.
					item_hight=this.FiveWidthHight();
					item_hight=item_hight+SystemUtils.dip2px(mContext, cellTitleHeight+cellFooterHeight);
					break;
				case 2:
					item_hight=this.OneWidthHight();
					item_hight=item_hight+SystemUtils.dip2px(mContext, cellTitleHeight+cellFooterHeight);
					break;
				case 3:
					item_hight=this.TwoWidthHight();
					item_hight=item_hight+SystemUtils.dip2px(mContext, cellTitleHeight+cellFooterHeight);
					break;
				case 4:
					item_hight=this.viewPagerHight();
					item_hight=item_hight+SystemUtils.dip2px(mContext, cellTitleHeight+cellFooterHeight);
					break;
				}	
				DerangeViewLayout itemLayaout = new DerangeViewLayout(item_hight,maxwidth,init_y,0);
				listLayout.add(itemLayaout);
				// Each row adds its height plus 6dp. The loop leaves one trailing gap, which the
				// next step takes back so the title sits right under the last row.
				init_y=init_y+item_hight+SystemUtils.dip2px(mContext, homedataHeight);
			}
			init_y=init_y-SystemUtils.dip2px(mContext, homedataHeight);
			
			//瀑布流的头部标题
			derTitleLayaout = new DerangeViewLayout(SystemUtils.dip2px(mContext, cellTitleHeight),maxwidth,init_y,0);
			init_y=init_y+derTitleLayaout.height;
			
			//瀑布流的布局
			int leftY=init_y;
			int rightY=init_y;
			if(staggeredataList!=null){
				for(int i=0;i<staggeredataList.size();i++){
					HomeStaggeredData homeStaggeredData=staggeredataList.get(i);
					int dataheight=homeStaggeredData.height;
					int datawidhth=homeStaggeredData.width;
					
					// Every staggered item gets the same column width whatever the data width;
					// only the height follows the image's aspect ratio.
					int stagWidhth=staggereItemWidth(datawidhth);
					int stagheight=staggereItemHeight(datawidhth, dataheight);
					
					DerangeViewLayout itemLayaout =new DerangeViewLayout(stagheight,stagWidhth,0,0);
					// The item goes to the shorter column, or to the left one on a tie. For
					// example, with left at 900 and right at 850, the next item goes right.
					if(leftY<=rightY){
						itemLayaout.x=SystemUtils.dip2px(mContext, staggereHeight);
						itemLayaout.y=leftY;
						leftY=leftY+stagheight+SystemUtils.dip2px(mContext, staggereHeight);
					}else{
						// The right column starts one item width plus two 4dp margins from the
						// left.
						itemLayaout.x=stagWidhth+SystemUtils.dip2px(mContext, staggereHeight*2);
						itemLayaout.y=rightY;
						rightY=rightY+stagheight+SystemUtils.dip2px(mContext, staggereHeight);
					}
					listLayout.add(itemLayaout);
				}
			}
			//摄影师布局
			if(circleListDatas!=null){
				// A single inflated card is reused to measure every photographer entry; it is
				// rebound for each entry before measuring.
				View photograpView=this.getPhotographerView();
				
				for(int i=0;i<circleListDatas.size();i++){
					CircleListData circleData=circleListDatas.get(i);
					// Each photographer entry must have at least one content item here, since item
					// 0 is read for the image size without a check.
					int dataheight=circleData.circleCommentContentDatas.get(0).height;
					int datawidhth=circleData.circleCommentContentDatas.get(0).width;
					int stagWidhth=staggereItemWidth(datawidhth);
					// Binds only the description text and sets the holder tag, so the measured
					// height reflects whether the text is shown.
					this.measureUpdateData(i, photograpView);
					photograpView.measure(stagWidhth, -2);

                    TextView textView=(TextView) photograpView.findViewById(R.id.photographerDeprict);
                    textView.measure(stagWidhth, -2);
					int  tvhm=textView.getMeasuredHeight();
					int  tvhW=textView.getMeasuredWidth();
					int  h=photograpView.getMeasuredHeight();
					// When the description's measured width is wider than the column less 4dp, its
					// measured height is added to the card's extra height once more.
					if(tvhW>stagWidhth-SystemUtils.dip2px(mContext, 4))h=h+tvhm;
					
					int stagheight=staggereItemHeight(datawidhth, dataheight);
					
					// On a first pass (isFirstMeasure 0) the full measured card height is added to
					// the image height. Later, the image height is subtracted first, and added
					// back if the result is not positive. The flag is set to 1 after this loop
					// when there is at least one entry.
					if(DerangedListView.isFirstMeasure!=0){
						    h=h-stagheight;
							if(h<=0)h=h+stagheight;
						}
					stagheight=stagheight+h;
					
					// The tag is always set here, because measureUpdateData above creates the
					// holder when circleListDatas is non-null.
					PhotographerHolder holder = (PhotographerHolder) photograpView.getTag();
					//清除垃圾
					holder.photographerImage.setImageBitmap(null);
					holder.photoAvatar.setImageBitmap(null);
					DerangeViewLayout itemLayaout =new DerangeViewLayout(stagheight,stagWidhth,0,0);
					if(leftY<=rightY){
						// Photographer cards use an 8dp side margin and a 12dp vertical gap,
						// unlike the 4dp used for staggered items.
						itemLayaout.x=SystemUtils.dip2px(mContext, cellPhoto);
						itemLayaout.y=leftY;
						leftY=leftY+stagheight+SystemUtils.dip2px(mContext, photoHeight);
					}else{
						itemLayaout.x=stagWidhth+SystemUtils.dip2px(mContext, cellPhoto*2);
						itemLayaout.y=rightY;
						rightY=rightY+stagheight+SystemUtils.dip2px(mContext, photoHeight);
					}
					listLayout.add(itemLayaout);
					
				 }
                 
				//配置
				if(circleListDatas.size()>0)DerangedListView.isFirstMeasure=1;
				 
			  }
			
			//最后一个 底部
			if(leftY<=rightY)leftY=rightY;
			// The taller column's bottom becomes the content height. The background then covers
			// from the title bar's top to that bottom, at full screen width.
			height=leftY;
			//背景图
			derBackgroudLayaout=new DerangeViewLayout(height-derTitleLayaout.y, SystemUtils.getDisplayWidth(mContext)[0], derTitleLayaout.y, 0);
		}
		
	}
	
	//宽五模式高度
	private int FiveWidthHight(){
		// Integer division runs first: on a screen 1080 px wide, 1080 / 5 * 2 = 432 px.
		return SystemUtils.getDisplayWidth(mContext)[0] / 5 * 2;
	}
	
	private int OneWidthHight(){
		// 1080 / 11 = 98, times 4 = 392 px on a 1080 px screen.
		return SystemUtils.getDisplayWidth(mContext)[0] / 11 * 4;
	}
	
	private int TwoWidthHight(){
		// Two rows of one fifth plus one 150th of the width, plus a 3dp gap. At 1080 px that is
		// (216 + 7) * 2 = 446 px plus the gap.
		return (SystemUtils.getDisplayWidth(mContext)[0] / 5 + SystemUtils.getDisplayWidth(mContext)[0] / 150) * 2 + SystemUtils.dip2px(mContext, 3);
	}
	
	private int viewPagerHight(){
		// Index 1 of the display array is used as the vertical size: one third of it, so 640 px
		// when it is 1920.
		return SystemUtils.getDisplayWidth(mContext)[1] / 3;
	}
	
	private int posterHight(){
		// One seventh of index 1, so 274 px when it is 1920; posterWidthHight uses the same value
		// for the poster view.
		return SystemUtils .getDisplayWidth(mContext)[1] / 7;
	}
   
	//瀑布流宽
	private int staggereItemWidth(int width){
		// The argument is not used. The width is half of what is left after three 8dp margins: at
		// 1080 px with 8dp = 24 px, (1080 - 72) / 2 = 504.
		return (SystemUtils.getDisplayWidth(mContext)[0] - SystemUtils.dip2px(mContext,cellPhoto)*3)/2;
	}
	//瀑布流高
	private int staggereItemHeight(int width,int height){
		// Scales the data height by column width over data width. With a 504 px column, a 1000 x
		// 1500 image gives 1500 * 0.504 = 756. A non-positive height gives 0.
		int itemHeight=0;
		
		if(height>0){
			float ratio=(float)this.staggereItemWidth(width)/width;
			itemHeight=(int)(height*ratio);
		}
		return itemHeight;
	}
	
	/**
	 * Valid only after measure(); it is the y of the lowest column bottom.
	 */
	public int getHeight(){
	
		return height;
	}
	
	/**
	 * Inflates a footer layout and returns only its image view; the holder built here is not
	 * attached to the view.
	 */
	public ImageView getPblView(){
		View convertView= View.inflate(mContext, R.layout.foot_view_item, null);
		FootViewHolder holder = new FootViewHolder();
		holder.foot_imageview = (ImageView) convertView.findViewById(R.id.foot_imageview);
		holder.like_image = (ImageView) convertView.findViewById(R.id.like_image);
		holder.share_image = (ImageView) convertView.findViewById(R.id.share_image);
		return holder.foot_imageview;
	}
	
	class FootViewHolder{
		ImageView share_image;
		ImageView like_image;
		ImageView foot_imageview;
		boolean like;
	}
	
	/**
	 * Converts a list row index into an index into the staggered data by subtracting the home row
	 * count. With 5 home rows, row 7 maps to 2, and -1 is returned when that is past the end. With
	 * null homedatalist the index comes back unchanged.
	 */
	public int getStaggerIndex(int index){
		if(homedatalist!=null){
			index=index-homedatalist.size();
			if(staggeredataList==null||index>=staggeredataList.size()){
				index=-1;
			}
		}
		return index;
	}
	
	/**
	 * Same conversion as getStaggerIndex but checked against the photographer list. An index below
	 * the home row count yields a negative value rather than -1.
	 */
	public int getPhtoIndex(int index){
			if(homedatalist!=null){
			  	index=index-homedatalist.size();
				 if(circleListDatas==null||index>=circleListDatas.size())
					 index=-1;
		   }
		return index;
	}
	
	/*
	 * @param index row position
	 * @return home data, or photographer data for rows after it
	 */
	public Object getData(int index) {
		// Rows inside the home list return its HomeIndexResult. Later rows are shifted by its size
		// and looked up in the photographer list. Anything else, or a null homedatalist, gives
		// null.
		Object obj = null;
		if (homedatalist != null) {
			if(index>=0&&index<homedatalist.size()){
				obj=homedatalist.get(index);
			}else{
				index=index-homedatalist.size();
				if(circleListDatas!=null&&index<circleListDatas.size()){
					obj=circleListDatas.get(index);
				}
			}
		}
		return obj;
	}
	
	public void setOnSearchListener(OnSearchListener onSearchListener) {
			this.onSearchListener = onSearchListener;
	}
	
	/**
	 * Returns the list passed to the constructor itself, not a copy.
	 */
	public ArrayList<HomeStaggeredData> getStaggeredataList() {
		return staggeredataList;
	}
	
	/**
	 * The poster fills the screen width and is one seventh of index 1 tall, the same height
	 * measure() reserves for style 0.
	 */
	private void  posterWidthHight(){
		mposterWidth=SystemUtils.getDisplayWidth(mContext)[0];
		mposterHight=SystemUtils.getDisplayWidth(mContext)[1] / 7;
	}
	
	/**
	 * Hight() and Width() size the style 4 view pager to match the height measure() reserves
	 * through viewPagerHight.
	 */
	private int Hight() {
		return SystemUtils.getDisplayWidth(mContext)[1] / 3;
	}
	private int Width(){
		return SystemUtils.getDisplayWidth(mContext)[0];
	}
	/*
	 *获取首页view 除瀑布流与背景图以外
	 */
	public View getHomeView(HomeIndexResult homeIndexResult){
		// Styles 1, 2 and 3 share item_picture, style 0 gets the poster layout, style 4 the pager
		// layout, and any other style an empty layout. The view is not bound here; the updateData
		// overload taking a HomeIndexResult does that.
		View convertView;
		int style=homeIndexResult.style;
		// styles.get(n) is an Integer compared with an int, so it unboxes and compares values.
		if (styles.get(1) == style) {// 宽五模式
			convertView = View.inflate(mContext,R.layout.item_picture, null);
		} else if (styles.get(0) == style) {//海报
			convertView=View.inflate(mContext, R.layout.item_poster_picture,null);
		} else if (styles.get(2) == style) {
			convertView=View.inflate(mContext, R.layout.item_picture, null);
		} else if (styles.get(3) == style) {
			convertView=View.inflate(mContext, R.layout.item_picture, null);
		} else if (styles.get(4) == style) {
			convertView=View.inflate(mContext, R.layout.item_style_four, null);
		}else{
			convertView=View.inflate(mContext, R.layout.item_null, null);
		}
		return convertView;
	}
	
	/**
	 * 获取摄影师的view
	 * @return View
	 */
	public View getPhotographerView(){
		View convertView=View.inflate(mContext, R.layout.photographer_item,null);
		return convertView;
	}
	
	
	/**
	 * Binds one photographer card: image, description, counts, avatar, name, tag and image count.
	 * It also sets a click that opens the image viewer over all photographers' images. It does
	 * nothing when circleListDatas is null.
	 */
	public void updateData( final int index,View convertView){
			//首先判断1、是否已经加入缓存
		if(circleListDatas!=null){
			PhotographerHolder	holder = (PhotographerHolder) convertView.getTag();
			// The holder is cached in the view's tag, so a recycled view skips the findViewById
			// lookups.
			if (holder == null) {
				holder = new PhotographerHolder();
				holder.photographerImage = (RoundedImageView) convertView.findViewById(R.id.photographerImage);
				holder.photographerDeprict = (TextView) convertView.findViewById(R.id.photographerDeprict);
				holder.likeSize =(TextView) convertView.findViewById(R.id.likeSize);
				holder.commentSize = (TextView) convertView.findViewById(R.id.commentSize);
				holder.photoAvatar = (CircularImageView) convertView.findViewById(R.id.photo_avatar);
				holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
				holder.photoTime = (TextView) convertView.findViewById(R.id.photo_time);
				holder.avatarRl = (RelativeLayout) convertView.findViewById(R.id.avatarRl);
				holder.imageSize = (TextView) convertView.findViewById(R.id.imageSize);
				convertView.setTag(holder);
			}
			
			CircleListData circleData=circleListDatas.get(index);
			int stagheight=0;
			int stagWidhth=0;
			if(circleData.circleCommentContentDatas!=null){
				CircleCommentContentData commentContentData=circleData.circleCommentContentDatas.get(0);
				int dataheight=commentContentData.height;
				int datawidhth=commentContentData.width;
				stagWidhth=staggereItemWidth(datawidhth);
				stagheight=staggereItemHeight(datawidhth, dataheight);
				// The image is requested at the same column width and scaled height that measure()
				// used, so the card matches its layout slot.
				ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(commentContentData.url, holder.photographerImage, stagWidhth, stagheight, ImageLoaderManager.PICTURE);        
			}
			//photographerDeprict
		    holder.photographerDeprict.setVisibility(View.GONE);
			// Hidden first and shown only for non-empty text, so a recycled card never keeps an
			// earlier entry's description.
			if(!TextUtils.isEmpty(circleData.text)){
	        	  holder.photographerDeprict.setVisibility(View.VISIBLE);
	        	  holder.photographerDeprict.setText(circleData.text);
	        }
			if(circleData.comment!=null)
	          holder.commentSize.setText(""+circleData.comment.size);
	        if(circleData.like!=null)
	        	holder.likeSize.setText(""+circleData.like.size);
			
	        // Without a user or avatar URL the default avatar resource is shown; loaded avatars
	        // are requested at 52dp square.
	        if (circleData.user!=null&&!TextUtils.isEmpty(circleData.user.avatar)&&circleData.user.avatar.length()>0){
	        	ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(circleData.user.avatar,holder.photoAvatar,SystemUtils.dip2px(mContext, 52), SystemUtils.dip2px(mContext, 52), ImageLoaderManager.AVATAR) ;
			}else {
				holder.photoAvatar.setImageResource(R.drawable.icon_default_avatar);
			}
			if(circleData.user!=null){
				if(!TextUtils.isEmpty(circleData.user.nickName))
					holder.photoTitle.setText(circleData.user.nickName);
				// INVISIBLE rather than GONE keeps the tag's space in the layout when the tag is
				// empty.
				if(!TextUtils.isEmpty(circleData.user.tag)){
					holder.photoTime.setVisibility(View.VISIBLE);
				    holder.photoTime.setText(circleData.user.tag); 
					}else{
			    holder.photoTime.setVisibility(View.INVISIBLE);
				}
			}
			// The count badge shows only for two or more images, as the number followed by the
			// character 张.
			if(circleData.circleCommentContentDatas!=null&&circleData.circleCommentContentDatas.size()>=2){
				holder.imageSize.setVisibility(View.VISIBLE);
				holder.imageSize.setText(circleData.circleCommentContentDatas.size()+"张");
			}else{
				holder.imageSize.setVisibility(View.GONE);
			}
			// The click rebuilds the full image list on every tap and stamps each content item
			// with its owner's userId, changing the shared data objects.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(circleListDatas!=null&&index<circleListDatas.size()){
						CircleListData circleData=circleListDatas.get(index);
						ImageInfoModel model=new ImageInfoModel();
						ArrayList<CircleCommentContentData> infoFragments=new ArrayList<CircleCommentContentData>();
						HashMap<Long, ImageDetailLikeData> users=new HashMap<Long, ImageDetailLikeData>(); 
						model.setDatas(infoFragments);
						model.setUsers(users);
						model.setSourceType(0);
						int postion=0;
						// All photographers' images are flattened in list order, and the users map
						// is keyed by userId so the viewer can look up each image's owner.
						for (int i = 0; i < circleListDatas.size();i ++) {
                             ArrayList<CircleCommentContentData> contentDatas=circleListDatas.get(i).circleCommentContentDatas;
                             for (int j = 0; j < contentDatas.size(); j++) {
								contentDatas.get(j).userId=Long.parseLong(circleListDatas.get(i).userId+"");  
							 } 
                              if(!TextUtils.isEmpty(circleListDatas.get(i).userId+"")&&circleListDatas.get(i).user!=null){
                              users.put(Long.parseLong(circleListDatas.get(i).userId+""),circleListDatas.get(i).user);
                              }
                             // The start position is the number of images before the tapped entry.
                             // With entries of 3, 1 and 2 images, tapping index 2 starts at 3 + 1
                             // = 4.
                             if(i<index){
                              postion=postion+contentDatas.size();  
                              }
                             infoFragments.addAll(contentDatas);
					    }
						   // The model and start position go to the viewer under the keys
						   // "DATAINFO" and "postion".
						   Intent intent=new Intent(mContext, ActivityViewPageImageInfo.class);
                           intent.putExtra("DATAINFO", model);
                           intent.putExtra("postion", postion);
                           mContext.startActivity(intent);
					}
							
						}
					});
		}
	}
	
	/*
	 * 计算高度使用
	 */
	public void measureUpdateData( final int index,View convertView){
			//首先判断1、是否已经加入缓存
		if(circleListDatas!=null){
			// A lighter bind used only for measuring: it creates the holder the same way as
			// updateData and sets just the description, without loading any images.
			PhotographerHolder	holder = (PhotographerHolder) convertView.getTag();
			if (holder == null) {
				holder = new PhotographerHolder();
				holder.photographerImage = (RoundedImageView) convertView.findViewById(R.id.photographerImage);
				holder.photographerDeprict = (TextView) convertView.findViewById(R.id.photographerDeprict);
				holder.likeSize =(TextView) convertView.findViewById(R.id.likeSize);
				holder.commentSize = (TextView) convertView.findViewById(R.id.commentSize);
				holder.photoAvatar = (CircularImageView) convertView.findViewById(R.id.photo_avatar);
				holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
				holder.photoTime = (TextView) convertView.findViewById(R.id.photo_time);
				holder.avatarRl = (RelativeLayout) convertView.findViewById(R.id.avatarRl);
				holder.imageSize = (TextView) convertView.findViewById(R.id.imageSize);
				convertView.setTag(holder);
			}
			
			CircleListData circleData=circleListDatas.get(index);
			//photographerDeprict
		    holder.photographerDeprict.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(circleData.text)){
	        	  holder.photographerDeprict.setVisibility(View.VISIBLE);
	        	  holder.photographerDeprict.setText(circleData.text);
	        }
			
		}
	}
	
	
	
	/*
	 * update view 
	 * @param index row number
	 * @param homeIndexResult row data
	 * @param convertView inflated view
	 */
	
	public void updateData(final int index, final HomeIndexResult homeIndexResult,
			View convertView) {
		
		// Binds a home row by style. Each branch builds a fresh holder, logs show statistics, sets
		// caption clicks by sourceType and installs the style's adapter. Style 0 instead sizes and
		// loads the poster.
		int style=homeIndexResult.style;
		if (styles.get(1) == style) {// 宽五模式
			//全部浏览按钮的统计
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|1", null);
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|2", null);
			// A new holder is built on every call rather than read from the tag, so all lookups
			// run each time.
			FivePictureHolder fivePictureHolder = new FivePictureHolder();
			fivePictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
			fivePictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
			fivePictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
			fivePictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
			fivePictureHolder.five_picture_caption.setText(homeIndexResult.introduce);
			// The contains checks run in order. For style 1, "manual" wins over "search", which
			// wins over "activity"; styles 2 to 4 test "search" before "manual". "manual" only
			// hides the More link and attaches no clicks.
			if(homeIndexResult.sourceType.contains("manual")){
				fivePictureHolder.More_textview.setVisibility(View.GONE);
			}else if(homeIndexResult.sourceType.contains("search")){
				fivePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "o");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
				
				fivePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "o");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
				
			}else if(homeIndexResult.sourceType.contains("activity")){
				// Activity rows get a 38dp header, red caption, yellow More button reading 参赛, and
				// both caption and More open the activity by sourceData.
				fivePictureHolder.More_textview.setText("参赛  ");
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						SystemUtils.dip2px(mContext, 38));
				lp.setMargins(0, 0, 0, 0);
				fivePictureHolder.ll_home.setLayoutParams(lp);
				fivePictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
				fivePictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				fivePictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
				fivePictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
				fivePictureHolder.five_picture_caption.setTextColor(Color.WHITE);

				fivePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "l");
						activityMore(homeIndexResult);
					}
				});
				
				fivePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "l");
						activityMore(homeIndexResult);
					}
				});
				
			}else if(homeIndexResult.sourceType.contains("advertis")){
				
			}
			
			// The adapter gets true only for activity rows, and the row index is passed on for the
			// adapter's own use.
			if(homeIndexResult.sourceType.contains("activity")){
				NewHomeFivePictureAdapter fivePictureAdapter = new NewHomeFivePictureAdapter(mContext, homeIndexResult,true);
				fivePictureAdapter.setListPostion(index);
				fivePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
			}else{
				NewHomeFivePictureAdapter fivePictureAdapter = new NewHomeFivePictureAdapter(mContext, homeIndexResult,false);
				fivePictureAdapter.setListPostion(index);
				fivePictureHolder.horizontalListView.setAdapter(fivePictureAdapter);
			}
			
			// Only the style 1 branch stores its holder in the tag.
			convertView.setTag(fivePictureHolder);
		} else if (styles.get(0) == style) {//海报
			// The poster is forced to screen width and one seventh of index 1 tall, matching its
			// layout height in measure().
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|2|1", null);
			PosterPictureHolder posterPictureHolder = new PosterPictureHolder();
			posterPictureHolder.imageViewposter = (ImageView) convertView.findViewById(R.id.imageViewposter);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mposterWidth,mposterHight);
			posterPictureHolder.imageViewposter.setLayoutParams(params);
			// Only the first data item is shown; with no data the image is left unloaded but still
			// gets a click listener, which checks for data itself.
			if(homeIndexResult.data.size()>0)
				ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(homeIndexResult.data.get(0).imageUrl, posterPictureHolder.imageViewposter, -1, -1, ImageLoaderManager.PICTURE);
			
			final ArrayList<HomeIndexData> adv=homeIndexResult.data;
			posterPictureHolder.imageViewposter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//统计
					DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|2|1", "j");
					if(adv!=null&&adv.size()>0){
						HomeIndexData indexData=adv.get(0);
						// The content URL is the part of linkData after its first colon, and it
						// opens MWTContentActivity with the image and caption.
						String url=SplitLinkData(indexData.linkData);

						MWTHomeRotation homeRotation =new  MWTHomeRotation();
						homeRotation.HCoverUrl=indexData.imageUrl;
						homeRotation.Url=url;
						homeRotation.Caption=indexData.text1;
						homeRotation.Subtitle=indexData.text2;
						Intent intent = new Intent();
						intent.setClass(mContext, MWTContentActivity.class);
						intent.putExtra("content", "1244");
						intent.putExtra("contentUrl", homeRotation.Url);
						intent.putExtra("imageUrl", homeRotation.HCoverUrl);
						intent.putExtra("caption", homeRotation.Caption);
						mContext.startActivity(intent);
					}
				}
			});
			
		} else if (styles.get(2) == style) {
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|1", null);
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|2", null);
			// Style 2 does the same as style 1 with NewHomeOnePictureAdapter, except that "search"
			// is tested before "manual".
			OnePictureHolder onePictureHolder = new OnePictureHolder();
			onePictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
			onePictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
			onePictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
			onePictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
			onePictureHolder.five_picture_caption.setText(homeIndexResult.introduce);
			if(homeIndexResult.sourceType.contains("search")){
				onePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "p");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
				
				onePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "p");
						//统计
						performSearch(1,homeIndexResult.sourceData);
					}
				});
			}else if(homeIndexResult.sourceType.contains("manual")){
				onePictureHolder.More_textview.setVisibility(View.GONE);
			}else if(homeIndexResult.sourceType.contains("activity")){
				
				onePictureHolder.More_textview.setText("参赛  ");
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						SystemUtils.dip2px(mContext, 38));
				lp.setMargins(0, 0, 0, 0);
				onePictureHolder.ll_home.setLayoutParams(lp);
				onePictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
				onePictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				onePictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
				onePictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
				onePictureHolder.five_picture_caption.setTextColor(Color.WHITE);
				
				onePictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "l");
						activityMore(homeIndexResult);
					}
				});
				
				onePictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "l");
						activityMore(homeIndexResult);
					}
				});
			}else if(homeIndexResult.sourceType.contains("advertis")){
				
			}
			
			if(homeIndexResult.sourceType.contains("activity")){
				NewHomeOnePictureAdapter adapter = new NewHomeOnePictureAdapter(mContext, homeIndexResult,true);
				adapter.setListPostion(index);
				onePictureHolder.horizontalListView.setAdapter(adapter);
			}else{
				NewHomeOnePictureAdapter adapter = new NewHomeOnePictureAdapter(mContext, homeIndexResult,false);
				adapter.setListPostion(index);
				onePictureHolder.horizontalListView.setAdapter(adapter);
			}
			
		} else if (styles.get(3) == style) {
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|1", null);
			DerangedListView.mStatisticsManger.addStatist("show", "e|3|"+index+"|1|2", null);
			
			// Style 3 mirrors style 2 with NewHomeTwoPictureAdapter; its caption text is set after
			// the sourceType branches.
			TwoPictureHolder twoPictureHolder = new TwoPictureHolder();
			twoPictureHolder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView);
			twoPictureHolder.five_picture_caption = (TextView) convertView.findViewById(R.id.five_picture_caption);
			twoPictureHolder.More_textview = (TextView) convertView.findViewById(R.id.More_textview);
			twoPictureHolder.ll_home = (LinearLayout) convertView.findViewById(R.id.llhome);
			if(homeIndexResult.sourceType.contains("search")){
				twoPictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "p");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
				twoPictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						performSearch(1,homeIndexResult.sourceData);
					}
				});
			}else if(homeIndexResult.sourceType.contains("manual")){
				twoPictureHolder.More_textview.setVisibility(View.GONE);
			}else if(homeIndexResult.sourceType.contains("activity")){
				twoPictureHolder.More_textview.setText("参赛  ");
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						SystemUtils.dip2px(mContext, 38));
				lp.setMargins(0, 0, 0, 0);
				twoPictureHolder.ll_home.setLayoutParams(lp);
				twoPictureHolder.five_picture_caption.setBackgroundResource(R.drawable.red);
				twoPictureHolder.five_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				twoPictureHolder.More_textview.setBackgroundResource(R.drawable.yellow);
				twoPictureHolder.More_textview.setTextColor(Color.parseColor("#cc0033"));
				twoPictureHolder.five_picture_caption.setTextColor(Color.WHITE);
				
				twoPictureHolder.five_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "l");
						activityMore(homeIndexResult);
					}
				});
				
				twoPictureHolder.More_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "l");
						activityMore(homeIndexResult);
					}
				});
			}else if(homeIndexResult.sourceType.contains("advertis")){
				
			}
			twoPictureHolder.five_picture_caption.setText(homeIndexResult.introduce);
			if(homeIndexResult.sourceType.contains("activity")){
				NewHomeTwoPictureAdapter adapter = new NewHomeTwoPictureAdapter(mContext, homeIndexResult,true);
				adapter.setListPostion(index);
				twoPictureHolder.horizontalListView.setAdapter(adapter);
			}else{
				NewHomeTwoPictureAdapter adapter = new NewHomeTwoPictureAdapter(mContext, homeIndexResult,false);
				adapter.setListPostion(index);
				twoPictureHolder.horizontalListView.setAdapter(adapter);
			}
		} else if (styles.get(4) == style) {
			// Style 4 shows up to 10 pages in a pager with a row of dot indicators; the selected
			// page's dot is the disabled one.
			FourPictureHolder fourPictureHolder = new FourPictureHolder();
			fourPictureHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
			fourPictureHolder.heightViewPager = (WrapContentHeightViewPager) convertView.findViewById(R.id.vp_viewpager);
			fourPictureHolder.four_picture_caption = (TextView) convertView.findViewById(R.id.four_picture_caption);
			fourPictureHolder.four_picture_caption.setText(homeIndexResult.introduce);
			fourPictureHolder.More_fourview = (TextView) convertView.findViewById(R.id.More_fourview);
			fourPictureHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_linearLayout);
			fourPictureHolder.ll_homefour = (LinearLayout) convertView.findViewById(R.id.ll_homefour);
			
			if(homeIndexResult.sourceType.contains("search")){
				fourPictureHolder.four_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "p");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
				
				fourPictureHolder.More_fourview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//统计
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "l");
						performSearch(1,homeIndexResult.sourceData);
					}
				});
			}else if(homeIndexResult.sourceType.contains("manual")){
				fourPictureHolder.More_fourview.setVisibility(View.GONE);
			}else if(homeIndexResult.sourceType.contains("activity")){
				fourPictureHolder.More_fourview.setText("参赛  ");
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						SystemUtils.dip2px(mContext, 38));
				lp.setMargins(0, 0, 0, 0);
				fourPictureHolder.ll_homefour.setLayoutParams(lp);
				fourPictureHolder.four_picture_caption.setBackgroundResource(R.drawable.red);
				fourPictureHolder.four_picture_caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				fourPictureHolder.More_fourview.setBackgroundResource(R.drawable.yellow);
				fourPictureHolder.More_fourview.setTextColor(Color.parseColor("#cc0033"));
				fourPictureHolder.four_picture_caption.setTextColor(Color.WHITE);

				fourPictureHolder.four_picture_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|1", "l");
						activityMore(homeIndexResult);
					}
				});
				
				fourPictureHolder.More_fourview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DerangedListView.mStatisticsManger.addStatist("click", "e|3|"+index+"|1|2", "l");
						activityMore(homeIndexResult);
					}
				});

			}else if(homeIndexResult.sourceType.contains("advertis")){
				
			}
			// Screen width by a third of index 1, the same picture height that measure() adds for
			// style 4.
			LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(Width(), Hight());
			fourPictureHolder.heightViewPager.setLayoutParams(viewParams);
			int count=0;
			// Pages and dots are both capped at 10 items, so the dot array always matches the
			// pager's page count.
			if(homeIndexResult.data.size()>=10){
				count=10;
			}else{
				count=homeIndexResult.data.size();
			}
			HomeFourViewPagerAdapter fourpagerAdapter = new HomeFourViewPagerAdapter(mContext, homeIndexResult,count);
			fourPictureHolder.heightViewPager.setAdapter(fourpagerAdapter);
			
			fourPictureHolder.imageViews = new ImageView[count];
			for(int i = 0; i < count;i ++){
			    ImageView icon = new ImageView(mContext);
				// Dots are one 50th of the screen wide and tall, with one 60th as left margin: 21
				// px and 18 px on a 1080 px screen.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Width()/50, Width()/50);
				layoutParams.setMargins(Width()/60, 0, 0, 0);
				icon.setLayoutParams(layoutParams);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				icon.setBackgroundResource(R.drawable.viewpagercoint);
				fourPictureHolder.imageViews[i] = icon;
				fourPictureHolder.linearLayout.addView(icon);
			}
			// The first page starts selected, so its dot starts disabled; with no data there are
			// no dots.
			if(count>0)fourPictureHolder.imageViews[0].setEnabled(false);
			/**
			 * 自己写的点点 setEnable
			 */
			final ImageView[] images = fourPictureHolder.imageViews;
			fourPictureHolder.heightViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Re-enables every dot and then disables the selected one, so exactly one dot
					// marks the current page.
					for (int i = 0; i < images.length; i++) {
						images[i].setEnabled(true);
					}
					images[arg0].setEnabled(false);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
		}
	}
	
	/**
	 * Scales the carousel's 640 x 340 design size to the screen width, rounding up. At 1080 px,
	 * 1080 / 640 = 1.6875, times 340 = 573.75, giving 574.
	 */
	private void mesureWidthHightFigure() {
		int bigWidth = 640;// 原轮播图width
		int bigHeight = 340;// 原轮播图height
		mWidthFigure = SystemUtils.getDisplayWidth(mContext)[0];
		float btWidth = (float) mWidthFigure / bigWidth;
		mHidthFigure = (int) Math.ceil(bigHeight * btWidth);
	}

	/**
	 * Inflates the top carousel view and keeps its pager in autoSlidingPagerView for
	 * updateHomeLbtData; the pager is sized to mWidthFigure by mHidthFigure.
	 */
	public View getLubView(){
	    View convertView=View.inflate(mContext, R.layout.view_qj_fhome_top, null);
	    autoSlidingPagerView = (MWTAutoSlidingPagerView) convertView.findViewById(R.id.autoSlideImagehome);  	
	    RelativeLayout.LayoutParams figureMargin = new RelativeLayout.LayoutParams(mWidthFigure,mHidthFigure);
	    autoSlidingPagerView.setLayoutParams(figureMargin);
	    
	    return convertView;
	}
	/**
	 * 更新lbt图
	 */
	public void updateHomeLbtData(){
		// Appends one rotation, URL and caption per carousel item, then sets up and starts the
		// auto-scrolling pager. A missing pager or carousel list throws inside the try and is only
		// printed. Each call appends without clearing the three lists.
		try{
			for(int i=0;i<mCarouselFigures.size();i++){
				HomeIndexData carouselFigureDatas=mCarouselFigures.get(i);
				MWTHomeRotation homeRotation=new  MWTHomeRotation();
				String imagURl=carouselFigureDatas.imageUrl;
				String hometemp=carouselFigureDatas.linkData;
		        homeRotation.HCoverUrl=imagURl;
		        homeRotation.Url=hometemp;
		        homeRotation.Caption=carouselFigureDatas.text1;
		        homeRotation.Subtitle=carouselFigureDatas.text2;
		        homeRotations.add(homeRotation);
		        mImageIdList.add(imagURl);
				mCaptions.add(carouselFigureDatas.text1);
				
				// The adapter, listener and start page are reset on every iteration. The adapter
				// made in the last pass loads all images, since its constructor reads the lists
				// filled up to then.
				ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
				autoSlidingPagerView.setAdapter(imagePagerAdapter);
				
				autoSlidingPagerView.setOnPageChangeListener(new MyOnPageChangeListener(autoSlidingPagerView));
				// With an endless page count, starting at Integer.MAX_VALUE / 2 lets the user
				// swipe both ways. With 5 images this is 1073741823, which maps to image 3.
				autoSlidingPagerView.setCurrentItem(Integer.MAX_VALUE / 2);
				autoSlidingPagerView.setInterval(3000);
				autoSlidingPagerView.setScrollDurationFactor(2.0);// 速度
				autoSlidingPagerView.startAutoScroll();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 /**
	  * Moves the pager without animation when page 0 or the page equal to the item count is
	  * selected. With 4 items, 0 jumps to 3 and 4 jumps to 1; any other page stays.
	  */
	 public  class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			private MWTAutoSlidingPagerView autoSlidingPagerView;

			public MyOnPageChangeListener(MWTAutoSlidingPagerView autoSlidingPagerView) {
				this.autoSlidingPagerView = autoSlidingPagerView;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				int newPosition = 0;
				if (arg0 == 0) {
					newPosition = mCarouselFigures.size() - 1;
				} else if (arg0 == mCarouselFigures.size()) {
					newPosition = 1;
				} else {
					newPosition = arg0;
				}

				if (arg0 != newPosition) {
					autoSlidingPagerView.setCurrentItem(newPosition, false);
				}
			}
		}
	 
	 /**
	  * An endless pager over the fixed imageViews list: position modulo the image count picks the
	  * view, so each view serves many positions.
	  */
	 public class ImagePagerAdapter extends PagerAdapter {
			
			public ImagePagerAdapter() {
							
				setImage();// 只加载到内存而没有显示在界面中
							
			}
			public void setImage() {
				for (int i = 0; i < mImageIdList.size(); i++) {
					// Each image is loaded at screen width by half the screen width into the
					// matching carousel view, and its click handler is chosen from its linkData.
					ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(mImageIdList.get(i), imageViews.get(i), getScreenWidth(),getScreenWidth()/2, ImageLoaderManager.PICTURE);
					final int position=i; 
					// "activity" links open Activity_Info with the text after the colon as id;
					// "adv" links open MWTContentActivity with that text as URL. The checks run in
					// that order.
					if(mCarouselFigures.get(position).linkData.contains("activity")){
						imageViews.get(i).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								DerangedListView.mStatisticsManger.addStatist("click", "e|2", "l");
								Intent intent = new Intent();
								intent.setClass(mContext, Activity_Info.class);
								intent.putExtra(Activity_Info.ACTIVITY_ID, SplitLinkData(mCarouselFigures.get(position).linkData));
								mContext.startActivity(intent);
							}
						});
						
					}else if(mCarouselFigures.get(position).linkData.contains("adv")){
						imageViews.get(position).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								DerangedListView.mStatisticsManger.addStatist("click", "e|2", "k");
								HomeIndexData indexData=mCarouselFigures.get(position);
								String url=SplitLinkData(indexData.linkData);
								MWTHomeRotation homeRotation =new  MWTHomeRotation();
								homeRotation.HCoverUrl=indexData.imageUrl;
								homeRotation.Url=url;
								homeRotation.Caption=indexData.text1;
								homeRotation.Subtitle=indexData.text2;
								Intent intent = new Intent();
								intent.setClass(mContext, MWTContentActivity.class);
								intent.putExtra("content", "1244");
								intent.putExtra("contentUrl", homeRotation.Url);
								intent.putExtra("imageUrl", homeRotation.HCoverUrl);
								intent.putExtra("caption", homeRotation.Caption);
								mContext.startActivity(intent);
							}
						});
					}else{
						// Other links use the stored rotation, whose Url is the full linkData
						// without splitting at the colon.
						imageViews.get(i).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								DerangedListView.mStatisticsManger.addStatist("click", "e|2", "k");
								MWTHomeRotation homeRotation = homeRotations.get(position);
								Intent intent = new Intent(mContext, MWTContentActivity.class);
								intent.putExtra("content", "1244");
							    intent.putExtra("contentUrl", homeRotation.Url);
							    intent.putExtra("imageUrl", homeRotation.HCoverUrl);
								intent.putExtra("caption", homeRotation.Caption);
								mContext.startActivity(intent);
							}
						});
					}
				}
			}
			
			/**
			 * Records the latest position each shared view was placed at, so an older position
			 * cannot remove a view that now shows a newer one.
			 */
			private HashMap<ImageView, Integer> shownPositions = new HashMap<ImageView, Integer>();
			
			public Object instantiateItem(ViewGroup container, int position) {
				// With 3 images, positions 2 and 5 both use view 2; the view is moved to whichever
				// position asked for it last.
				ImageView view = imageViews.get(position % imageViews.size());
				// A view can have only one parent, so it is detached from its current parent
				// before it is added again.
				if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
				container.addView(view);
				shownPositions.put(view, position);
				return view;
			}
			
			public int getCount() {
				// Integer.MAX_VALUE makes the pager effectively endless in both directions from
				// the middle start.
				return Integer.MAX_VALUE;
			}
			
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			/**
			 * Removes the view only if it still belongs to this position. If view 2 was moved to
			 * position 5, destroying position 2 leaves it in place.
			 */
			public void destroyItem(ViewGroup container, int position, Object object) {
				ImageView view = imageViews.get(position % imageViews.size());
				Integer shown = shownPositions.get(view);
				if (shown != null && shown == position) container.removeView(view);
			}
		}
	 
	 /**
	  * Shows a progress HUD, searches assets for the keyword with arguments 1 and 50, and passes
	  * the asset IDs to onSearchListener. All callers here pass position 1.
	  */
	 private void performSearch(final int postion,final String keyword) {
			SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
			MWTAssetManager am = MWTAssetManager.getInstance();
			am.searchAssets(keyword, 1, 50, new MWTCallback1<List<MWTAsset>>() {
				@Override
				public void success(List<MWTAsset> assets) {
					SVProgressHUD.dismiss(mContext);
					int assetNum = assets.size();
					// IDs are kept in the order the assets came back.
					String[] assetIDs = new String[assetNum];

					for (int i = 0; i < assetNum; i++) {
						MWTAsset asset = assets.get(i);
						assetIDs[i] = asset.getAssetID();
					}

					if (onSearchListener != null) {
						int i=0;
						// Uses the given position when it is below the layout count, else 1; since
						// callers pass 1, the result is 1 either way.
						if(getCount()>postion){
							i=postion;
						}else{
							i=1;
						}
						SearchOnBack search=new SearchOnBack(i,keyword,assetIDs);
						onSearchListener.onSearchResult(search);
					}
				}
				
				@Override
				public void failure(MWTError error) {
					// The HUD is closed on failure too, and then a 2000 ms message is shown.
					SVProgressHUD.dismiss(mContext);
					if(mContext!=null){
						SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索失败，请检查网络", 2000);
					}
				}
			});
	}
	 
	
	/**
	 * Cached in a photographer card's tag by updateData and measureUpdateData, and read back by
	 * measure() to clear the card's bitmaps.
	 */
	class PhotographerHolder{
		 TextView photoTime;
		 TextView photoTitle;
		 CircularImageView photoAvatar;
		 RoundedImageView photographerImage;
		 TextView photographerDeprict;
		 TextView likeSize;
		 TextView commentSize;
		 RelativeLayout  avatarRl;
		 TextView imageSize;
	}
	 
	/**
	 * The holders below keep view lookups for each home style during one updateData call; only the
	 * style 1 holder is stored in a tag.
	 */
	class PosterPictureHolder {
		ImageView imageViewposter;
	}
	class OnePictureHolder{
		HorizontalListView horizontalListView;
		TextView five_picture_caption;
		TextView More_textview;
		LinearLayout ll_home;
	}
	
	class TwoPictureHolder {
		HorizontalListView horizontalListView;
		TextView five_picture_caption;
		TextView More_textview;
		LinearLayout ll_home;
	}
	
	class FivePictureHolder {
		HorizontalListView horizontalListView;
		TextView five_picture_caption;
		TextView More_textview;
		LinearLayout ll_home;
	}
	
	/**
	 * imageViews holds the dot indicators, one per pager page, up to 10.
	 */
	class FourPictureHolder{
		ImageView[] imageViews;
		RelativeLayout relativeLayout;
		WrapContentHeightViewPager heightViewPager;
		TextView four_picture_caption;
		TextView More_fourview;
		LinearLayout linearLayout;
		LinearLayout ll_homefour;
	}
	
	
	
	/**
	 * Inflates the title bar view that sits at derTitleLayaout.
	 */
	public View getDerangedTitleView(){
		View viewTitle = View.inflate(mContext, R.layout.beateful_life_item,
				null);
		return viewTitle;
	}
    /**
     * Reads the default display's width through the deprecated Display.getWidth; ImagePagerAdapter
     * uses it to size carousel image loads.
     */
    @SuppressWarnings("deprecation")
	private int getScreenWidth() {
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	} 
	

	/**
	 * Returns the stored title index, which nothing in this class changes from 0.
	 */
	public int getStaggerTitleIndex() {
		return staggerTitleIndex;
	}


	public DerangeViewLayout getDerTitleLayaout() {
		return derTitleLayaout;
	}

	public DerangeViewLayout getDerBackgroudLayaout() {
		return derBackgroudLayaout;
	}
	
	/**
	 * Returns the text after the first colon, so "activity:123" gives "123". Without a colon,
	 * indexOf gives -1 and the whole string is returned.
	 */
	private String SplitLinkData(String LinkData){
		int sp=LinkData.indexOf(":");
		return LinkData.substring(sp+1,LinkData.length());
	}
	
	/**
	 * Opens the activity detail screen using the row's sourceData as the activity id.
	 */
	private void activityMore(HomeIndexResult homeIndexResult){
		Intent intent = new Intent();
		intent.setClass(mContext,Activity_Info.class);
		intent.putExtra(Activity_Info.ACTIVITY_ID,homeIndexResult.sourceData);
		mContext.startActivity(intent);
	}
}
