/*
 * Lays out home-page items in rows of up to five pictures, one large and four small, and opens a
 * screen for whichever picture is tapped. The constructor counts the rows and splits the data into
 * groups of five, and getView maps each group onto its row's image views. For each picture,
 * showImmage parses its text2 JSON into shared fields through strSplit, copies those values, loads
 * the image and sets a click listener chosen by linkData. A tap logs a statistic and then opens a
 * content page, an activity page or an asset page. setListPostion supplies the list position used
 * in the statistic tags.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.activity.Activity_Image_Info;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFivePictureAdapter extends BaseAdapter {
	
	
	public final String TAG = NewHomeFivePictureAdapter.class.getSimpleName();
	private List<HomeIndexData> datas;
	private List<HomeIndexData> list;
	/**
	 * Groups of at most five items in data order, one group per row. initdata builds them once
	 * into new lists, so later changes to result.data do not reach the rows.
	 */
	private List<List<HomeIndexData>> allList;
	private boolean isActivity = false;
	private Context  mContext;
	HomeIndexResult homeIndexResult;
	/**
	 * Row count: the item count divided by five, rounded up. It must match allList's size, because
	 * getView indexes allList by position.
	 */
	private int count;
	private int mbigWidth;
	private int mbigHight;
	private int msmallWidth;
	private int msmallHight;
	/**
	 * imageId, width, height and userId are scratch values that strSplit writes for the item being
	 * bound. They hold only until the next strSplit call.
	 */
	private long imageId;
	private int width;
	private int height;
	private String Tag;
	private String creatTime;
	private int userId;
	private int activityId;
	/**
	 * Read when a statistic is logged, including at click time, so a later setListPostion also
	 * changes the tag on clicks in rows already shown.
	 */
	private int listPostion = 0;
	private StatisticsManger mStatistic;
	/**
	 * result and result.data must be non-null. mContext is assigned before the size helpers run
	 * because they read the display through it. Example: 12 items give 12/5 = 2 with remainder 2,
	 * so count becomes 3.
	 */
	public NewHomeFivePictureAdapter(Context context,HomeIndexResult result, boolean checkAct) {
		super();
		homeIndexResult = result;
		mContext = context;
		isActivity = checkAct;
		datas = result.data;
		count = datas.size()/5;
		int piont = datas.size()%5;
		if(piont!=0){
			count+= 1;
		}
		userId = MWTUserManager.getInstance().getmCurrentUserId();
		mStatistic = StatisticsManger.getInstall(mContext);
		  BigWidthHight();
		  SmallWidthHight();
		  initdata();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Every row holds several items, so no single item is returned. A row's items are reached
		// only through allList inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void BigWidthHight(){
		// Integer division comes first. If element 0 of getDisplayWidth is 1080, then 1080/5 =
		// 216, and times 2 gives a 432 by 432 large square.
		mbigWidth= SystemUtils.getDisplayWidth(mContext)[0]/5*2;
		mbigHight = mbigWidth;
	}
	
	private void SmallWidthHight(){
		// A fifth of the same width, minus 2. For 1080 this is 216 - 2 = 214 for each small
		// square.
		msmallWidth= SystemUtils.getDisplayWidth(mContext)[0]/5*1-2;
		msmallHight = msmallWidth;

	}
	
	private void initdata(){
		
		list = new ArrayList<HomeIndexData>();
		allList = new ArrayList<List<HomeIndexData>>();
		int arrSize;//存数据的组数
		// arrSize repeats the rounding up done for count in the constructor, so the two values
		// agree.
		if (datas.size()%5==0) {  
		    arrSize = datas.size()/5;  
		} else {  
		    arrSize = datas.size()/5+1;  
		}  
		for (int i = 0; i < arrSize; i++) {  
			List<HomeIndexData> sub = new ArrayList<HomeIndexData>(); 
		    //从原始数据中截取数据  
			  //每5个元素重新分配到一个数组中
		    for (int j = i*5; j <= (i+1)*5 - 1; j++) {  
		        // The last group can be short. With 12 items, group 2 covers j = 10 to 14, but
		        // only 10 and 11 pass this check.
		        if (j <= datas.size()-1) { 
		        	sub.add(datas.get(j));
		        }  
		    }  
		    // An empty data list gives arrSize 0, so allList stays empty and the adapter shows no
		    // rows.
		    allList.add(sub); 
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建行布局
		if(true){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_five_horizontallistview, null);
			viewHolder.imageViewbig = (ImageView)convertView.findViewById(R.id.imageViewbig);
			viewHolder.imageViewsmall1 =(ImageView)convertView.findViewById(R.id.imageViewsmall1);
			viewHolder.imageViewsmall2 =(ImageView)convertView.findViewById(R.id.imageViewsmall2);
			viewHolder.imageViewsmall3 =(ImageView)convertView.findViewById(R.id.imageViewsmall3);
			viewHolder.imageViewsmall4 =(ImageView)convertView.findViewById(R.id.imageViewsmall4);
			viewHolder.r1 =(RelativeLayout)convertView.findViewById(R.id.r1);
			viewHolder.r2 =(RelativeLayout)convertView.findViewById(R.id.r2);
			viewHolder.r3 =(RelativeLayout)convertView.findViewById(R.id.r3);
			viewHolder.r4 =(RelativeLayout)convertView.findViewById(R.id.r4);
			viewHolder.r5 =(RelativeLayout)convertView.findViewById(R.id.r5);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The four small views share one LayoutParams instance. The sizes are fixed for the whole
		// adapter, so each small view gets the same square.
		RelativeLayout.LayoutParams SmallPicture = new RelativeLayout.LayoutParams(msmallWidth, msmallHight);
		viewHolder.imageViewsmall1.setLayoutParams(SmallPicture);
		viewHolder.imageViewsmall2.setLayoutParams(SmallPicture);
		viewHolder.imageViewsmall3.setLayoutParams(SmallPicture);
		viewHolder.imageViewsmall4.setLayoutParams(SmallPicture);
		RelativeLayout.LayoutParams bigPicture = new RelativeLayout.LayoutParams(mbigWidth, mbigHight);
		viewHolder.imageViewbig.setLayoutParams(bigPicture);
		// position is a row index from 0 to count - 1, which matches allList's indices.
		List<HomeIndexData> five =   allList.get(position);

		// Item 0 of the group goes to the large view and items 1 to 4 go to the small views in
		// order. A group never holds more than five items, so mimageView is always assigned before
		// showImmage is called.
		for(int i=0;i<five.size();i++){
			ImageView mimageView = null;
			if(i==0){
				mimageView = viewHolder.imageViewbig;
			}else if(i==1){
				mimageView = viewHolder.imageViewsmall1;
			}else if(i==2){
				mimageView = viewHolder.imageViewsmall2;
			}else if(i==3){
				mimageView = viewHolder.imageViewsmall3;
			}else if(i==4){
				mimageView = viewHolder.imageViewsmall4;
			}
		 showImmage(mimageView, five, i,position);


		}
		 // A slot past the end of this row's group is hidden; the filled ones load their pictures
		 // later, so their drawables can still be empty here.
		 if(five.size() <= 0){
			 viewHolder.imageViewbig.setVisibility(View.GONE);
		 }
		 if(five.size() <= 1){
			 viewHolder.imageViewsmall1.setVisibility(View.GONE);
		 }
		 if(five.size() <= 2){
			 viewHolder.imageViewsmall2.setVisibility(View.GONE);
		 }
		 if(five.size() <= 3){
			 viewHolder.imageViewsmall3.setVisibility(View.GONE);
		 }
		 if(five.size() <= 4){
			 viewHolder.imageViewsmall4.setVisibility(View.GONE);
		 }
		return convertView;
	}
	
	/**
	 * strSplit writes shared fields, so this item's id, size and user are copied into finals before the
	 * listeners are created. Otherwise every click would use whichever item was parsed last.
	 */
	private void showImmage(ImageView mImageview,List<HomeIndexData> fivePicture,int i,final int postion){
		   final HomeIndexData homeIndexData = fivePicture.get(i);
		    String str = homeIndexData.text2;
		    // strSplit must run before the copies and the image load below, because both read the
		    // fields it writes.
		    strSplit(str);
		    // 保存本图的信息, 点击时使用
		    final long itemImageId = imageId;
		    final int itemWidth = width;
		    final int itemHeight = height;
		    final int itemUserId = userId;
		   // The large picture is requested at half the parsed size and each small one at a
		   // quarter. An 847 by 564 item gives 423 by 282 when large, or 211 by 141 when small.
		   if(i==0){
			   ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl,mImageview,width/2,height/2,ImageLoaderManager.PICTURE);
		   }else if(i==1||i==2||i==3||i==4){
			   ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl,mImageview,width/4,height/4,ImageLoaderManager.PICTURE);
		   }

    		  int i1 = (postion* 5)+(i+1);
    		  // One show event is logged for each picture, tagged with the row position and not
    		  // the slot, so a full row logs the same tag five times.
    		  mStatistic.addStatist("show","e|3|"+listPostion+1+"|2|"+postion,null);
			    // linkData must be non-null. "adv" is tested first, so a link that contains both
			    // "adv" and "activity" opens the content page.
			    if(homeIndexData.linkData.contains("adv")){
		    	mImageview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  if(!SystemUtils.isFastDoubleClick()){
							  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+postion,"j");
						      advImageclick(homeIndexData);
						  }
						
					}
				});	
		    }else if(homeIndexData.linkData.contains("activity")){
		    	mImageview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  if(!SystemUtils.isFastDoubleClick()){
							  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+postion,"i");
						      // The activity id sent is the text after the first colon of
						      // linkData.
						      activityImageclick(SplitLinkData(homeIndexData.linkData));
						   }
						
					}
				});	
		    }else{
		    	  mImageview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							  if(!SystemUtils.isFastDoubleClick()){
								  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+postion,"k");
								  // onimageClick reads the shared userId field instead of a
								  // parameter, so this item's user id is put back there first.
								  userId = itemUserId;
								  // The id is sent as text. A missing imageId still gives "0", so
								  // only a non-positive width or height stops the launch.
								  onimageClick(itemImageId+"",itemWidth, itemHeight,homeIndexData.imageUrl,homeIndexData);

							  }
							
						}
					});	
		    	
		    }

	}
	/**
	 * Holds the views of one inflated row, looked up once and stored as the row's tag.
	 */
	class ViewHolder{
		ImageView imageViewbig;
		ImageView imageViewsmall1;
		ImageView imageViewsmall2;
		ImageView imageViewsmall3;
		ImageView imageViewsmall4;
		RelativeLayout r1;
		RelativeLayout r2;
		RelativeLayout r3;
		RelativeLayout r4;
		RelativeLayout r5;


	}
	
	/**
	 * Absent keys come back from opt* as 0 or "". Empty text or a JSONException leaves the
	 * id, size and userId at 0. This also replaces userId, which the constructor set to the
	 * current user.
	 */
	private void strSplit(String str){
		   //{"imageId":1000025, "height":564, "width":847,"tag":"进场,下田,秸秆",
		   //"creatTime":"2015-01-07","userId":1,"activityId":1} 
		   imageId = 0;
		   width = 0;
		   height = 0;
		   userId = 0;
		   if(!TextUtils.isEmpty(str)&&(str!=null||str.length()!=0)){
			   try {
				JSONObject object = new JSONObject(str);
				imageId = object.optLong("imageId");
				height = object.optInt("height");
				width = object.optInt("width");
				Tag = object.optString("tag");
				creatTime  = object.optString("creatTime");
				userId = object.optInt("userId");
				activityId = object.optInt("activityId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   }
		   
	}
	
	/**
	 * Returns without starting anything when width or height is not positive or the asset id is
	 * empty. The whole HomeIndexResult goes along as RESULT. ARG_USER_ID is added only when userId
	 * is positive.
	 */
	public void onimageClick(String assetId,int width,int height,String url,HomeIndexData indexData){
		Intent intent = new Intent(mContext, MWTAssetActivity.class);

        if(width<=0||height<=0||assetId.length()<=0)
            return;

        CircleCommentContentData mContentData =  new CircleCommentContentData(width, height);
        intent.putExtra("IMAGEINFO", mContentData);
        intent.putExtra("ARG_ASSETID", assetId);
        intent.putExtra("IMAGEURL", url);
        intent.putExtra("RESULT", homeIndexResult);
        intent.putExtra("searchKey", homeIndexResult.sourceData);
        if(userId>0) {
			intent.putExtra("ARG_USER_ID", userId);
		}

        // Any linkData containing "userImage" is marked as type 2; every other link is type 1.
        if(indexData.linkData.contains("userImage")){
        	intent.putExtra("ARG_PARAM_TYPE", 2);
		}else{
			intent.putExtra("ARG_PARAM_TYPE", 1);
		}
		mContext.startActivity(intent);

	}
	
	/**
	 * 广告图  跳转内容页
	 */
	private void advImageclick(HomeIndexData indexData){
		// Only the link tail, the image URL and text1 as the caption are sent. The "content" extra
		// always carries the same fixed value.
		String link = SplitLinkData(indexData.linkData);
		MWTHomeRotation display = new MWTHomeRotation();
		display.HCoverUrl= indexData.imageUrl;
		display.Url= link;
		display.Caption = indexData.text1;
		display.Subtitle = indexData.text2;
		   Intent intent = new Intent();
		      intent.setClass(mContext, MWTContentActivity.class);
		      intent.putExtra("content", "1244");
		      intent.putExtra("contentUrl", display.Url);
		      intent.putExtra("imageUrl", display.HCoverUrl);
		      intent.putExtra("caption", display.Caption);
		      mContext.startActivity(intent);
		
	}
	
	/**
	 * 活动图  跳转活动详情页
	 */
	private void activityImageclick(String LinkData){
		Intent intent = new Intent();
		intent.setClass(mContext,Activity_Info.class);
		// LinkData here is already the part after the colon, and it is passed as a string extra.
		intent.putExtra(Activity_Info.ACTIVITY_ID, LinkData);
		mContext.startActivity(intent);
	}
	
	/**
	 * Returns everything after the first colon, so "activity:15" gives "15". With no colon,
	 * indexOf returns -1 and the whole string comes back.
	 */
	private String SplitLinkData(String LinkData){
		int sp = LinkData.indexOf(":");
		return LinkData.substring(sp+1, LinkData.length());  
	}
	
	

	
	/**
	 * 活动图  跳转活动图片页
	 */
	private void activityImageclick(HomeIndexData indexData){
		Intent intent = new Intent();
		intent.setClass(mContext,Activity_Image_Info.class);
		mContext.startActivity(intent);
	}

	/**
	 * Call this before rows are bound or tapped, because both show and click statistics read the
	 * value.
	 */
	public void setListPostion(int mlistPostion) {
		listPostion = mlistPostion;
	}
	
}
