/*
 * Shows a user's images as a grid of square thumbnails and opens a full-screen viewer when one is
 * tapped. The constructor fixes the cell size once from the display width, and getView recycles
 * cells through ViewHolder, resizes each image view and loads a reduced thumbnail. On a tap, every
 * image in the list becomes one CircleCommentContentData owned by the same user. These are bundled
 * into an ImageInfoModel with a user map and sent, with the tapped position, to
 * ActivityViewPageImageInfo.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.RcUserImageData;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewFoundUsersItemAdapter extends BaseAdapter {
	private Context mContext;
	private int mWidth;
	private int mHight;
	/**
	 * The one owner that is attached to every image when the viewer opens.
	 */
	private ImageDetailLikeData userdata ;
	/**
	 * The caller's list is stored as passed and read again on every bind and every tap.
	 */
	private ArrayList<RcUserImageData> imageUser;

	public NewFoundUsersItemAdapter(Context context,
									ArrayList<RcUserImageData> imageUsers, ImageDetailLikeData user) {
		this.mContext = context;
		this.imageUser = imageUsers;
		userdata = user ;
		WidthHight();
	}

	@Override
	public int getCount() {
		return imageUser.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_founduser, null);
			holder.imageViewOne = (ImageView) view.findViewById(R.id.imageViewOne);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final RcUserImageData data = imageUser.get(position);
		// Params are set on every bind, not only on inflate, so a recycled view always gets the
		// square size computed in WidthHight.
		RelativeLayout.LayoutParams Picture = new RelativeLayout.LayoutParams(mWidth, mHight);
		holder.imageViewOne.setLayoutParams(Picture);
		// The thumbnail is requested at half the image's stored size: an 800x600 image asks for
		// 400x300.
		ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(data.url, holder.imageViewOne, data.width/2,data.height/2, ImageLoaderManager.PICTURE);
		holder.imageViewOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageInfoModel model = new ImageInfoModel();
				ArrayList<CircleCommentContentData> dataInfo = new ArrayList<>();
				HashMap<Long,ImageDetailLikeData> users = new HashMap<>();
				model.setDatas(dataInfo);
				model.setUsers(users);
				model.setSourceType(0);
				// Each image adds exactly one entry to dataInfo, so its index there equals the
				// adapter position sent below. The same owner key is put on every pass, so the map
				// ends with one entry.
				for (int i = 0; i<imageUser.size();i++){
					RcUserImageData imagedata = imageUser.get(i);
					ArrayList<CircleCommentContentData> contentDatas = tocontentDatas(imagedata,userdata);
					if (!TextUtils.isEmpty(userdata.id+"")){
						if (userdata!=null){
							users.put(Long.parseLong(userdata.id+""),userdata);
						}
					}
					dataInfo.addAll(contentDatas);
				}
				Intent intent = new Intent(mContext,ActivityViewPageImageInfo.class);
				intent.putExtra("DATAINFO",model);
				// Whatever reads these extras has to use these exact key strings, spelling
				// included.
				intent.putExtra("postion",position);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	class ViewHolder {
		ImageView imageViewOne;
	}

	private void WidthHight() {
		// Three cells per row, with 4dp taken off each. If the display is 1080px wide and 4dp is
		// 12px, each cell is 360 - 12 = 348px square.
		mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 3	-SystemUtils.dip2px(mContext, 4);
		mHight = mWidth;
	}
	/**
	 * Wraps one image as a one-element list. The viewer URL comes from cdnUrl rather than the
	 * thumbnail url, and height is the only dimension copied.
	 */
	private ArrayList<CircleCommentContentData> tocontentDatas(RcUserImageData imagedata , ImageDetailLikeData users) {
			ArrayList<CircleCommentContentData> list = new ArrayList<>();
         CircleCommentContentData model = new CircleCommentContentData();
		 model.height = imagedata.height;
		 model.id = imagedata.id;
		model.url = imagedata.cdnUrl;
		model.userId = users.id;
		model.nickname = users.nickName;
		 list.add(model);
		return list;
	}
}
