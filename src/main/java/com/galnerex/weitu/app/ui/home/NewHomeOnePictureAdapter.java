/*
 * Shows home-page items one picture per list entry, each a square of about four elevenths of the
 * display width, and opens a screen when a picture is tapped. getView reuses recycled rows through
 * a ViewHolder. For each item it parses the text2 JSON into shared fields with strSplit, copies
 * those values, loads the image and sets a click listener chosen by linkData. A tap logs a
 * statistic and then opens a content page, an activity page or an asset page. setListPostion sets
 * the list position placed in the statistic tags.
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
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeOnePictureAdapter extends BaseAdapter {
	/**
	 * The same list object as result.data, read directly, so getCount and getItem follow its
	 * current contents.
	 */
	private List<HomeIndexData> list;
	private boolean isActivity = false;
	private Context  mContext;
	private HomeIndexResult homeIndexResult;
	private int mWidth;
	private int mHight;
	/**
	 * imageId, width, height and userId hold whatever strSplit parsed last. Every row shares them.
	 */
	private long imageId;
	private int width;
	private int height;
	private String Tag;
	private String creatTime;
	private int userId;
	private int activityId;
	private int listPostion = 0;
	private StatisticsManger mStatistic;
	/**
	 * result and result.data must be non-null. mContext is assigned first because the statistics
	 * manager and WidthHight both read it.
	 */
	public NewHomeOnePictureAdapter(Context context,HomeIndexResult result, boolean checkAct) {
		super();
		mContext = context;
		mStatistic = StatisticsManger.getInstall(mContext);
		homeIndexResult = result;
		isActivity = checkAct;
		list = result.data;
		  WidthHight();
		userId = MWTUserManager.getInstance().getmCurrentUserId();
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private void WidthHight(){
		// Integer division comes first. A width of 1080 gives 1080/11 = 98, and times 4 gives 392
		// for each square picture.
		mWidth= SystemUtils.getDisplayWidth(mContext)[0]/11*4;
		mHight = mWidth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final  HomeIndexData homeIndexData = list.get(position);
		ViewHolder viewHolder = null;
		// A recycled row keeps its ImageView, but the code below sets fresh layout params, a new
		// image request and a new click listener on it.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_one_horizontallistview, null);
			viewHolder.imageViewOne =(ImageView)convertView.findViewById(R.id.imageViewOne);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// A show event is logged on every getView call, so scrolling a row back into view logs it
		// again.
		mStatistic.addStatist("show","e|3|"+listPostion+1+"|2|"+(position),null);
		RelativeLayout.LayoutParams Picture = new RelativeLayout.LayoutParams(mWidth, mHight);
		   String str = homeIndexData.text2;
		      strSplit(str);
		      // 保存本图的信息, 点击时使用
		      final long itemImageId = imageId;
		      final int itemWidth = width;
		      final int itemHeight = height;
		      final int itemUserId = userId;
		      viewHolder.imageViewOne.setLayoutParams(Picture);
		 		  // The image is requested at half the size parsed from text2. If text2 was empty,
		 		  // the size is 0.
		 		  ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl,viewHolder.imageViewOne,width/2,height/2,ImageLoaderManager.PICTURE);
		 		  // linkData must be non-null. "adv" is tested before "activity", so it wins when
		 		  // a link contains both.
		 		  if(homeIndexData.linkData.contains("adv")){
				    	viewHolder.imageViewOne.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								  if(!SystemUtils.isFastDoubleClick()){
									  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+(position),"j");
								      advImageclick(homeIndexData);
								  }

							}
						});	
				    }else if(homeIndexData.linkData.contains("activity")){
				    	viewHolder.imageViewOne.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								  if(!SystemUtils.isFastDoubleClick()){
									  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+(position),"i");
								      // SplitLinkData removes everything up to the first colon, so
								      // "activity:15" sends "15" as the activity id.
								      activityImageclick(SplitLinkData(homeIndexData.linkData));
								   }

								
							}
						});	
				    }else{
				    	viewHolder.imageViewOne.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								  if(!SystemUtils.isFastDoubleClick()){
									  mStatistic.addStatist("click","e|3|"+listPostion+1+"|2|"+(position),"k");
									  // onimageClick reads the userId field, so this item's user
									  // id is put back there before the call.
									  userId = itemUserId;
									  onimageClick(itemImageId+"",itemWidth, itemHeight,homeIndexData.imageUrl,homeIndexData);
								  }

								
							}
						});	
				    	
				    }
	    		
		return convertView;
	}
	class ViewHolder{
		ImageView imageViewOne;
	}
	
	/**
	 * Keys missing from the JSON become 0 or "". On empty text or a parse error, imageId, width
	 * and height become 0 and the other values stay. This also overwrites the userId sent with
	 * asset clicks.
	 */
	private void strSplit(String str){
		   //{"imageId":1000025, "height":564, "width":847,"tag":"进场,下田,秸秆",
		   //"creatTime":"2015-01-07","userId":1,"activityId":1} 
		   imageId = 0;
		   width = 0;
		   height = 0;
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
	 * Leaves without starting anything when width or height is not positive. The asset id is a
	 * number turned into text, so it is never empty on this path. userId is sent only when
	 * positive, and the type is 2 for links containing "userImage", otherwise 1.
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
		// The link is the text after the first colon. Only the link, the image URL and text1 reach
		// the content page.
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
		intent.putExtra(Activity_Info.ACTIVITY_ID, LinkData);
		mContext.startActivity(intent);
	}
	
	/**
	 * With no colon, indexOf returns -1, and substring(0) keeps the whole string.
	 */
	private String SplitLinkData(String LinkData){
		int sp = LinkData.indexOf(":");
		return LinkData.substring(sp+1, LinkData.length());  
	}


	/**
	 * The value is read both when rows are bound and when they are tapped, so setting it later
	 * also changes the tags of taps on rows already shown.
	 */
	public void setListPostion(int mlistPostion) {
		listPostion = mlistPostion;
	}
}
