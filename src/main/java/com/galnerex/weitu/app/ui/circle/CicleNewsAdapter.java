/*
 * Binds article summaries (cover image, title, source and relative age) to list rows, and opens
 * MWTContentActivity when a row's image is tapped. The owner feeds it through notifyDta, which
 * replaces or extends the adapter's own list and then refreshes the view.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.service.Page;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CicleNewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Page> page = new ArrayList<>();
	private int mWidht;
	private int mHeight;
	
	public CicleNewsAdapter(Context context) {
		mContext = context;
		// Computes a banner height that keeps a 610x304 image's proportions at the screen width;
		// with a width of 1080, scace is about 1.7705 and mHeight is ceil(538.23) = 539.
		int imageWidth = 610;
		int imageHeight = 304;
		mWidht = SystemUtils.getDisplayWidth(context)[0];
		float scace = (float) mWidht / imageWidth;
		mHeight = (int) Math.ceil(imageHeight * scace);
	}
	@Override
	public int getCount() {
		return page.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		newsHolder holder = null;
		// Row views are inflated once and their child views cached in the tag, so recycled rows
		// skip the findViewById lookups.
		if(convertView==null){
			
			convertView = View.inflate(mContext, R.layout.itemciclenews, null);
			holder = new newsHolder();
			holder.img_news = (ImageView) convertView.findViewById(R.id.img_news);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			holder.tv_newsinfo = (TextView) convertView.findViewById(R.id.tv_newsinfo);
			convertView.setTag(holder);
		}else {
			holder = (newsHolder) convertView.getTag();
		}
		
		final Page articleData = page.get(position);
		
		if(articleData!=null){
			String imageUrl = articleData.coverUrl;
			ImageLoaderManager.getImageLoaderManager(mContext)
			.setDisplayImageSmall(imageUrl, holder.img_news, -1, -1, ImageLoaderManager.PICTURE);
			holder.news_title.setText(articleData.title);
			holder.tv_newsinfo.setText(articleData.source+" | "+convert2String(articleData.creatTime));
			// The listener is set again on every bind, so a recycled row opens the article it
			// currently shows.
			holder.img_news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent newsIntent = new Intent(mContext, MWTContentActivity.class);
					newsIntent.putExtra("content", articleData.summary);
					// The same id-based URL is used both for loading and for sharing the article.
					newsIntent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys+"?id="+articleData.id);
					newsIntent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys+"?id="+articleData.id);
					Log.e("", NetRequestParams.NetUr.articleSys+"?id="+articleData.id);
					newsIntent.putExtra("imageUrl", articleData.coverUrl);
					newsIntent.putExtra("caption", articleData.subtitle);
					newsIntent.putExtra("SOURCE", 1);
					mContext.startActivity(newsIntent);
				}
			});
			
		}
		
		return convertView;
	}
	
	public void notifyDta(boolean isClean, List<Page> page){
		
		// addAll copies the elements into this adapter's own list, so later changes to the
		// caller's list do not appear here until notifyDta is called again.
		if(isClean){
			this.page.clear();
			this.page.addAll(page);
		}else {
			this.page.addAll(page);
		}
		notifyDataSetChanged();
	}

	class newsHolder{
		ImageView img_news;
		TextView news_title,tv_newsinfo;
	}
	
	
	/**
	 * Buckets the age by whole elapsed seconds with integer division: under 60 s gives "刚刚", then
	 * minutes, hours, and otherwise days. For example, 5,400,000 ms ago is 5400 s, which falls in
	 * the hour bucket and prints "1小时前". A timestamp in the future gives a negative difference and
	 * also shows "刚刚".
	 */
	private String convert2String(long timelong) {
		long time = timelong;
		long currentTime = System.currentTimeMillis();
		String str = "";
		// 小于1分钟
		if ((currentTime - time) / 1000 < 60) {
			str = "刚刚";
		} // 大于1分钟 小于1小时
		else if ((currentTime - time) / 1000 >= 60
				&& (currentTime - time) / 1000 < (60 * 60)) {
			str = (currentTime - time) / 1000 / 60 + "分钟前";
		} // 大于1小时 小于1天
		else if ((currentTime - time) / 1000 >= (60 * 60)
				&& (currentTime - time) / 1000 < (60 * 60 * 24)) {
			str = (currentTime - time) / 1000 / 3600 + "小时前";
		} // 时间差大于1天
		else {
			str = (currentTime - time) / 1000 / (3600 * 24) + "天前";
		}
		return str;
	}
	
	
}
