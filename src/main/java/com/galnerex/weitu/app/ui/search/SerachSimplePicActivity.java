/*
 * Shows the results of an image similarity search: the top match sits in a list header and every
 * returned match sits in a two-way pull-to-refresh staggered grid. A previous screen stores the
 * first result page and its upload parameters in IntentHelper under the two public key constants.
 * onCreate reads them back before it builds the header and the first grid page. Pulling up asks
 * ViSearch for the next page by image id, and onSearchResult appends that page. Choosing or
 * cropping a new picture uploads it on a worker thread, and the isNewSerach flag then makes
 * onSearchResult close this screen and open a fresh one with the new results.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.visearch.DataHelper;
import com.galnerex.weitu.app.visearch.IntentHelper;
import com.galnerex.weitu.app.visearch.SearchAPI;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.visenze.visearch.android.ResultList;
import com.visenze.visearch.android.UploadSearchParams;
import com.visenze.visearch.android.ViSearch;
import com.visenze.visearch.android.model.Image;
import com.visenze.visearch.android.model.ImageResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class SerachSimplePicActivity extends MWTBase2Activity implements ViSearch.ResultListener {

	/**
	 * Page number of the last requested result page. Pull-up raises it before each request, a
	 * failed paging request rolls it back, and pull-down resets it to 1.
	 */
	private int page = 1;

	private int mWidth;

	private PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;

	private StaggeredGridView gridView;

	private View headView;

	private ImageView iv_resultimg;

	private ImageView iv_noresultimg;

	private TextView tv_result_title;

	private TextView tv_result_id;

	private RelativeLayout rl_search_noresult;

	private LinearLayout rl_search_result;

	private ViSearch viSearch;

	private ResultList resultListOnePage;

	/**
	 * Only ImageProcessRunnable.run sets this to true, just before a fresh upload. onSearchResult
	 * then restarts the screen instead of appending, and onSearchError leaves page untouched.
	 */
	private boolean isNewSerach = false;

	private ImageProcessRunnable imageProcessRunnable;

	private UploadSearchParams uploadSearchParams;

	/**
	 * Path of the file most recently uploaded by ImageProcessRunnable, passed on as the
	 * "imagepath" extra. It is separate from imagePath, which holds this screen's incoming query
	 * image.
	 */
	private String imagepath;

	private SimplePicAdapter adapter;

	/**
	 * Query image path taken from the "imagepath" extra; the header shows it and the crop action
	 * uses it as its source.
	 */
	private String imagePath;

	/**
	 * Image id of the query, returned with the first result page; pull-up searches by this id
	 * instead of uploading the picture again.
	 */
	private String imageID;

	/**
	 * Key under which the first result page is stored in IntentHelper; onSearchResult writes under
	 * it and initBundle reads it back.
	 */
	public static String StringresultListOnePage = "StringresultListOnePage";

	public static String StringUploadSearchParams = "StringUploadSearchParams";

	private Context mContext;

	/** 裁剪图片 */
	private static final int CROP_IMAGE = 100;

	/** 裁剪后图片的保存文件 */
	public static final File mCutfile = new File(Environment.getExternalStorageDirectory(),
			"/com.galnerex/weitu/imageloader/temporary_holder.jpg");

	/**
	 * The order of steps matters. initBundle must run before initHeadView and initOnePage, which
	 * read the loaded result page. initView must run before the header is attached because it
	 * assigns gridView, and the adapter must exist before initOnePage fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitleText("图片搜索");
		try {
			viSearch = SearchAPI.getInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		viSearch.setListener(this);
		setContentView(R.layout.lv_serachsimplepic);
		mWidth = SystemUtils.getDisplayWidth(mContext)[0];
		initBundle();
		initView();
		headView = View.inflate(mContext, R.layout.serachpichead, null);
		gridView.addHeaderView(headView);
		adapter = new SimplePicAdapter();
		gridView.setAdapter(adapter);
		initHeadView();
		initOnePage();
	}

	/**
	 * Height in pixels for an image drawn at half the display width with its aspect ratio kept.
	 * With mWidth 1080, width 800 and height 600, it gives 1080 / 800 / 2 * 600 = 405. A height of
	 * zero or less gives 0, which collapses the cell; callers pass only a positive width.
	 */
	private int mHeight(int width, int height) {
		if (height > 0) {
			return (int) ((float) mWidth / (float) width / 2.0f * (float) height);
		}
		return 0;
	}

	private void initView() {
		pullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.simple_pic_GridView);
		gridView = pullToRefreshStaggeredGridView.getRefreshableView();
		pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Pull-down only resets the page counter and ends the refresh animation after 500
				// ms. It sends no request, so the grid keeps what it already shows.
				page = 1;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						pullToRefreshStaggeredGridView.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Requests the next page of matches for the stored image id. The result arrives in
				// onSearchResult while isNewSerach is still false, so it is appended.
				page++;
				UploadSearchParams params = new UploadSearchParams();
				params.setImId(imageID);
				params.getBaseSearchParams().setPage(page);
				DataHelper.setIdSearchParams(params.getBaseSearchParams());
				viSearch.uploadSearch(params);
			}
		});
	}

	private void initHeadView() {
		iv_resultimg = (ImageView) headView.findViewById(R.id.iv_resultimg);
		tv_result_title = (TextView) headView.findViewById(R.id.tv_result_title);
		tv_result_id = (TextView) headView.findViewById(R.id.tv_result_id);
		iv_noresultimg = (ImageView) headView.findViewById(R.id.iv_noresultimg);
		rl_search_result = (LinearLayout) headView.findViewById(R.id.rl_search_result);
		rl_search_noresult = (RelativeLayout) headView.findViewById(R.id.rl_search_noresult);

		// The header shows the first result as the top match. With no result page or an empty
		// list, the result section is hidden and no click handlers are set.
		if (resultListOnePage != null) {
			if (resultListOnePage.getImageList().size() > 0) {
				final ImageResult imageResult = resultListOnePage.getImageList().get(0);
				Picasso.get().load(imageResult.getImageUrl()).config(Bitmap.Config.RGB_565).into(iv_resultimg);
				Map<String, String> fields = imageResult.getMetaData();
				String height = fields.get("height");
				String width = fields.get("width");
				String tag = fields.get("keywords_cn");
				tv_result_title.setText(tag);
				tv_result_id.setText("ID:" + imageResult.getImageName());

				rl_search_result.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MWTAssetActivity.class);
						// Opens the asset screen for this match; IMAGEINFO is added only when both
						// the width and height metadata are present.
						intent.putExtra("ARG_ASSETID", "" + SystemUtils.ImageIDto_Long(imageResult.getImageName()));
						intent.putExtra("ACTIVITYSOURCE", 1);
						intent.putExtra("ARG_PARAM_TYPE", 1);
						intent.putExtra("IMAGEURL", imageResult.getImageUrl());
						intent.putExtra("searchKey", tag);
						if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
							CircleCommentContentData mContentData = new CircleCommentContentData(Integer.parseInt(width), Integer.parseInt(height));
							intent.putExtra("IMAGEINFO", mContentData);
						}
						startActivity(intent);
					}
				});

				rl_search_noresult.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the no-result area crops the query image to a 640 by 640 square,
						// and the crop is then searched again.
						Uri imageUri = Uri.fromFile(new File(imagePath));
						startPhotoZoom(imageUri, 640);
					}
				});

				if (!TextUtils.isEmpty(imagePath)) {
					Picasso.get().load("file://" + imagePath).memoryPolicy(MemoryPolicy.NO_CACHE).config(Bitmap.Config.RGB_565).resize(640, 640).centerCrop().into(iv_noresultimg);
				}

			} else {
				rl_search_result.setVisibility(View.GONE);
			}
		} else {
			rl_search_result.setVisibility(View.GONE);
		}
	}

	private void initBundle() {

		imagePath = getIntent().getStringExtra("imagepath");
		// These objects come through IntentHelper, not the Intent extras; onSearchResult stores
		// them under the same keys just before it starts this activity.
		resultListOnePage = (ResultList) IntentHelper.getObjectForKey(StringresultListOnePage);
		uploadSearchParams = (UploadSearchParams) IntentHelper.getObjectForKey(StringUploadSearchParams);
		if (resultListOnePage != null) {
			imageID = resultListOnePage.getImId();
		}
	}

	private void initOnePage() {
		if (resultListOnePage != null) {
			// The first page replaces any grid content; later pages are appended from
			// onSearchResult.
			adapter.setData(resultListOnePage.getImageList(), true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps only the text before the first semicolon, so "sea;beach;sky" becomes "sea"; a null or
	 * empty tag gives an empty string.
	 */
	private String splitTag(String tag) {
		String resultTags = "";
		if (!TextUtils.isEmpty(tag)) {
			String[] temps = tag.split(";");
			resultTags = temps[0];
		}
		return resultTags;
	}

	/**
	 * Grid adapter that holds the accumulated ImageResult list. getItem and getItemId return fixed
	 * values, so rows are reached only through the list inside getView.
	 */
	class SimplePicAdapter extends BaseAdapter {

		private ArrayList<ImageResult> resultslist = new ArrayList<ImageResult>();

		@Override
		public int getCount() {
			return resultslist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * With isclean the list is replaced; otherwise the results are appended to what is already
		 * shown. In both cases the grid is told to redraw.
		 */
		private void setData(ArrayList<ImageResult> results, boolean isclean) {
			if (isclean) {
				resultslist.clear();
				resultslist.addAll(results);
			} else {
				resultslist.addAll(results);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimPicHolder holder;
			if (convertView == null) {
				holder = new SimPicHolder();
				convertView = View.inflate(mContext, R.layout.simpic_item, null);
				holder.iv_simpic = (ImageView) convertView.findViewById(R.id.iv_simpic);
				convertView.setTag(holder);
			} else {
				holder = (SimPicHolder) convertView.getTag();
			}
			final ImageResult imageResult = resultslist.get(position);
			if (imageResult != null) {

				Map<String, String> fields = imageResult.getMetaData();
				String height = fields.get("height");
				String width = fields.get("width");
				String tag = fields.get("keywords_cn");
				String imgright = fields.get("imgright");
				tag = splitTag(tag);
				// A recycled view may still carry the previous item's click handler and size, so
				// both are reset first. The cell stays at height 0 unless valid width and height
				// metadata are found.
				holder.iv_simpic.setOnClickListener(null);
				holder.iv_simpic.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, 0));
				if (!TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)) {
					int h = Integer.parseInt(height);
					int w = Integer.parseInt(width);
					if (h > 0 && w > 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight(w, h));
						holder.iv_simpic.setLayoutParams(params);
						Picasso.get().load(imageResult.getImageUrl()).config(Bitmap.Config.RGB_565).into(holder.iv_simpic);
						final String finalTag = tag;
						holder.iv_simpic.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, MWTAssetActivity.class);
								intent.putExtra("ARG_ASSETID", "" + SystemUtils.ImageIDto_Long(imageResult.getImageName()));
								intent.putExtra("ACTIVITYSOURCE", 1);
								intent.putExtra("ARG_PARAM_TYPE", 1);
								intent.putExtra("IMAGEURL", imageResult.getImageUrl());
								intent.putExtra("searchKey", finalTag);
								CircleCommentContentData mContentData = new CircleCommentContentData(w, h);
								intent.putExtra("IMAGEINFO", mContentData);
								startActivity(intent);
							}
						});
					}
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, 0);
					holder.iv_simpic.setLayoutParams(params);
				}

				// Results whose imgright value is not "1" are collapsed to zero height even after
				// being sized and loaded above, so they take no space in the grid.
				if (!"1".equals(imgright)) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, 0);
					holder.iv_simpic.setLayoutParams(params);
				}
			}
			return convertView;
		}

		class SimPicHolder {
			ImageView iv_simpic;
		}

	}

	@Override
	public void onSearchResult(ResultList resultList) {
		// After a fresh upload, this screen closes and a new instance starts with the new results
		// handed over through IntentHelper. Otherwise the page from a pull-up is appended.
		if (isNewSerach) {
			finish();
			Intent intent = new Intent(this, SerachSimplePicActivity.class);
			IntentHelper.addObjectForKey(resultList, StringresultListOnePage);
			IntentHelper.addObjectForKey(uploadSearchParams, StringUploadSearchParams);
			intent.putExtra("imagepath", imagepath);
			startActivity(intent);
		} else {
			if (resultList != null) {
				adapter.setData(resultList.getImageList(), false);
			}
			pullToRefreshStaggeredGridView.onRefreshComplete();
		}
	}

	@Override
	public void onSearchError(String errorMessage) {
		// A failed paging request undoes the page increment. If page 2 fails, page returns to 1
		// and the next pull-up asks for page 2 again.
		SVProgressHUD.dismiss(this);
		if (!isNewSerach) {
			page--;
		}
		pullToRefreshStaggeredGridView.onRefreshComplete();
	}

	@Override
	public void onSearchCanceled() {
		SVProgressHUD.dismiss(this);
		pullToRefreshStaggeredGridView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each accepted result names a picture file to search with: request 1 uses a fixed
		// temporary file, request 9 uses the "path" extra, and CROP_IMAGE uses the crop output
		// file. Each one shows a progress indicator and uploads on a new worker thread.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			viSearch.setListener(this);
			SVProgressHUD.showInView(this, "搜索中,请稍后", true);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/com.galnerex/galnerex_temp.jpg"));
			imageProcessRunnable = new ImageProcessRunnable(imageUri);
			imageProcessRunnable.start();
		} else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				viSearch.setListener(this);
				SVProgressHUD.showInView(this, "搜索中,请稍后", true);
				String path = data.getStringExtra("path");
				Uri imageUri = Uri.fromFile(new File(path));
				imageProcessRunnable = new ImageProcessRunnable(imageUri);
				imageProcessRunnable.start();
			}
		}
		if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
			viSearch.setListener(this);
			SVProgressHUD.showInView(this, "搜索中,请稍后", true);
			Uri imageUri = Uri.fromFile(mCutfile);
			imageProcessRunnable = new ImageProcessRunnable(imageUri);
			imageProcessRunnable.start();
		}
	}

	/**
	 * Launches the system crop action for a square, size-by-size JPEG written to mCutfile; the
	 * result comes back in onActivityResult as CROP_IMAGE. The crop source is the file
	 * PictureUtil.createAvataFile returns for imagePath, and the given uri is used only when that
	 * call throws.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		try {
			File file = PictureUtil.createAvataFile(imagePath);
			if (null != file) {
				intent.setDataAndType(Uri.fromFile(file), "image/*");
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent.setDataAndType(uri, "image/*");
		}
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		try {
			// 重新创建裁剪输出文件
			if (mCutfile.isFile() && mCutfile.exists()) {
				mCutfile.delete();
			}
			mCutfile.createNewFile();
		} catch (IOException e) {
			Log.e("io", e.getMessage());
		}
		Uri rectUri = Uri.fromFile(mCutfile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, rectUri);
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, CROP_IMAGE);

	}

	/**
	 * Builds upload parameters from a picture file and starts the upload off the main thread; the
	 * result reaches the activity through the ViSearch listener.
	 */
	private class ImageProcessRunnable implements Runnable {

		private Uri _uri;

		private Thread thread;

		public ImageProcessRunnable(Uri uri) {
			this._uri = uri;
		}

		@Override
		public void run() {

			Image image = new Image(_uri.getPath(), Image.ResizeSettings.HIGH);
			imagepath = _uri.getPath();
			uploadSearchParams = new UploadSearchParams(image);
			DataHelper.setSearchParams(uploadSearchParams, "all");
			// Must be set before uploadSearch so that the result callback takes the restart
			// branch.
			isNewSerach = true;
			viSearch.uploadSearch(uploadSearchParams);
		}

		public void start() {
			// Each runnable starts at most one thread; onActivityResult creates a new runnable for
			// every picture.
			if (null == thread) {
				thread = new Thread(this, "photo load from gallery in worker thread");
				thread.start();
			}
		}

		public void stop() throws InterruptedException {
			if (null != thread && thread.isAlive()) {
				thread.join();
			}
		}
	}

}
