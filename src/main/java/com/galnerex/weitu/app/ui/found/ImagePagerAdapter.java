/*
 * Feeds an endless banner ViewPager from a fixed list of page views. setImage loads each banner
 * picture into its page and attaches a click handler. The adapter maps the huge position range
 * onto those views by remainder. One view can be requested for several positions at once, so
 * mPageUses counts how many positions hold it, and destroyItem detaches it only when the last one
 * goes. A click calls open with the banner's index, which reads the link of the matching
 * HomeIndexData and starts the screen it names.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endless banner of the found page. Page views are reused modulo their count; a tap follows the
 * banner's link: "activitylist", "articlelist", "activity:&lt;id&gt;", or a web page.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> imageIdList;
	private List<View> imageViews;
	private ArrayList<HomeIndexData> mCarouselFigures;
	private ArrayList<MWTHomeRotation> homeRotations;
	/**
	 * Maps each view to the number of pager positions currently holding it; a view missing from
	 * the map is held by none.
	 */
	private Map<View, Integer> mPageUses = new HashMap<View, Integer>();

	public ImagePagerAdapter(Context context, ArrayList<String> imageIdList, List<View> imageViews,
			ArrayList<HomeIndexData> carouselFigures, ArrayList<MWTHomeRotation> homeRotations) {
		this.mContext = context;
		this.imageIdList = imageIdList;
		this.imageViews = imageViews;
		this.mCarouselFigures = carouselFigures;
		this.homeRotations = homeRotations;
		setImage();
	}

	/**
	 * Binds every banner that has a page view; pictures are screen wide and half as tall.
	 */
	private void setImage() {
		// Example: on a screen 1080 pixels wide, each picture is requested at 1080 by 540.
		int width = SystemUtils.getDisplayWidth(mContext)[0];
		// Only as many banners are bound as there are both URLs and page views; extra entries on
		// either side are left untouched.
		int count = Math.min(imageIdList.size(), imageViews.size());
		for (int i = 0; i < count; i++) {
			ImageView imageView = imageViewOf(imageViews.get(i));
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(imageIdList.get(i), imageView, width, width / 2, ImageLoaderManager.PICTURE);
			// Copied into a final local so each listener keeps its own index into the carousel
			// data.
			final int position = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that follow each other too quickly are dropped by the double-click
					// guard.
					if (!SystemUtils.isFastDoubleClick()) {
						open(position);
					}
				}
			});
		}
	}

	/**
	 * The banner's picture view: the page itself, its first picture, or one added to fill it.
	 */
	private ImageView imageViewOf(View page) {
		if (page instanceof ImageView) {
			return (ImageView) page;
		}
		if (page instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) page;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof ImageView) {
					return (ImageView) group.getChildAt(i);
				}
			}
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			group.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}
		// Any other page kind gets a new ImageView that is not added to the page.
		return new ImageView(mContext);
	}

	private void open(int position) {
		// A banner with no matching carousel entry does nothing when tapped.
		if (mCarouselFigures == null || position >= mCarouselFigures.size()) {
			return;
		}
		HomeIndexData figure = mCarouselFigures.get(position);
		// A null link is treated as empty text and falls through to the web-page branch.
		String link = figure.linkData != null ? figure.linkData : "";
		Intent intent = new Intent();
		if (link.equals("activitylist")) {
			intent.setClass(mContext, NewActicityActivity.class);
		} else if (link.equals("articlelist")) {
			intent.setClass(mContext, NewFoundActivity.class);
		} else if (link.startsWith("activity:")) {
			intent.setClass(mContext, Activity_Info.class);
			// Example: "activity:42" passes the id "42".
			intent.putExtra(Activity_Info.ACTIVITY_ID, link.substring(link.indexOf(":") + 1));
		} else {
			// A link containing both "adv" and ":" keeps the text after its first colon, so
			// "adv:x" gives "x". Any other link is used whole.
			String url = link.contains("adv") && link.contains(":") ? link.substring(link.indexOf(":") + 1) : link;
			// The rotation entry at the same index supplies the URL only when the link yields
			// none.
			if (homeRotations != null && position < homeRotations.size() && TextUtils.isEmpty(url)) {
				url = homeRotations.get(position).Url;
			}
			// With no URL from either source, the tap does nothing.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			intent.setClass(mContext, MWTContentActivity.class);
			intent.putExtra("content", figure.text1);
			intent.putExtra("shareUrl", url);
			intent.putExtra("contentUrl", url);
			intent.putExtra("imageUrl", figure.imageUrl);
			intent.putExtra("caption", figure.text1);
		}
		// Every branch that reaches this line has given the intent a target class.
		mContext.startActivity(intent);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 page views, position 7 uses view 1.
		View view = imageViews.get(position % imageViews.size());
		// A view still attached elsewhere is detached first, because adding a view that already
		// has a parent throws.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		Integer uses = mPageUses.get(view);
		mPageUses.put(view, uses == null ? 1 : uses + 1);
		return view;
	}

	/**
	 * With no page views the count is 0, so instantiateItem is never called and its remainder
	 * never divides by zero.
	 */
	@Override
	public int getCount() {
		// Endless; positions fold back onto the page views.
		return imageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer uses = mPageUses.get(view);
		// The view stays attached while another position still uses it. It is removed only when
		// its count is 1 or it has no entry.
		if (uses != null && uses > 1) {
			mPageUses.put(view, uses - 1);
			return;
		}
		mPageUses.remove(view);
		container.removeView(view);
	}
}
