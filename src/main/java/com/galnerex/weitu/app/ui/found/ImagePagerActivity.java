/*
 * Full-screen picture viewer. onCreate reads the URL list, the captions, an optional single image
 * and a start index from the intent, then normalises them. It hands the list to a PagerAdapter
 * that creates one zoomable view per page. Both the page-change listener and the initial call go
 * through showPageInfo, which updates the position indicator and the caption for the shown page. A
 * tap on any page finishes the activity, while a pinch is taken by ZoomImageView.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through and zoom with two fingers; a tap closes the screen.
 * Extras: image_urls (the pictures), image_index (the first one shown), captions, and image (a
 * single picture, used when there is no list).
 */
public class ImagePagerActivity extends MWTBase2Activity {

	private ViewPager mPager;
	private TextView indicator;
	private TextView captionView;
	private ArrayList<String> urls;
	private ArrayList<String> captions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_activity);
		GoneBar();
		// Captions may be null or shorter than urls and are matched to pictures by position.
		urls = getIntent().getStringArrayListExtra("image_urls");
		captions = getIntent().getStringArrayListExtra("captions");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		String image = getIntent().getStringExtra("image");
		// The single image is used only when the list is missing or empty; otherwise it is
		// ignored.
		if (urls.isEmpty() && !TextUtils.isEmpty(image)) {
			urls.add(image);
		}
		int index = getIntent().getIntExtra("image_index", 0);
		// An out-of-range index falls back to the first picture. With an empty list it stays 0 and
		// the pager shows nothing.
		if (index < 0 || index >= urls.size()) {
			index = 0;
		}

		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		captionView = (TextView) findViewById(R.id.image_pager_caption);
		mPager = (ViewPager) findViewById(R.id.image_pager);
		mPager.setAdapter(new PicturePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageInfo(position);
			}
		});
		// The first page appears without animation. Selecting the item already current, such as 0,
		// reports no page change, so showPageInfo is also called directly.
		mPager.setCurrentItem(index, false);
		showPageInfo(index);
	}

	private void showPageInfo(int position) {
		// Example: position 2 of 5 pictures shows "3/5"; with a single picture the indicator is
		// blank.
		indicator.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
		String caption = captions != null && position < captions.size() ? captions.get(position) : null;
		// A caption holding the text "null" is hidden like an empty one.
		if (TextUtils.isEmpty(caption) || "null".equalsIgnoreCase(caption)) {
			captionView.setVisibility(View.GONE);
		} else {
			captionView.setVisibility(View.VISIBLE);
			captionView.setText(caption);
		}
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is made for each page, and destroyItem removes it, so page views are not
			// reused.
			ZoomImageView imageView = new ZoomImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoaderManager.getImageLoaderManager(ImagePagerActivity.this).setDisplayImage(urls.get(position), imageView, -1, -1, ImageLoaderManager.PICTURE);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * A picture that two fingers zoom between its normal size and four times it.
	 */
	private static class ZoomImageView extends ImageView {
		private final ScaleGestureDetector scaleDetector;
		/**
		 * Current zoom, kept between 1 and 4 across successive gestures.
		 */
		private float scale = 1f;

		ZoomImageView(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// The gesture factor multiplies the previous scale and is then clamped. For
					// example, scale 3 with factor 1.5 gives 4.5, stored as 4. The pivot follows
					// the fingers' focus point, so the zoom centres there.
					scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
					setPivotX(detector.getFocusX());
					setPivotY(detector.getFocusY());
					setScaleX(scale);
					setScaleY(scale);
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			// Single-finger events fall through to ImageView, which delivers the tap that closes
			// the screen.
			if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
				// Keeps the pager from swiping while zooming.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
