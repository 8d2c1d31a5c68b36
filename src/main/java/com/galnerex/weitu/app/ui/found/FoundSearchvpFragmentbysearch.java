/*
 * Shows a pull-to-refresh staggered grid of image search results for one search name, with header
 * tiles for the sub-categories of one search ID above it. Once the view is built, the sub-category
 * request runs. When that request succeeds or fails, the adapter is attached and the first results
 * page is requested. The num field tracks the page: pulling down resets it to page one and
 * replaces the list, and pulling up moves to the next page and appends it. Tapping a header tile
 * runs a keyword search and opens the search screen with the asset IDs it found. Tapping a result
 * opens one of two detail screens, depending on whether the asset has a user.
 */
package com.galnerex.weitu.app.ui.found;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.SearchChildrenResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.qjSearch.QJAPiSearchManager;
import com.galnerex.weitu.app.ui.qjSearch.QJApiClientParam;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.widget.Recf_DeinfoImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class FoundSearchvpFragmentbysearch extends Fragment {
	
	private PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
	private StaggeredGridView lv_listview;
	private ListAdapter adapter;
	/**
	 * Current results page, starting at 1. initSearch reads it to decide whether a response
	 * replaces or extends the adapter's list.
	 */
	private int num = 1;
	private int size = 20;
	private Context mContext;
	private String searchID;
	private String searchName;
	
	/**
	 * Stores the ID and name in the argument bundle under the same keys that onCreateView reads
	 * back.
	 */
	public  static FoundSearchvpFragmentbysearch newInstance(String id,String name){
		FoundSearchvpFragmentbysearch  fragment = new FoundSearchvpFragmentbysearch();
		final Bundle args = new Bundle();
		args.putString("searchid",id);
		args.putString("searchname",name);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This context is used afterwards for inflating views, showing toasts and the progress
		// HUD, loading images and starting activities.
		mContext = this.getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = View.inflate(mContext, R.layout.ly_foundsearchfragmentbysearch, null);
		initView(view);
		// The arguments must be read before initheadData runs, because it uses searchID directly
		// and searchName through initSearch.
		searchID = getArguments().getString("searchid");
		searchName =  getArguments().getString("searchname");
		initheadData();
		return view;
	}
	
	/**
	 * 获取search信息
	 */
	private void initSearch() {
		// Requests page num of results for searchName. The other fixed arguments are passed as
		// they stand.
		Map<String, Object> urlParams = QJApiClientParam.getqjApiClientParam().
				SearchImage(searchName, "2", "","", "","50", num+"","");
		QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.SearchImage, urlParams,
				new NetRequestParams.OnResultListener() {
					@Override
					public synchronized void onGetResult(Object data, int iError) {
						// After a network error on a later page, num steps back so the next
						// pull-up asks for the same page again. For example, a failed page 3
						// leaves num at 2. The response is still parsed, and because num is then
						// above 1 it is appended.
						if (iError == NetRequestParams.NETERROR && num > 1) {
							num--;
						}
						List<MWTAsset> mlist = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) data);
						// Page 1 replaces the whole list, and any later page is added after the
						// current items.
						if (num == 1) {
							adapter.setData(true,mlist);
						} else {
							adapter.setData(false,mlist);
						}
						SVProgressHUD.dismiss(mContext);
						// Ends the pull-to-refresh animation on every response, failed or not.
						pullToRefreshStaggeredGridView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * 获取head小分类
	 */
	private void initheadData() {
		HomeManager homeManager = HomeManager.getInstall(mContext);
		homeManager.getSearchsmall(searchID, 1, 30, new OnAsyncResultListener<SearchChildrenResult>() {
			@Override
			public void onSuccess(SearchChildrenResult reustlt) {
				if (reustlt!=null){
					List<SearchChildrenResult.DataBean.ListBean> mlist=reustlt.data.list;
					// Builds one header view for each sub-category and adds them in list order.
					for (int i=0;i<reustlt.data.list.size();i++){
						View view = View.inflate(mContext,R.layout.ly_picsearchitem,null);
						TextView tv_picname = (TextView) view.findViewById(R.id.tv_picname);
						TextView tv_piccount = (TextView) view.findViewById(R.id.tv_piccount);
						ImageView iv_imagepic = (ImageView) view.findViewById(R.id.iv_imagepic);
						tv_picname.setText(mlist.get(i).name);
						if (!TextUtils.isEmpty(mlist.get(i).logo)){
							String smallUrl = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(mlist.get(i).logo,640,640);
							Picasso.get()
									.load(smallUrl)
									.config(Bitmap.Config.RGB_565)
									.into(iv_imagepic);
						}
						tv_piccount.setText(mlist.get(i).imageCount+"张图片");
						// The key is copied into a final local so each tile's click searches its
						// own sub-category.
						final String name = mlist.get(i).searchKey;
						iv_imagepic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goSearch(name);
							}
						});
						lv_listview.addHeaderView(view);
					}
					// The adapter is attached only after all header views are added, and only then
					// is the first results page requested.
					lv_listview.setAdapter(adapter);
					initSearch();
				}
			}
			
			@Override
			public void onCache(int code, SearchChildrenResult reustlt) {
				
			}
			
			@Override
			public void onFailure(int code, String msg) {
				// If the sub-category request fails, no headers are added, but the same
				// attach-then-search order is kept.
				lv_listview.setAdapter(adapter);
				initSearch();
			}
		});
	}

	private void initView(View view){
		pullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView)view.findViewById(R.id.search_GridView);
		lv_listview = pullToRefreshStaggeredGridView.getRefreshableView();
		// BOTH turns on pull-down to reload and pull-up to load the next page.
		pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ListAdapter();
		pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> listViewPullToRefreshBase) {
				num = 1;
				initSearch();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				num = num+1;
				initSearch();
			}
		});
		
	}
	
	private void goSearch(String keyWord) {
		// An empty or null keyword only shows a toast, and no request is sent.
		if (TextUtils.isEmpty(keyWord)) {
			Toast.makeText(mContext, "搜索的内容不要为空！", Toast.LENGTH_SHORT).show();
		} else {
			performSearch(keyWord);
		}
	}
	/**
	 * 搜索接口
	 *
	 * @param keyWord
	 */
	private void performSearch(final String keyWord) {
		// The progress HUD shown here is dismissed on both the error path and the success path of
		// the callback.
		SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
		Map<String, Object> urlParams = QJApiClientParam.getqjApiClientParam().
				SearchImage(keyWord + "", "2", "","", "","50", "1","");
		QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.SearchImage, urlParams,
				new NetRequestParams.OnResultListener() {
					@Override
					public synchronized void onGetResult(Object data, int iError) {
						// On a network error the search ends after the HUD is dismissed, and no
						// screen is opened.
						if (iError == NetRequestParams.NETERROR) {
							SVProgressHUD.dismiss(mContext);
							return;
						}
						List<MWTAsset> mlist = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) data);
						SVProgressHUD.dismiss(mContext);
						int itemcount = mlist.size();
						String[] assetIDs = new String[itemcount];
						// Asset IDs are collected in the same order as the results and passed as
						// an array.
						for (int i = 0; i < itemcount; i++) {
							String assetID = mlist.get(i).getAssetID();
							assetIDs[i] = assetID;
						}
						Intent intent = new Intent(mContext, MWTSearchActivity.class);
						intent.putExtra("ARG_KEYWORD", keyWord + "");
						intent.putExtra("ARG_ASSETIDS", assetIDs);
						intent.putExtra("FROMCLASSIFY", false);
						mContext.startActivity(intent);
					}
				});
	}
	/**
	 * Backs the grid with the current results. setData either replaces the list or appends to it,
	 * then redraws the grid.
	 */
	class ListAdapter extends BaseAdapter {
		private List<MWTAsset> mlist = new ArrayList<>();
		@Override
		public int getCount() {
			return mlist.size();
		}
		
		@Override
		public Object getItem(int i) {
			return null;
		}
		
		@Override
		public long getItemId(int i) {
			return 0;
		}

			/**
			 * 初始化数据
			 *
			 */
			public void setData(boolean isclear, List<MWTAsset> list)
			{
				if (isclear )
				{
					// A replacement keeps the passed list object itself, so later appends from
					// other pages go into that same list.
					mlist = list;
				}else
				{
					mlist.addAll(list);
				}
				notifyDataSetChanged();
			}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Recf_DeinfoImageView view = (Recf_DeinfoImageView) convertView;
			if (view == null) {
				view = new Recf_DeinfoImageView(mContext);
			}
			//获取检索到的数据
			final MWTAsset asset = mlist.get(position);
			if (asset != null ) {
				final MWTImageInfo info = asset.getImageInfo();
				if (info != null ) {
					// The tile height follows the image's height-to-width ratio, and falls back to
					// 1 when the width is 0 or the ratio works out to 0. For example, an image 800
					// wide and 1200 high gives 1.5.
					float rad = (info.width == 0) ? 1 : info.height / (float) info.width;
					
					if ( rad == 0 )
					{
						rad = 1;
					}
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setHeightRatio(rad);
					// Only a six-character value gets a "#" prefix and is parsed as a colour.
					// Other values leave the background unchanged.
					if ( !TextUtils.isEmpty(info.bgcolor) && info.bgcolor.length() == 6 )
					{
						view.setBackgroundColor(Color.parseColor("#"+info.bgcolor));
					}

					if (info.smallURL != null) {
						// The requested size keeps the tile's ratio. With a ratio of 1.5 it asks
						// for 320 by 480.
						ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(info.smallURL, view,320,(int)(320*rad),ImageLoaderManager.PICTURE);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An asset with a user opens the image pager. An asset without one
							// opens the asset detail screen.
							if(asset.user !=null){
								int userId =asset.user.id;
								ImageInfoModel datas =new ImageInfoModel();
								ArrayList<CircleCommentContentData> arrayList =new ArrayList<>();
								HashMap<Long, ImageDetailLikeData> user =new HashMap<Long, ImageDetailLikeData>();
								datas.setDatas(arrayList);
								datas.setUsers(user);
								datas.setSourceType(0);
								// This loop runs exactly once, so the model holds a single image
								// entry and a single user entry keyed by the user's ID.
								for (int i=0;i<1;i++) {
									if (!TextUtils.isEmpty(userId+"")) {
										if(asset.user!=null) {
											user.put(Long.parseLong(userId + ""), asset.user);
										}
									}
									CircleCommentContentData mContentData = new CircleCommentContentData();
									mContentData.height=asset.getImageInfo().height;
									mContentData.width=asset.getImageInfo().width;
									// The asset ID must parse as a long, or Long.parseLong throws
									// NumberFormatException here.
									mContentData.id=Long.parseLong(asset.getAssetID());
									mContentData.url=asset.getImageInfo().smallURL;
									mContentData.userId=userId;
									arrayList.add(mContentData);
								}
								
								Intent mIntent = new Intent(mContext, ActivityViewPageImageInfo.class);
								mIntent.putExtra("DATAINFO", datas);
								// Position 0 is used because the model holds only one entry.
								mIntent.putExtra("postion", 0);
								mContext.startActivity(mIntent);
							}else {
								Intent intent = new Intent(mContext, MWTAssetActivity.class);
								intent.putExtra("ARG_ASSETID", asset.getAssetID());
								intent.putExtra("ACTIVITYSOURCE", 1);
								intent.putExtra("ARG_PARAM_TYPE", 1);
								// Passes the fragment's search name, not the tapped image's tag,
								// as the search key.
								intent.putExtra("searchKey", searchName);
								intent.putExtra("ImageTag", asset.getImageInfo().tag);
								intent.putExtra("IMAGEURL", asset.getImageInfo().smallURL);
								CircleCommentContentData mContentData = new CircleCommentContentData(asset.getImageInfo().width,asset.getImageInfo().height);
								intent.putExtra("IMAGEINFO",mContentData);
								startActivity(intent);
							}
						}
					});
				}
			}
			return view;
		}
	}
	class Holder {
		ImageView iv_image;
	}

}
