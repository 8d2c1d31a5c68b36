/*
 * Splits a flat list of talk items into chunks of ten and shows each chunk as one list row with
 * ten fixed slots, each holding an image and a name. The constructor works out the row count, the
 * slot size and the chunks, in that order, before any row is drawn. getView takes the chunk for
 * its row, sizes every slot, fills one slot per item and hides the rest. Tapping a filled image
 * opens TopicDetailActivity for that item when the network is up. A private search helper runs an
 * asset search and opens SerachActivity with the matching asset IDs.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.TalkListItem;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.topic.TopicDetailActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class NewTalkDoubleAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the list exactly as passed in; the chunks in allList refer to its items.
	 */
	private ArrayList<TalkListItem> talkList;
	private List<TalkListItem> list;
	/**
	 * One inner list per row, each with at most ten items; getView indexes it by row position.
	 */
	private List<List<TalkListItem>> allList;
	/**
	 * Number of rows, the ceiling of the item count over ten; it always equals allList.size().
	 */
	private int count;
	/**
	 * Always set equal to mWidth, so each slot is square before the extra name height is added.
	 */
	private int mHight;
	private int mWidth;

	public NewTalkDoubleAdapter(Context mContext,
			ArrayList<TalkListItem> andList) {
		super();
		this.mContext = mContext;
		this.talkList = andList;
		// Ceiling division: 23 items give 2 full rows plus 1 for the remainder of 3, so 3 rows; 20
		// items give exactly 2; an empty list gives 0.
		count = talkList.size() / 10;
		int piont = talkList.size() % 10;
		if (piont != 0) {
			count++;
		}
		// Must run before any getView, because setPrarms reads mWidth and mHight.
		WidthHight();
		initdata();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Slot width is one fifth of the display width less 17dp, using integer division. For example,
	 * a 1080px display at density 3 gives (1080 - 51) / 5 = 205px.
	 */
	private void WidthHight() {

		mWidth = (SystemUtils.getDisplayWidth(mContext)[0] - SystemUtils
				.dip2px(mContext, 17)) / 5;
		mHight = mWidth;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so every image view
		// starts without a drawable. The visibility checks below rely on every slot starting visible.
		ViewHolder viewHolder = new ViewHolder();
		View view = View.inflate(mContext, R.layout.item_two_topicitem, null);
		viewHolder.imageViewOne0 = (ImageView) view.findViewById(R.id.imageViewOne0);
		viewHolder.tv_talk_name0=(TextView) view.findViewById(R.id.tv_talk_name0);
		viewHolder.imageViewOne1 = (ImageView) view.findViewById(R.id.imageViewOne1);
		viewHolder.tv_talk_name1=(TextView) view.findViewById(R.id.tv_talk_name1);
		viewHolder.imageViewOne2 = (ImageView) view.findViewById(R.id.imageViewOne2);
		viewHolder.tv_talk_name2=(TextView) view.findViewById(R.id.tv_talk_name2);
		viewHolder.imageViewOne3 = (ImageView) view.findViewById(R.id.imageViewOne3);
		viewHolder.tv_talk_name3=(TextView) view.findViewById(R.id.tv_talk_name3);
		viewHolder.imageViewOne4 = (ImageView) view.findViewById(R.id.imageViewOne4);
		viewHolder.tv_talk_name4=(TextView) view.findViewById(R.id.tv_talk_name4);
		viewHolder.imageViewOne5 = (ImageView) view.findViewById(R.id.imageViewOne5);
		viewHolder.tv_talk_name5=(TextView) view.findViewById(R.id.tv_talk_name5);
		viewHolder.imageViewOne6 = (ImageView) view.findViewById(R.id.imageViewOne6);
		viewHolder.tv_talk_name6=(TextView) view.findViewById(R.id.tv_talk_name6);
		viewHolder.imageViewOne7 = (ImageView) view.findViewById(R.id.imageViewOne7);
		viewHolder.tv_talk_name7=(TextView) view.findViewById(R.id.tv_talk_name7);
		viewHolder.imageViewOne8 = (ImageView) view.findViewById(R.id.imageViewOne8);
		viewHolder.tv_talk_name8=(TextView) view.findViewById(R.id.tv_talk_name8);
		viewHolder.imageViewOne9 = (ImageView) view.findViewById(R.id.imageViewOne9);
		viewHolder.tv_talk_name9=(TextView) view.findViewById(R.id.tv_talk_name9);
		viewHolder.rl0=(RelativeLayout) view.findViewById(R.id.rl0);
		viewHolder.rl1=(RelativeLayout) view.findViewById(R.id.rl1);
		viewHolder.rl2=(RelativeLayout) view.findViewById(R.id.rl2);
		viewHolder.rl3=(RelativeLayout) view.findViewById(R.id.rl3);
		viewHolder.rl4=(RelativeLayout) view.findViewById(R.id.rl4);
		viewHolder.rl5=(RelativeLayout) view.findViewById(R.id.rl5);
		viewHolder.rl6=(RelativeLayout) view.findViewById(R.id.rl6);
		viewHolder.rl7=(RelativeLayout) view.findViewById(R.id.rl7);
		viewHolder.rl8=(RelativeLayout) view.findViewById(R.id.rl8);
		viewHolder.rl9=(RelativeLayout) view.findViewById(R.id.rl9);
		
		view.setTag(viewHolder);
		//设置图片的大小
		setPrarms(viewHolder.rl0,viewHolder.imageViewOne0);
		setPrarms(viewHolder.rl1,viewHolder.imageViewOne1);
		setPrarms(viewHolder.rl2,viewHolder.imageViewOne2);
		setPrarms(viewHolder.rl3,viewHolder.imageViewOne3);
		setPrarms(viewHolder.rl4,viewHolder.imageViewOne4);
		setPrarms(viewHolder.rl5,viewHolder.imageViewOne5);
		setPrarms(viewHolder.rl6,viewHolder.imageViewOne6);
		setPrarms(viewHolder.rl7,viewHolder.imageViewOne7);
		setPrarms(viewHolder.rl8,viewHolder.imageViewOne8);
		setPrarms(viewHolder.rl9,viewHolder.imageViewOne9);
		
		
		// The position is always below count, so it always maps to an existing chunk.
		List<TalkListItem> ten = allList.get(position);
		// A chunk holds at most ten items, so i never passes 9 and every index maps to one of the
		// ten slots.
		for (int i = 0; i < ten.size(); i++) {
			ImageView imageView = null;
			TextView textview=null;
			if (i == 0) {
				imageView = viewHolder.imageViewOne0;
				textview=viewHolder.tv_talk_name0;
			}else if (i == 1) {
				imageView = viewHolder.imageViewOne1;
				textview=viewHolder.tv_talk_name1;
			}else if (i == 2) {
				imageView = viewHolder.imageViewOne2;
				textview=viewHolder.tv_talk_name2;
			}else if (i == 3) {
				imageView = viewHolder.imageViewOne3;
				textview=viewHolder.tv_talk_name3;
			}else if (i == 4) {
				imageView = viewHolder.imageViewOne4;
				textview=viewHolder.tv_talk_name4;
			}else if(i==5){
				imageView = viewHolder.imageViewOne5;
				textview=viewHolder.tv_talk_name5;
			}else if(i==6){
				imageView = viewHolder.imageViewOne6;
				textview=viewHolder.tv_talk_name6;
			}else if(i==7){
				imageView = viewHolder.imageViewOne7;
				textview=viewHolder.tv_talk_name7;
			}else if(i==8){
				imageView = viewHolder.imageViewOne8;
				textview=viewHolder.tv_talk_name8;
			}else if(i==9){
				imageView = viewHolder.imageViewOne9;
				textview=viewHolder.tv_talk_name9;
			}
			// The slot number i is passed through, but setdata binds only the given views and
			// item.
			setdata(i, imageView,textview, ten.get(i));
		}
			
		// Any slot past the end of this row's chunk is hidden. INVISIBLE rather than GONE
		// keeps its space, so the filled slots stay in their columns.
		if(ten.size() <= 0){
			viewHolder.rl0.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 1){
			viewHolder.rl1.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 2){
			viewHolder.rl2.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 3){
			viewHolder.rl3.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 4){
			viewHolder.rl4.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 5){
			viewHolder.rl5.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 6){
			viewHolder.rl6.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 7){
			viewHolder.rl7.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 8){
			viewHolder.rl8.setVisibility(View.INVISIBLE);
		}
		if(ten.size() <= 9){
			viewHolder.rl9.setVisibility(View.INVISIBLE);
		}
		
			

		
		return view;
	}

	/**
	 * Builds allList by walking the items in order, ten per chunk, so only the last chunk can be
	 * short. For example, 23 items give chunks of 10, 10 and 3.
	 */
	private void initdata() {
		list = new ArrayList<TalkListItem>();
		allList = new ArrayList<List<TalkListItem>>();
		int arrSize = 0;
		// Same ceiling count as in the constructor, worked out again here.
		if (talkList.size() % 10 == 0) {
			arrSize = talkList.size() / 10;
		} else {
			arrSize = talkList.size() / 10 + 1;
		}
		for (int i = 0; i < arrSize; i++) {
			List<TalkListItem> sub = new ArrayList<TalkListItem>();
			for (int j = i * 10; j <= i * 10 + 9; j++) {

				// Stops at the end of the list, which keeps the indices of the last partial chunk
				// in range.
				if (j <= talkList.size() - 1) {
					sub.add(talkList.get(j));
				}
				
			}
			allList.add(sub);
		}
	}
	
	/**
	 * Holds the ten image and name pairs and their ten containers. The number in each field name
	 * matches the slot index used in getView.
	 */
	class ViewHolder {
		ImageView imageViewOne0;
		TextView tv_talk_name0;
		
		ImageView imageViewOne1;
		TextView tv_talk_name1;
		ImageView imageViewOne2;
		TextView tv_talk_name2;
		ImageView imageViewOne3;
		TextView tv_talk_name3;
		ImageView imageViewOne4;
		TextView tv_talk_name4;
		ImageView imageViewOne5;
		TextView tv_talk_name5;
		ImageView imageViewOne6;
		TextView tv_talk_name6;
		ImageView imageViewOne7;
		TextView tv_talk_name7;
		ImageView imageViewOne8;
		TextView tv_talk_name8;
		ImageView imageViewOne9;
		TextView tv_talk_name9;
		
		RelativeLayout rl0,rl1,rl2,rl3,rl4,rl5,rl6,rl7,rl8,rl9;
	}

	/**
	 * An empty logo leaves the image without a drawable, since the row is freshly inflated. An
	 * empty name leaves the text unset.
	 */
	private void setdata(int position, ImageView imageview,TextView tv_talkname, final TalkListItem listItem) {

		if (!TextUtils.isEmpty(listItem.logo)) {
			ImageLoaderManager.getImageLoaderManager(mContext)
					.setDisplayImageSmall(listItem.logo, imageview, -1, -1, ImageLoaderManager.PICTURE);
		}
		if(!TextUtils.isEmpty(listItem.name)){
			tv_talkname.setText(listItem.name);
		}
		// The listener holds the item itself, so each slot opens its own topic. The network is
		// checked at tap time, not when the row is bound.
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SystemUtils.checkNet(mContext)) {
					SystemUtils.showToastShort(mContext, "网络断开连接");
				} else {
					
					Intent intent = new Intent(mContext,TopicDetailActivity.class);
					intent.putExtra("TOPICNAME", listItem.name);
					// The id is turned into a string by concatenation, so the extra is always a
					// String.
					intent.putExtra("TOPICID", listItem.id + "");
					mContext.startActivity(intent);
				}

			}
		});
	}
	//设置布局
	private void setPrarms(RelativeLayout rl,ImageView imageView) {
		LinearLayout.LayoutParams Picture = new LinearLayout.LayoutParams(
				mWidth, mHight + SystemUtils.dip2px(mContext, 34));  
		rl.setLayoutParams(Picture); 
		
		RelativeLayout.LayoutParams Picture1 =new RelativeLayout.LayoutParams(
				mWidth-SystemUtils.dip2px(mContext, 10), mHight-SystemUtils.dip2px(mContext, 10));
		Picture1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageView.setLayoutParams(Picture1);
	}
	
/**
 * Shows a progress HUD and requests page 1 with up to 50 assets for the text. The HUD is dismissed
 * on both success and failure.
 */
private void performSearch(final String text) {
		
		SVProgressHUD.showInView(mContext,"搜索中，请稍候...", true);
		MWTAssetManager am = MWTAssetManager.getInstance();
		am.searchAssets(text, 1, 50, new MWTCallback1<List<MWTAsset>>() {
			@Override
			public void success(List<MWTAsset> assets) {
				SVProgressHUD.dismiss(mContext);
				
				// The IDs keep the order in which the search returned the assets; an empty result
				// gives an empty array that is still passed on.
				int assetNum = assets.size();
				String [] assetIDs = new String[assetNum];
				for (int i = 0; i < assetNum; i++) {
					MWTAsset asset = assets.get(i);
					assetIDs[i] = asset.getAssetID();
				}
				
				Intent intent = new Intent();
				intent.setClass(mContext, SerachActivity.class);
				intent.putExtra("WeiTuSerachFragmentISFROM", "found");
				intent.putExtra("NEWSERACHRESULT", text);
				intent.putExtra("NEWSERACHRESULTLIST",assetIDs);
				mContext.startActivity(intent); 
			}
			@Override
			public void failure(MWTError error) {
				SVProgressHUD.dismiss(mContext);
				// The retry hint is shown only when the network is up, so a failure while offline
				// shows nothing after the HUD is dismissed.
				if(mContext != null) {
					if (SystemUtils.checkNet(mContext)) {
						SVProgressHUD.showInViewWithoutIndicator(mContext,"亲，换一个搜索词吧",2000);
					} 
				}
			}
		});
	}

}
