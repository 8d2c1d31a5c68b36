/*
 * Shows a home-page list in which each row holds up to two square images, taken in pairs from a
 * HomeIndexResult's data. The constructor splits the data into pairs and sizes the images from the
 * display. getView binds a row: it parses each item's text2 JSON into shared scratch fields, loads
 * the image, and picks a click action from the item's linkData. A click opens an advert page, an
 * activity page or an asset page. Each show and each click is logged through StatisticsManger with
 * a key built from listPostion and the row position.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeTwoPictureAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Rows of the adapter: element i holds datas[2i] and, when present, datas[2i+1]. It is built
	 * once by initdata.
	 */
	private List<List<HomeIndexData>> allList;// 要用
	private List<HomeIndexData> list;
	private List<HomeIndexData> datas;
	private boolean isActivity = false;
	/**
	 * Number of rows, ceil(datas.size() / 2), which matches allList.size().
	 */
	private int count;
	/**
	 * Side of each square image in pixels, set by WidthHight.
	 */
	private int mWidth;
	private int mHight;
	private StatisticsManger mStatistic;
	private HomeIndexResult homeIndexResult;
	/**
	 * Embedded in each statistic key and set through setListPostion.
	 */
	private int listPostion = 0;

	/**
	 * homeIndexResult and its data must be non-null. For 5 items, 5 / 2 = 2 and the remainder 1
	 * raises count to 3. userId is read from MWTUserManager here, but strSplit overwrites it each
	 * time it parses an item's JSON.
	 */
	public NewHomeTwoPictureAdapter(Context context, HomeIndexResult homeIndexResult, boolean isActivity) {
		mContext = context;
		mStatistic = StatisticsManger.getInstall(mContext);
		this.homeIndexResult = homeIndexResult;
		this.datas = homeIndexResult.data;
		this.isActivity = isActivity;
		count = datas.size() / 2;
		int piont = datas.size() % 2;
		if (piont != 0)
			count++;

		userId = MWTUserManager.getInstance().getmCurrentUserId();
		WidthHight();
		initdata();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {

		// Returns the pair list for the row, holding one or two items.
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void initdata() {
		list = new ArrayList<HomeIndexData>();
		allList = new ArrayList<List<HomeIndexData>>();
		// For 5 items arrSize is 3. Row 2 tries j = 4 and 5, but only index 4 exists, so the last
		// row holds one item.
		int arrSize = datas.size() % 2 == 0 ? datas.size() / 2 : datas.size() / 2 + 1;
		for (int i = 0; i < arrSize; i++) {
			List<HomeIndexData> sub = new ArrayList<HomeIndexData>();
			for (int j = i * 2; j <= (i + 1) * 2 - 1; j++) {
				if (j <= datas.size() - 1) {
					sub.add(datas.get(j));
				}
			}
			allList.add(sub);
		}
	}

	private void WidthHight() {
		// Integer arithmetic on index 0 of getDisplayWidth's result: 1080 gives 216 + 7 = 223, and
		// that value is used for both sides.
		mWidth = SystemUtils.getDisplayWidth(mContext)[0] / 5 + SystemUtils.getDisplayWidth(mContext)[0] / 150;
		mHight = mWidth;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_two_horizontallistview, null);
			viewHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			viewHolder.r1 = (RelativeLayout) convertView.findViewById(R.id.r1);
			viewHolder.r2 = (RelativeLayout) convertView.findViewById(R.id.r2);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both images are made square on every bind, so recycled rows keep the same size.
		RelativeLayout.LayoutParams Picture = new RelativeLayout.LayoutParams(mWidth, mHight);
		viewHolder.imageView2.setLayoutParams(Picture);
		viewHolder.imageView1.setLayoutParams(Picture);

		List<HomeIndexData> two = allList.get(position);
		for (int i = 0; i < two.size(); i++) {
			// Logged once per item in the row. The key joins listPostion, a literal 1 and
			// position: listPostion 2 and position 4 give "e|3|21|2|4".
			mStatistic.addStatist("show", "e|3|" + listPostion + "" + 1 + "|2|" + position, null);

			if (i == 0) {
				final HomeIndexData homeIndexData = two.get(i);// 得到页面数据
				String str = homeIndexData.text2;
				// strSplit fills width and height, which are used here to load the image at a
				// third of its stored size. If text2 is empty or not JSON, they are 0.
				strSplit(str);

				// The next strSplit call overwrites the shared fields, so this item's values are
				// copied into finals for the click listener.
				final long clickImageId = imageId;
				final int clickWidth = width;
				final int clickHeight = height;
				final int clickUserId = userId;
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl, viewHolder.imageView1, width / 3, height / 3, ImageLoaderManager.PICTURE);// 显示图片

				// contains is a substring test and "adv" is checked first, so a link holding both
				// words takes the advert branch. linkData must be non-null here.
				if (homeIndexData.linkData.contains("adv")) {
					viewHolder.imageView1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "j");
								advImageclick(homeIndexData);
							}
						}
					});
				} else if (homeIndexData.linkData.contains("activity")) {
					viewHolder.imageView1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "i");
								activityImageclick(SplitLinkData(homeIndexData.linkData));
							}
						}
					});
				} else {
					viewHolder.imageView1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "k");
								// onimageClick reads the userId field, which later binds
								// overwrite, so the field is reset to this item's value first.
								userId = clickUserId;
								onimageClick(clickImageId + "", clickWidth, clickHeight, homeIndexData.imageUrl, homeIndexData);
							}
						}
					});
				}
			} else if (i == 1) {
				// Same handling as the first item, bound to the second image view.
				final HomeIndexData homeIndexData = two.get(i);
				String str = homeIndexData.text2;
				strSplit(str);

				final long clickImageId = imageId;
				final int clickWidth = width;
				final int clickHeight = height;
				final int clickUserId = userId;
				ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl, viewHolder.imageView2, width / 3, height / 3, ImageLoaderManager.PICTURE);

				if (homeIndexData.linkData.contains("adv")) {
					viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "j");
								advImageclick(homeIndexData);
							}
						}
					});
				} else if (homeIndexData.linkData.contains("activity")) {
					viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "i");
								activityImageclick(SplitLinkData(homeIndexData.linkData));
							}
						}
					});
				} else {
					viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!SystemUtils.isFastDoubleClick()) {
								mStatistic.addStatist("click", "e|3|" + listPostion + "" + 1 + "|2|" + position, "k");
								userId = clickUserId;
								onimageClick(clickImageId + "", clickWidth, clickHeight, homeIndexData.imageUrl, homeIndexData);
							}
						}
					});
				}
			}
		}

		// An image is shown only when its row holds an item for it.
		viewHolder.imageView1.setVisibility(two.size() > 0 ? View.VISIBLE : View.GONE);
		if (two.size() < 2) {
			// Clearing the drawable and the listener stops a recycled row from keeping the
			// previous row's second image or click action.
			viewHolder.imageView2.setImageDrawable(null);
			viewHolder.imageView2.setOnClickListener(null);
			viewHolder.imageView2.setVisibility(View.GONE);
		} else {
			viewHolder.imageView2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Takes effect for rows bound after the call; rows already shown keep their old keys.
	 */
	public void setListPostion(int listPostion) {
		this.listPostion = listPostion;
	}

	class ViewHolder {

		ImageView imageView1;
		ImageView imageView2;
		RelativeLayout r1;
		RelativeLayout r2;
	}

	/**
	 * Scratch fields filled by strSplit for the item being bound and read right after the call.
	 */
	private long imageId;
	private int width;
	private int height;
	private String Tag;
	private String creatTime;
	private int userId;
	private int activityId;

	/**
	 * optLong and optInt give 0, and optString gives "", for missing keys. When the JSON fails to
	 * parse, the exception is only printed; imageId, width and height are then 0 and the other
	 * fields keep their old values.
	 */
	private void strSplit(String str) {
		imageId = 0;
		width = 0;
		height = 0;
		// Parsing runs only for non-empty text; otherwise the three reset values stay 0.
		if (!TextUtils.isEmpty(str) && (str != null || str.length() != 0)) {
			try {

				JSONObject jsonObject = new JSONObject(str);
				imageId = jsonObject.optLong("imageId");
				height = jsonObject.optInt("height");
				width = jsonObject.optInt("width");
				Tag = jsonObject.optString("tag");
				creatTime = jsonObject.optString("creatTime");
				userId = jsonObject.optInt("userId");
				activityId = jsonObject.optInt("activityId");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The asset page opens only when both sizes are positive, so a click on an item whose text2
	 * lacked them does nothing. imageId arrives as a decimal string. ARG_USER_ID is added only for
	 * a positive userId, and ARG_PARAM_TYPE is 2 when linkData contains "userImage", else 1.
	 */
	public void onimageClick(String imageId, int width, int height, String imageurl, HomeIndexData homeIndexData) {
		Intent intent = new Intent(mContext, MWTAssetActivity.class);
		if (width > 0 && height > 0 && imageId.length() > 0) {
			CircleCommentContentData mContentData = new CircleCommentContentData(width, height);
			intent.putExtra("IMAGEINFO", mContentData);
			intent.putExtra("ARG_ASSETID", imageId);
			intent.putExtra("IMAGEURL", imageurl);
			intent.putExtra("RESULT", homeIndexResult);
			intent.putExtra("searchKey", homeIndexResult.sourceData);
			if (userId > 0) {
				intent.putExtra("ARG_USER_ID", userId);
			}
			if (homeIndexData.linkData.contains("userImage")) {
				intent.putExtra("ARG_PARAM_TYPE", 2);
			} else {
				intent.putExtra("ARG_PARAM_TYPE", 1);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * Receives the part of linkData after its first colon as the activity id and passes it to
	 * Activity_Info.
	 */
	private void activityImageclick(String activityId) {
		Intent intent = new Intent();
		intent.setClass(mContext, Activity_Info.class);
		intent.putExtra(Activity_Info.ACTIVITY_ID, activityId);
		mContext.startActivity(intent);
	}

	/**
	 * Puts the item's image URL, its caption text1 and the link after the first colon into the
	 * extras for MWTContentActivity.
	 */
	private void advImageclick(HomeIndexData indexData) {
		String link = SplitLinkData(indexData.linkData);
		MWTHomeRotation homeRotation = new MWTHomeRotation();

		homeRotation.HCoverUrl = indexData.imageUrl;
		homeRotation.Url = link;
		homeRotation.Caption = indexData.text1;
		homeRotation.Subtitle = indexData.text2;
		Intent intent = new Intent();
		intent.setClass(mContext, MWTContentActivity.class);
		intent.putExtra("content", "1244");
		intent.putExtra("contentUrl", homeRotation.Url);
		intent.putExtra("imageUrl", homeRotation.HCoverUrl);
		intent.putExtra("caption", homeRotation.Caption);
		mContext.startActivity(intent);
	}

	/**
	 * Returns the text after the first colon, so "activity:15" gives "15". Without a colon,
	 * indexOf is -1 and the whole string comes back.
	 */
	private String SplitLinkData(String LinkData) {
		int sp = LinkData.indexOf(":");
		return LinkData.substring(sp + 1, LinkData.length());
	}
}
