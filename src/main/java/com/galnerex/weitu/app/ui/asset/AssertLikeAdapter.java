/*
 * Builds the avatar cells that show who liked an image, one cell per adapter position. Each cell's
 * size comes from the display width and the column count. With fromWhere 0 every liker is shown.
 * With fromWhere 1 the count is capped at column, and when exactly nine cells are shown the ninth
 * becomes a tile with the like total that opens AssertLikeActivity. Every getView call clears the
 * cell's gallery and adds one fresh child, either an avatar that opens that user's page or the
 * count tile.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class AssertLikeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The column count sets both the cell width and the fromWhere 1 cap. width is computed only in
	 * the constructors, so setColumn changes the cap but not the cell size.
	 */
	private  float  column = 9;
	private List<ImageDetailLikeData> likeDatas = new ArrayList<ImageDetailLikeData>();
	private String imageId;
	private int imageType;
	private int[] display;
	private int fromWhere;
	private int width;
	private long total = 0; 
	public AssertLikeAdapter(Context mContext, List<ImageDetailLikeData> likeDatas,  int fromWhere, String imageId, int imageType){
		
		this.likeDatas = likeDatas;
		this.imageId = imageId;
		this.imageType = imageType;
		this.mContext = mContext;
		display = SystemUtils.getDisplayWidth(mContext);
		this.fromWhere = fromWhere;
		// The cell width is the first value from getDisplayWidth, less 12 dp, divided by column,
		// less another 12 dp, then truncated. For example, with 1080 and dip2px(12) giving 36,
		// (1080 − 36) / 9 − 36 = 80.
		width = (int) ((display[0] - SystemUtils.dip2px(mContext, 12)) / column - SystemUtils.dip2px(mContext, 12));
	}
	/**
	*带点赞总数，点赞人数较多时最后一格显示总数
	**/
	public AssertLikeAdapter(Context mContext, List<ImageDetailLikeData> likeDatas,  int fromWhere, String imageId, int imageType,long counts){
		
		this.likeDatas = likeDatas;
		this.imageId = imageId;
		this.imageType = imageType;
		this.total = counts;
		this.mContext = mContext;
		display = SystemUtils.getDisplayWidth(mContext);
		this.fromWhere = fromWhere;
		// Same formula as the other constructor, but with 10 dp gaps. Only this constructor sets
		// total, which the count tile prefers over the list size.
		width = (int) ((display[0] - SystemUtils.dip2px(mContext, 10)) / column - SystemUtils.dip2px(mContext, 10));
	}
	 /**
	  * Does not notify, so the new total appears at the next bind.
	  */
	 public void settotal(long count){
		 total = count;
	 }
	@Override
	public int getCount() {
		int size =0;
		if(likeDatas != null){
			// A fromWhere other than 0 or 1 leaves the count at 0.
			if(fromWhere == 0){
				size = likeDatas.size();
			}else if(fromWhere == 1){
				// For example, 12 likers with column 9 give 9 cells, while 5 likers give 5.
				size = likeDatas.size() >= (int)column ? (int)column :likeDatas.size();
			}
		}
		return size;
	}

	@Override
	public Object getItem(int i) {
		return likeDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int postion, View convetnView, ViewGroup viewGroup) {
		// A new view is inflated only when none is recycled; its content is rebuilt for every position.
		HoldLikeHead holdLikeHead = convetnView == null ? null : (HoldLikeHead) convetnView.getTag();
		if(holdLikeHead == null){
			holdLikeHead = new HoldLikeHead();
			convetnView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_like_head, null);
			holdLikeHead.likeGallery = (LinearLayout) convetnView.findViewById(R.id.id_like_gallery);
		}else{
			holdLikeHead.likeGallery.removeAllViews();
		}
		{
			CircularImageView imageView = new CircularImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams imgvwMargin=new LinearLayout.LayoutParams(width,width);
			imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 3) , 0, SystemUtils.dip2px(mContext, 0), 0);
			imageView.setLayoutParams(imgvwMargin);
			
			// 最后一格显示点赞总数，点击进入完整点赞列表
			if(fromWhere == 1 && getCount() == 9 && postion == 8){
				View  more_view = LayoutInflater.from(mContext).inflate(R.layout.view_picdetail_morelike, null);
				TextView tv_counts = (TextView)more_view.findViewById(R.id.tv_counts);
				ImageView view = (ImageView)more_view.findViewById(R.id.iv_countsbg);
				if(total !=0){
					tv_counts.setText(""+total);
				}else{
				  // Without a total, the tile shows how many likers the list holds, which is at
				  // least 9 here.
				  tv_counts.setText(""+likeDatas.size());
				}
				// The tile is 17/20 of a cell; with width 80 that is 68 × 68.
				LinearLayout.LayoutParams imgvwMargin2=new LinearLayout.LayoutParams(width *17/20
						,width *17/20);
				RelativeLayout rl = (RelativeLayout)more_view.findViewById(R.id.rl);
				imgvwMargin2.setMargins(SystemUtils.dip2px(mContext, 3) , SystemUtils.dip2px(mContext, 3), 0, 0);
				rl.setLayoutParams(imgvwMargin2);
				holdLikeHead.likeGallery.addView(more_view);
				// The listener is set on the whole gallery, so a tap anywhere in this cell opens
				// the full list.
				holdLikeHead.likeGallery.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, AssertLikeActivity.class);
						// imageId must be a numeric string, or parseLong throws when the tile is
						// tapped.
						intent.putExtra(AssertLikeActivity.IMAGEID, Long.parseLong(imageId));
						intent.putExtra(AssertLikeActivity.IMAGETYPE, imageType);
						mContext.startActivity(intent);
					}
				});
			
			}else{
				final ImageDetailLikeData likeData = likeDatas.get(postion);
				if(likeData != null){
					// A non-empty avatar URL is loaded at the cell size; otherwise the default
					// avatar drawable is shown.
					if(!TextUtils.isEmpty(likeData.avatar)&& likeData.avatar.length() >0){
						ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(likeData.avatar, imageView, width, width, ImageLoaderManager.AVATAR);
					}else{
						imageView.setImageResource(R.drawable.icon_default_avatar);
					}
				}
				
				RelativeLayout relativeLayout = new RelativeLayout(mContext);
				LinearLayout.LayoutParams rlMargin = new LinearLayout.LayoutParams(width,width);
				rlMargin.setMargins(SystemUtils.dip2px(mContext, 3) , 0, SystemUtils.dip2px(mContext, 0), 0);
				relativeLayout.addView(imageView);
	
				holdLikeHead.likeGallery.addView(relativeLayout);
				holdLikeHead.likeGallery.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
								Intent intent =new Intent(mContext ,NewOtherUserActivity.class);
								// A liker id of -1 opens nothing. Any exception while starting the
								// page is caught and printed.
								if(likeData.id != -1){
									intent.putExtra("userID", String.valueOf(likeData.id));
									mContext.startActivity(intent);
								}	
						} catch (Exception e) {
								e.printStackTrace();
						}
							
				}
			});
			}
			
		
			convetnView.setTag(holdLikeHead);
		}
		return convetnView;
	}
	
	/**
	 *设置每行显示的头像个数
	 * */
	public void setColumn(float column ){
		this.column = column;
		notifyDataSetChanged();
	}
	
	/**
	 *替换点赞数据并刷新
	 * */
	public void setLikeDatas(List<ImageDetailLikeData> likeDatas){
		// Keeps the caller's list rather than a copy, so later changes to that list show at the
		// next refresh.
		this.likeDatas = likeDatas;
		notifyDataSetChanged();
	}
	class HoldLikeHead{
		LinearLayout likeGallery;
	}
}
