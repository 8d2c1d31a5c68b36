/*
 * Holds the stories of one category in memory and shows them as rows with a cover, a title and a
 * source/time line. refresh asks the article service for the first PAGE_SIZE stories and replaces
 * the list. loadMore asks for the stories after the id of the last one held and appends them. Each
 * request reports to an optional MWTCallback. A failed refresh with nothing shown turns on the
 * error page, whose tap runs refresh again.
 */
package com.galnerex.weitu.app.ui.found;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTRestManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.MWTArticleService;
import com.galnerex.weitu.app.protocol.service.MWTNewArticleData;
import com.galnerex.weitu.app.protocol.service.Page;
import com.galnerex.weitu.app.utils.ErrorPageManager;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Picture stories of one category (subType is the category id, -1 for all; categoryName is its
 * name, which the rows do not repeat), paged by the id of
 * the last story. Each item is the story's Page. When the first page cannot be loaded, the error
 * page is shown and a tap on it tries again.
 */
public class MWTSubFoundAdapter extends BaseAdapter {

	/**
	 * Stories requested per call, for both refresh and loadMore.
	 */
	private static final int PAGE_SIZE = 20;

	private Activity mActivity;
	private ErrorPageManager errorPageManager;
	private int subType;
	private boolean isCircle;
	/**
	 * Stories shown, in the order the server sent them; refresh replaces the list and loadMore
	 * appends to it.
	 */
	private List<Page> pages = new ArrayList<Page>();

	public MWTSubFoundAdapter(Activity activity, ErrorPageManager errorPageManager, int subType, String categoryName) {
		this.mActivity = activity;
		this.errorPageManager = errorPageManager;
		this.subType = subType;
	}

	/**
	 * true when the list is shown inside the circle; the rows look the same either way.
	 */
	public void setisCircle(boolean isCircle) {
		this.isCircle = isCircle;
	}

	/**
	 * The service is requested from the shared rest manager for every call.
	 */
	private MWTArticleService service() {
		return MWTRestManager.getInstance().create(MWTArticleService.class);
	}

	public void refresh(final MWTCallback callback) {
		service().fetchNewFoundActicles1(subType, subType, PAGE_SIZE, new Callback<MWTNewArticleData>() {
			@Override
			public void success(MWTNewArticleData data, Response response) {
				// The list is cleared only on success, so a failed refresh keeps what was shown
				// before.
				pages.clear();
				// A response missing data, its inner data or its page leaves the list empty but is
				// still reported as success.
				if (data != null && data.data != null && data.data.page != null) {
					pages.addAll(data.data.page);
				}
				notifyDataSetChanged();
				if (errorPageManager != null) {
					errorPageManager.hideVisibility();
				}
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// The error page appears only when there is nothing to show. A failed refresh over
				// existing stories only reports to the callback.
				if (pages.isEmpty() && errorPageManager != null) {
					errorPageManager.showVisibility();
					errorPageManager.setErrorPageOnclikc(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The retry runs without a callback, because no pull indicator is
							// waiting for it.
							refresh(null);
						}
					});
				}
				if (callback != null) {
					callback.failure(new MWTError(-1, error.getMessage()));
				}
			}
		});
	}

	public void loadMore(final MWTCallback callback) {
		// The cursor is the id of the last story held, or -1 when none are held. Example: stories
		// with ids 90, 85 and 80 give 80.
		int prefix = pages.isEmpty() ? -1 : pages.get(pages.size() - 1).id;
		service().fetchNewFoundActicles(subType, subType, prefix, PAGE_SIZE, new Callback<MWTNewArticleData>() {
			@Override
			public void success(MWTNewArticleData data, Response response) {
				// An empty page leaves the list unchanged and still reports success. Stories are
				// appended as received, without checking for ids already held.
				if (data != null && data.data != null && data.data.page != null && !data.data.page.isEmpty()) {
					pages.addAll(data.data.page);
					notifyDataSetChanged();
				}
				if (callback != null) {
					callback.success();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (callback != null) {
					callback.failure(new MWTError(-1, error.getMessage()));
				}
			}
		});
	}

	/**
	 * The story list has no sliding banner, so there is nothing to start.
	 */
	public void startAutoScroll() {
	}

	/**
	 * See startAutoScroll.
	 */
	public void stopAutoScroll() {
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the story id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a row is inflated and its views cached in a Holder only when no
		// convertView is offered.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.itemciclenews, null);
			holder = new Holder();
			holder.img_news = (ImageView) convertView.findViewById(R.id.img_news);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			holder.tv_newsinfo = (TextView) convertView.findViewById(R.id.tv_newsinfo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Page page = pages.get(position);
		String cover = page.coverUrl;
		// Several covers are separated by commas; the first is shown.
		if (!TextUtils.isEmpty(cover) && cover.contains(",")) {
			// Example: "a.jpg,b.jpg" becomes "a.jpg".
			cover = cover.substring(0, cover.indexOf(","));
		}
		// Covers are requested at screen width and half that height, for example 720 by 360.
		int width = SystemUtils.getDisplayWidth(mActivity)[0];
		ImageLoaderManager.getImageLoaderManager(mActivity).setDisplayImageSmall(cover, holder.img_news, width, width / 2, ImageLoaderManager.PICTURE);
		holder.news_title.setText(page.title);
		String time = SystemUtils.convert2String(page.creatTime);
		// Example: source "X" gives "X | " followed by the time; without a source only the time is
		// shown.
		holder.tv_newsinfo.setText(TextUtils.isEmpty(page.source) ? time : page.source + " | " + time);
		return convertView;
	}

	class Holder {
		ImageView img_news;
		TextView news_title, tv_newsinfo;
	}
}
