/*
 * Binds notification entries (FriendDynamicData) to rows, showing who acted, what they did, and a
 * thumbnail for picture or video targets. The list is held by reference and changed through
 * setPromptdataList, whose flag selects replace, append or clear. One shared MyOnclickListener
 * opens the acting user's profile and finds the row from the position stored as the tapped view's
 * id.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

public class CirclePromptAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FriendDynamicData> promptdataList;
	private MyOnclickListener myOnclickListener;

	public CirclePromptAdapter(Context context,ArrayList<FriendDynamicData> promptdataList){
		mContext = context;
		// The caller's list is kept, not copied, so clearing it in setPromptdataList also empties
		// the caller's list.
		this.promptdataList = promptdataList;
		myOnclickListener = new MyOnclickListener();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data arrives.
		return promptdataList==null?0:promptdataList.size();
	}

	@Override
	public Object getItem(int i) {
		return promptdataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		Holde holder = null;
		if(convertView == null){
			holder = new Holde();
			convertView = View.inflate(mContext,R.layout.item_adapter_prompt,null);
			holder.ivAvatar = (CircularImageView) convertView.findViewById(R.id.prompt_avatar);
			holder.prompt_user = (TextView) convertView.findViewById(R.id.prompt_user);
			holder.prompt_act = (TextView) convertView.findViewById(R.id.prompt_act);
			holder.imagePicture = (ImageView) convertView.findViewById(R.id.prompt_follow_image);
			convertView.setTag(holder);
		}else {
			holder = (Holde) convertView.getTag();
		}
		FriendDynamicData promptdata = promptdataList.get(postion);
		if(promptdata!=null){
			 
			ImageDetailLikeData imageDetailLikeData = promptdata.operator;
			int dataType = promptdata.dataType;

			if(imageDetailLikeData!=null){
				// The position is stored as the view id so the shared click listener can look the
				// entry up; the holder tag already holds the child views, so their layout ids are
				// not needed again.
				holder.ivAvatar.setId(postion);
				holder.prompt_user.setId(postion); //昵称id

				holder.ivAvatar.setOnClickListener(myOnclickListener);
				holder.prompt_user.setOnClickListener(myOnclickListener);

				if(!TextUtils.isEmpty(imageDetailLikeData.avatar)){
					ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageDetailLikeData.avatar,holder.ivAvatar,SystemUtils.dip2px(mContext,60),SystemUtils.dip2px(mContext,60),ImageLoaderManager.AVATAR);
				}else {
					holder.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
				}

			}else {
				// Without an operator there is no profile to open, so listeners left over from a
				// recycled row are removed.
				holder.ivAvatar.setImageResource(R.drawable.icon_default_avatar);
				holder.ivAvatar.setOnClickListener(null);
				holder.prompt_user.setOnClickListener(null);
			}

			// Cleared first because rows are recycled, so a previous row's name or action cannot
			// remain when this entry sets neither.
			holder.prompt_user.setText("");
			holder.prompt_act.setText("");
			if(promptdata.target!=null){
				ArrayList<CircleCommentContentData> contentList = promptdata.target.ImageContentList;
				String url = "";
					 // dataType 2 is a picture post and uses the first image in the target's
					 // content list; dataType 3 is a video and uses the target's own url.
					 if(dataType == 2){ //图片
						if(contentList != null && contentList.size()>0){
							CircleCommentContentData contentData = contentList.get(0);
							if(contentData!=null){
								url = contentData.url;
							}
						}
					}else if(dataType == 3){  //视频
						 url = promptdata.target.url;
					}
				if(dataType == 2||dataType == 3 ){
					ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(url,holder.imagePicture,SystemUtils.dip2px(mContext,60),SystemUtils.dip2px(mContext,60),ImageLoaderManager.PICTURE);
					holder.imagePicture.setVisibility(View.VISIBLE);
				}else {
					holder.imagePicture.setVisibility(View.GONE);
				}
				if(imageDetailLikeData!=null&&!TextUtils.isEmpty(imageDetailLikeData.nickName)){
					holder.prompt_user.setText(imageDetailLikeData.nickName);
				}

				// Only a follow with act 1 gets text here; dataType 2 or 3 shows the like text for
				// act 2 and the comment text for act 3, and any other combination leaves the
				// action empty.
				if(dataType==1&&promptdata.act==1){ //关注的类型

					if (promptdata.act==1) {
						holder.prompt_act.setText("关注了我");
					}
				}else if(dataType==2||dataType ==3){ //评论、喜欢的类型

					if(promptdata.act==2){
						holder.prompt_act.setText("喜欢了我的照片");
					}else if(promptdata.act==3){
						holder.prompt_act.setText("评论了我的照片");
					}
				}

				// Keeps name plus action within 14 characters by cutting the name to the room left
				// and adding "..."; for example, a 10-character name with the 7-character like
				// text totals 17, so only the first 7 characters of the name are kept.
				if(holder.prompt_user.getText().length()+holder.prompt_act.getText().length()>14){
					holder.prompt_user.setText(holder.prompt_user.getText().toString().substring(0,14-holder.prompt_act.getText().length())+"...");
				}

			}


		}
		return convertView;
	}
	class Holde{
		CircularImageView ivAvatar;
		TextView prompt_user,promptAct,prompt_act;
		ImageView imagePicture;
	}

	/**
	 * Flag 0 clears the old list and adopts the new one, flag 1 appends or adopts the list when
	 * none is held, and flag 2 clears without replacing; any other value only refreshes the view.
	 */
	public void setPromptdataList(int flag,ArrayList<FriendDynamicData> promptdataList) {
		if(flag==0){
			if(this.promptdataList != null){
				this.promptdataList.clear();
			}
			this.promptdataList = promptdataList;

		}else if(flag==1){
			if(this.promptdataList ==null){
				this.promptdataList = promptdataList;
			}else {
				this.promptdataList.addAll(promptdataList);
			}
		}else if(flag==2){
			if(this.promptdataList !=null){
				this.promptdataList.clear();
			}
		}
		notifyDataSetChanged();
	}

	class MyOnclickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Any exception, such as a position no longer in the list after it was cleared, is
			// printed and the tap does nothing.
			try {
				int postion = v.getId();
				FriendDynamicData promptdata = promptdataList.get(postion);
				ImageDetailLikeData imageDetailLikeData = promptdata.operator;
				int userId = imageDetailLikeData.id;
				Intent intent = new Intent(mContext, NewOtherUserActivity.class);
				intent.putExtra("userID", String.valueOf(userId));
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
