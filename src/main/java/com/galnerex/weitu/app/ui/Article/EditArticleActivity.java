/*
 * Hosts the editor for a picture-and-text article with a cover image, title, subtitle, category
 * and introduction. The body is a list of entries shown in a ListView between a header form and a
 * footer of add buttons. Picker and text-editor screens report back by broadcast, using positions
 * left in static fields of EditArticleAdapter, and every change is serialized to a private draft
 * file. Preview uploads only the images not yet online, turns the entries into a JSON request, and
 * on success opens ArticlePreviewActivity.
 */
package com.galnerex.weitu.app.ui.Article;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.model.ArticleSaveModel;
import com.galnerex.weitu.app.model.ArticleTempModel;
import com.galnerex.weitu.app.model.ArticleUserData;
import com.galnerex.weitu.app.model.ArticleUserModel;
import com.galnerex.weitu.app.model.Draft;
import com.galnerex.weitu.app.protocol.AvaterData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpFoundManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.Category;
import com.galnerex.weitu.app.ui.bean.ImageUploadItem;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.found.ArticlePreviewActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.ImageSaveItem;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.ImageUploadUtils;
import com.galnerex.weitu.app.utils.OnImageUploadUtilsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.lcsky.SVProgressHUD;

/**
 * Type 0 entries in articles are text, which may also carry an image, and type 1 entries are
 * pictures; the same list drives the adapter, the draft file and the upload.
 */
public class EditArticleActivity extends MWTBase2Activity {

	/**
	 * Receiving this action makes RefreshContentBroadCast apply the result of the picker or text
	 * editor at EditArticleAdapter.POSITION.
	 */
	public static final String RECONTENTCAST = "com.galnerex.weitu.app.ui.Article.EditArticleActivity.refreshContent";
	/**
	 * Receiving this action only rewrites the draft file from the current entries.
	 */
	public static final String SAVECONTENTCAST = "com.galnerex.weitu.app.ui.Article.EditArticleActivity.saveContent";
	/**
	 * Any broadcast with this action finishes the activity through finishBroadCast.
	 */
	public static final String FINISHCAST = ".ui.circle.EditArticleActivity.finish";
	/**
	 * Intent extra picking the data source in initData: 0 builds entries from
	 * Bimp.tempSelectBitmap, 1 restores the draft file, 2 takes entries, draft and cover from
	 * intent extras.
	 */
	public static final String ISFROMFILE = "ISFROMFILE";
	/**
	 * Private draft file written by writeArticles, read by readArticles, and deleted after preview
	 * or when the user declines to save.
	 */
	public static final String MYARTICLE_FILENAME = "MyArticles.dat";

	private EditArticleAdapter adapter;
	private ListView lv_articles = null;
	private ArrayList<ArticleTempModel> articles = new ArrayList<ArticleTempModel>();

	// 头布局
	private ImageView iv_header;
	// 错传图片显示
	private TextView tv_header_error;
	private TextView tv_bg_header;
	private EditText et_title;
	private EditText et_subTitle;
	private TextView et_category;
	private RelativeLayout layout_showCategory;
	private EditText et_introdution;

	// 尾布局
	private ImageView iv_add_last;
	private RelativeLayout layout_edit_last;
	private ImageView iv_editText_last;
	private ImageView iv_editPic_last;

	private Context mContext;
	private View footView;
	private ImageView iv_back;
	private TextView tv_preview;
	private ImageItem coverImage;
	private String[] categorys;
	/**
	 * Index last confirmed in the category wheel; the upload sends it plus one as categoryId.
	 */
	private int currentItem; // 标签
	private InputMethodManager manager;

	/**
	 * Positions of entries whose images must be uploaded on an edit, in the order their paths were
	 * queued; 999 marks the cover.
	 */
	private ArrayList<Integer> editPositions = new ArrayList<Integer>();
	/**
	 * True when editing an existing article (EDITBOOLEAN extra), false when creating one.
	 */
	private boolean editboolean;
	private ArticleUserModel articleUserModel;
	private int artclr_id;
	private RefreshContentBroadCast refreshContentBroadCast;
	private SaveContentBroadCast saveContentBroadCast;
	/**
	 * Set while a preview request runs so repeated taps on preview start no second upload.
	 */
	private boolean isClick = false;
	/**
	 * Cleared while images upload; returnBack ignores the back key until a callback sets it again.
	 */
	private boolean isback = true;

	/**
	 * These three copy EditArticleAdapter.POSITION, ADDORMODIFY and TEXTORPIC when a refresh
	 * broadcast arrives.
	 */
	int addOrModify;
	int position;
	int textOrPic;

	/**
	 * Receivers are registered before the views exist, and initView must run before initData,
	 * which fills the header fields, adapter and cover.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_article_edit);
		registerBroadCast();
		initView();
		initData();
		setActionTitle();
	}

	// 设置标题头
	private void setActionTitle() {
		GoneBar();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		iv_back.setOnClickListener(BackListener);
		tv_preview.setOnClickListener(UploadListener);
	}

	private void initData() {
		mContext = this;
		// Edit mode changes validation, which images get uploaded, the request status, and whether
		// leaving offers to save a draft.
		editboolean = getIntent().getBooleanExtra("EDITBOOLEAN", false); // true 为编辑, false 为添加
		artclr_id = getIntent().getIntExtra("ARTCLEID", 0);

		int isFromFile = getIntent().getIntExtra(ISFROMFILE, 0);
		// Each picked image gets a bitmap scaled down by revitionImageSize, so a file that fails
		// to decode still becomes a picture entry, only without a bitmap.
		if (isFromFile == 0) { // 从相册
			et_title.setText("");
			et_subTitle.setText("");
			et_category.setText("请选择");
			et_introdution.setText("");

			ArrayList<ImageItem> tempSelectBitmap = Bimp.tempSelectBitmap;
			for (int i = 0; i < tempSelectBitmap.size(); i++) {
				ArticleTempModel articleTempModel = new ArticleTempModel();
				articleTempModel.type = 1;
				try {
					tempSelectBitmap.get(i).setBitmap(
							revitionImageSize(tempSelectBitmap.get(i).imagePath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				articleTempModel.imageItem = tempSelectBitmap.get(i);
				articles.add(articleTempModel);
			}

			// The first picture entry becomes the cover, and the new list is saved as a draft at
			// once.
			for (ArticleTempModel articleTempModel : articles) {
				if (articleTempModel.type == 1) {
					coverImage = articleTempModel.imageItem;
					break;
				}
			}
			writeArticles(articles);
		} else if (isFromFile == 1) { // 从文件
			// readArticles also rebuilds coverImage and refills the header fields from the draft.
			articles = readArticles();
		} else if (isFromFile == 2) {
			articles = (ArrayList<ArticleTempModel>) getIntent()
					.getSerializableExtra("ArticleTempModels");
			Draft draft = (Draft) getIntent().getSerializableExtra("Draft");
			coverImage = (ImageItem) getIntent().getSerializableExtra(
					"coverImage");

			if (draft != null) {
				if (!TextUtils.isEmpty(draft.title)) {
					et_title.setText(draft.title);
				}

				if (!TextUtils.isEmpty(draft.subTitle)) {
					et_subTitle.setText(draft.subTitle);
				}

				if (!TextUtils.isEmpty(draft.category)
						&& !"请选择".equals(draft.category)) {
					et_category.setText(draft.category);
				}

				if (!TextUtils.isEmpty(draft.introduction)) {
					et_introdution.setText(draft.introduction);
				}
			}
		}

		// A cover already online (isEditArtcle) is loaded by path through the image loader; a
		// local cover is shown from its decoded bitmap.
		if (coverImage.isEditArtcle) {
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
					coverImage.imagePath, iv_header, -1, -1, ImageLoaderManager.PICTURE);
		} else {
			if (coverImage.getBitmap() != null) {
				iv_header.setImageBitmap(coverImage.getBitmap());
			}
		}

		adapter = new EditArticleAdapter(mContext, articles, lv_articles);
		lv_articles.setAdapter(adapter);
		initCategory();
	}

	// 压缩
	public static Bitmap revitionImageSize(String path) throws IOException {
		// Reads the image bounds first without decoding pixels, then decodes with the smallest
		// power-of-two sample size that brings both sides to 500 or less.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Halves both sides until each fits; for 2000x1500, i=1 gives 1000x750, still too large,
		// and i=2 gives 500x375, so i is 2 and inSampleSize is 4.
		while (true) {
			if ((options.outWidth >> i <= 500)
					&& (options.outHeight >> i <= 500)) {
				break;
			}
			i++;
		}
		// The first stream was spent reading bounds, so a fresh stream is opened for the real
		// decode.
		BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(
				new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in2, null, options);
		in2.close();
		return bitmap;
	}

	private void initView() {

		// The header form and the footer are added to the list as header and footer views, so they
		// scroll with the entries.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.activity_article_edit_head, null);
		iv_header = (ImageView) headView.findViewById(R.id.iv_header);
		// 错传图片显示
		tv_header_error = (TextView) headView
				.findViewById(R.id.tv_header_error);

		tv_bg_header = (TextView) headView.findViewById(R.id.tv_bg_header);
		et_title = (EditText) headView.findViewById(R.id.et_title);
		et_subTitle = (EditText) headView.findViewById(R.id.et_subTitle);
		et_category = (TextView) headView.findViewById(R.id.et_category);
		layout_showCategory = (RelativeLayout) headView
				.findViewById(R.id.layout_showCategory);
		et_introdution = (EditText) headView.findViewById(R.id.et_introdution);

		iv_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 错传图片显示
				tv_header_error.setVisibility(View.GONE);

				// POSITION -1 tells RefreshContentBroadCast that the image picked next replaces
				// the cover; the shared selection is cleared first so index 0 holds the new pick.
				EditArticleAdapter.POSITION = -1;
				Bimp.tempSelectBitmap.clear();
				Intent intent = new Intent(mContext, LocalAlbumActivity.class);
				intent.putExtra("title", "图片编辑");
				intent.putExtra("com.galnerex.sourceInfo", 5);
				mContext.startActivity(intent);
			}
		});

		layout_showCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// If the category request has not filled categorys yet, a tap starts the request
				// again instead of opening the wheel.
				if (categorys == null) {
					initCategory();
					return;
				}
				showEdit("编辑分类", et_category, categorys, 0);
			}
		});

		footView = LayoutInflater.from(this).inflate(
				R.layout.activity_article_edit_foot, null);
		iv_add_last = (ImageView) footView.findViewById(R.id.iv_add_last);
		layout_edit_last = (RelativeLayout) footView
				.findViewById(R.id.layout_edit_last);
		iv_editText_last = (ImageView) footView
				.findViewById(R.id.iv_editText_last);
		iv_editPic_last = (ImageView) footView.findViewById(R.id.iv_editPic_last);

		iv_add_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The plus icon and the text/picture choice swap visibility, so only one is shown
				// at a time.
				iv_add_last.setVisibility(View.GONE);
				layout_edit_last.setVisibility(View.VISIBLE);
			}
		});

		iv_editText_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Text added from the footer goes after the last entry, at index articles.size(),
				// with ADDORMODIFY 0 meaning add and TEXTORPIC 0 meaning text.
				EditArticleAdapter.POSITION = articles.size();
				EditArticleAdapter.ADDORMODIFY = 0;
				EditArticleAdapter.TEXTORPIC = 0;
				Intent intent = new Intent(mContext, EditTextActivity.class);
				mContext.startActivity(intent);
				layout_edit_last.setVisibility(View.GONE);
				iv_add_last.setVisibility(View.VISIBLE);
			}
		});

		iv_editPic_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only type 1 entries count toward the 30-picture limit; COUNT passes the
				// remaining room to the picker, e.g. 26 pictures leave 4.
				int pic_count = 0;
				for (int i = 0; i < articles.size(); i++) {
					if (articles.get(i).type == 1) {
						pic_count++;
					}
				}

				if (pic_count >= 30) {
					Toast.makeText(mContext, "最多选取30张图片", Toast.LENGTH_SHORT)
							.show();
				} else {
					Bimp.tempSelectBitmap.clear();
					EditArticleAdapter.POSITION = articles.size();
					EditArticleAdapter.ADDORMODIFY = 0;
					EditArticleAdapter.TEXTORPIC = 1;
					EditArticleAdapter.COUNT = 30 - pic_count;
					Intent intent = new Intent(mContext,
							LocalAlbumActivity.class);
					intent.putExtra("title", "图片编辑");
					intent.putExtra("com.galnerex.sourceInfo", 3);
					mContext.startActivity(intent);
					iv_add_last.setVisibility(View.VISIBLE);
					layout_edit_last.setVisibility(View.GONE);
				}

			}
		});

		// Header and footer must be added before initData calls setAdapter on the list.
		lv_articles = (ListView) findViewById(R.id.lv_articles);
		lv_articles.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_articles.addHeaderView(headView);
		lv_articles.addFooterView(footView);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The footer of add buttons hides once the list holds exactly 30 entries of either type.
		if (footView != null && adapter != null && lv_articles != null
				&& articles != null) {
			if (articles.size() == 30) {
				footView.setVisibility(View.GONE);
			} else {
				footView.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initCategory() {
		// Fills categorys asynchronously with the names in server order; failure and cache
		// callbacks leave the array as it was.
		CircleManager circleManager = CircleManager.getInstall(mContext);
		circleManager
				.getArticleUserCategory(new OnAsyncResultListener<Category>() {

					@Override
					public void onSuccess(Category reustlt) {
						categorys = new String[reustlt.data.size()];
						for (int i = 0; i < reustlt.data.size(); i++) {
							categorys[i] = reustlt.data.get(i).name;
						}
					}

					@Override
					public void onFailure(int code, String message) {

					}

					@Override
					public void onCache(int code, Category reustlt) {
					}
				});
	}

	// 分类选择框
	public void showEdit(String title, final TextView editView,
			final String[] str, int position) {
		// The wheel opens at position - 1, and the callers here pass 0.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final WheelView view = (WheelView) View.inflate(this,
				R.layout.layout_wheel_selection, null);
		view.setViewAdapter(new ArrayWheelAdapter<String>(this, str));
		builder.setView(view);

		builder.setTitle(title);

		view.setCurrentItem(position - 1);// 设置选中项
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming stores the wheel index in currentItem and shows the trimmed
						// name; cancelling leaves both as they were.
						currentItem = view.getCurrentItem();
						String category = str[currentItem];
						if (category != null) {
							editView.setText(category.trim());
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	private void registerBroadCast() {
		// All three receivers live from onCreate to onDestroy.
		refreshContentBroadCast = new RefreshContentBroadCast();
		IntentFilter intentFilter = new IntentFilter(
				EditArticleActivity.RECONTENTCAST);
		registerReceiver(refreshContentBroadCast, intentFilter);

		saveContentBroadCast = new SaveContentBroadCast();
		IntentFilter intentFilter2 = new IntentFilter(
				EditArticleActivity.SAVECONTENTCAST);
		registerReceiver(saveContentBroadCast, intentFilter2);

		IntentFilter intentFilter3 = new IntentFilter(FINISHCAST);
		registerReceiver(finishBroadCast, intentFilter3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also unregisters the adapter's static error receiver; any exception from unregistering
		// is swallowed.
		try {
			if (refreshContentBroadCast != null) {
				unregisterReceiver(refreshContentBroadCast);
			}
			if (saveContentBroadCast != null) {
				unregisterReceiver(saveContentBroadCast);
			}
			if (EditArticleAdapter.showErrorImageBroadcast != null) {
				unregisterReceiver(EditArticleAdapter.showErrorImageBroadcast);
			}
			
			if (finishBroadCast != null) {
				unregisterReceiver(finishBroadCast);
			}
		} catch (Exception e) {

		}
	}

	public class RefreshContentBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// POSITION is the index the adapter or footer stored before launching the picker or
			// text editor.
			position = EditArticleAdapter.POSITION;

			if (position == -1) { // 封面
				// The cover takes the first selected image and is marked local, so the next upload
				// includes it.
				coverImage = Bimp.tempSelectBitmap.get(0);
				coverImage.isEditArtcle = false;
				Bitmap bitmap = null;
				try {
					bitmap = revitionImageSize(Bimp.tempSelectBitmap.get(0).imagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				iv_header.setImageBitmap(bitmap);

			} else {

				addOrModify = EditArticleAdapter.ADDORMODIFY;
				textOrPic = EditArticleAdapter.TEXTORPIC;

				// 文字
				if (textOrPic == 0) {
					// The edited text arrives as the newText extra; an add inserts a new text
					// entry at position, a modify overwrites that entry's type and content.
					String newText = intent.getStringExtra("newText");

					if (addOrModify == 0) { // 0为添加 1为修改
						ArticleTempModel articleTempModel = new ArticleTempModel();
						articleTempModel.type = 0;
						articleTempModel.content = newText;
						articles.add(position, articleTempModel);
						writeArticles(articles);

					} else {
						ArticleTempModel articleTempModel = articles.get(position);
						articleTempModel.type = 0;
						articleTempModel.content = newText;
						articles.set(position, articleTempModel);
						writeArticles(articles);
					}
				} else if (textOrPic == 1) { // 图片
					if (addOrModify == 0) { // 0为添加 1为修改

						// Each picked image is inserted at position + i so they keep their pick
						// order, e.g. three picks at position 2 land at 2, 3 and 4; the draft is
						// rewritten after each insert.
						for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
							ArticleTempModel articleTempModel = new ArticleTempModel();
							articleTempModel.type = 1;
							try {
								Bimp.tempSelectBitmap.get(i).setBitmap(
										revitionImageSize(Bimp.tempSelectBitmap
												.get(i).imagePath));
							} catch (IOException e) {
								e.printStackTrace();
							}
							articleTempModel.imageItem = Bimp.tempSelectBitmap
									.get(i);
							// Clearing isEditArtcle marks the image as local, so the next preview
							// uploads it.
							articleTempModel.imageItem.isEditArtcle = false;
							articles.add(position + i, articleTempModel);
							writeArticles(articles);
						}

					} else {
						// A modify replaces the entry at position with the first selected image
						// only, turning it into a picture entry.
						ArticleTempModel articleTempModel = articles.get(position);
						articleTempModel.type = 1;
						try {
							Bimp.tempSelectBitmap.get(0).setBitmap(
									revitionImageSize(Bimp.tempSelectBitmap
											.get(0).imagePath));
						} catch (IOException e) {
							e.printStackTrace();
						}
						articleTempModel.imageItem = Bimp.tempSelectBitmap
								.get(0);
						articleTempModel.imageItem.isEditArtcle = false;
						articles.set(position, articleTempModel);
						writeArticles(articles);
					}
				}
				// Only entry changes refresh the adapter; the cover branch updates the header view
				// directly.
				adapter.notifyDataSetChanged();
			}
		}
	}

	public class SaveContentBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			writeArticles(articles);
		}

	}

	OnImageUploadUtilsListener uploadUtilsListener = new OnImageUploadUtilsListener() {

		@Override
		public void onSuccess(ArrayList<AvaterData> UploadDataList) {
			isClick = false;
			List<ArticleUserData> articleUserDatas = new ArrayList<ArticleUserData>();
			if (editboolean) { //编辑状态只上传添加的图片
				if (editPositions.size() > 0) {
					// When the cover was queued it was queued first, so upload 0 is the new cover;
					// otherwise the existing cover path, already online, is reused as its URL.
					if (editPositions.get(0) == 999) {
						articleUserModel.coverUrl = UploadDataList.get(0).url;// 封面
					} else {
						articleUserModel.coverUrl = coverImage.getImagePath();// 封面
					}

					for (int j = 0; j < articles.size(); j++) {
						// The index of j in editPositions is also its index in UploadDataList,
						// since both lists grew together; with a new cover and new images at
						// entries 2 and 5, editPositions is [999,2,5] and entry 2 takes upload 1.
						int i = editPositions.indexOf(j);
						if (i >= 0) {
							ArticleUserData articleUserData_pic = new ArticleUserData();
							if (UploadDataList.size() > i) {
								articleUserData_pic.url = UploadDataList.get(i).url;
								articleUserData_pic.height = UploadDataList
										.get(i).height;
								articleUserData_pic.width = UploadDataList.get(
										i).width;

								articleUserDatas.add(articleUserData_pic);
							}
						}
						//其他的图片都是上传好的
						else {
							// Entries not queued reuse their stored imagePath as the URL, since
							// edited articles keep online paths there; entries without an image
							// path add nothing.
							if (articles.get(j).imageItem != null
									&& !TextUtils
											.isEmpty(articles.get(j).imageItem.imagePath)) {
								ArticleUserData articleUserData_pic = new ArticleUserData();
								articleUserData_pic.url = articles.get(j).imageItem.imagePath;
								articleUserData_pic.height = articles.get(j).imageItem.height;
								articleUserData_pic.width = articles.get(j).imageItem.width;

								articleUserDatas.add(articleUserData_pic);
							}
						}
					}
				}
				// With editPositions empty no image data is collected, and upMyArticles then keeps
				// only text entries.
				upMyArticles(articleUserDatas);
				
			} 
			//添加状态,上传所有的
			else {
				// In add mode every image was queued with the cover at index 0, so the rest follow
				// entry order and need no position map.
				for (int i = 0; i < UploadDataList.size(); i++) {
					if (i == 0) {
						articleUserModel.coverUrl = UploadDataList.get(i).url;// 封面
					} else {
						ArticleUserData articleUserData_pic = new ArticleUserData();
						articleUserData_pic.url = UploadDataList.get(i).url;
						articleUserData_pic.height = UploadDataList.get(i).height;
						articleUserData_pic.width = UploadDataList.get(i).width;

						articleUserDatas.add(articleUserData_pic);
					}
				}
				upMyArticles(articleUserDatas);
			}
		}

		@Override
		public void onFailure(int index, String errorMsg) {
			// Failure unlocks the back key and the preview button, and puts back the back-button
			// listener.
			isback = true;
			isClick = false;
			if (!TextUtils.isEmpty(errorMsg)) {
				SVProgressHUD.showInViewWithoutIndicator(mContext, errorMsg
						+ ",图片上传失败", 2000);
				// PHOTONUM 1 flags the cover in the header; any other value is broadcast to the
				// adapter as errorIndex so it can mark that entry.
				int i = ImageUploadUtils.PHOTONUM;
				if (i == 1) {
					tv_header_error.setVisibility(View.VISIBLE);
				} else {
					tv_header_error.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("errorIndex", i);
					intent.setAction(".app.ui.Article.EditArticleAdapter.SHOWERRORBROADCAST");
					sendBroadcast(intent);
				}
			} else {
				SVProgressHUD.showInViewWithoutIndicator(mContext, "图片上传失败", 2000);
			}
			iv_back.setOnClickListener(BackListener);
		}
	};

	View.OnClickListener UploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Edit mode checks title and content only when the cover has a decoded local bitmap; a
			// cover shown only from its URL skips both checks.
			if (editboolean) {
				articleUserModel = new ArticleUserModel();
				String title = et_title.getText().toString();
				String subTitle = et_subTitle.getText().toString();
				et_category.getText().toString();
				String introdution = et_introdution.getText().toString();

				if (coverImage.getBitmap() != null) {
					if (TextUtils.isEmpty(title)) {
						SVProgressHUD.showInViewWithoutIndicator(mContext,
								"请填写标题", 2000);
						et_title.setFocusable(true);
						et_title.setFocusableInTouchMode(true);
						et_title.requestFocus();
						return;
					}

					if (articles.size() == 0) {
						SVProgressHUD.showInViewWithoutIndicator(mContext,
								"请填写内容", 2000);
						return;
					}
				}
				articleUserModel.title = title;
				articleUserModel.subtitle = subTitle;
				// The server category id is the wheel index plus one, e.g. the third category
				// (index 2) is sent as 3.
				articleUserModel.categoryId = currentItem + 1;
				articleUserModel.description = introdution;

				// Checked after validation, so a refused submit never sets the flag.
				if (isClick) {
					return;
				} else {
					isClick = true;
				}

				// 只记录本次需要上传的位置
				editPositions.clear();
				List<String> imagePaths = new ArrayList<String>();
				if (!coverImage.isEditArtcle) {
					editPositions.add(999);
					imagePaths.add(0, coverImage.getImagePath());
				}
				for (int i = 0; i < articles.size(); i++) {
					// A text entry can also carry an image, and that image is queued like a
					// picture entry.
					if ((articles.get(i).type == 0)
							&& (articles.get(i).imageItem != null)) {
						if (!articles.get(i).imageItem.isEditArtcle) {
							editPositions.add(i);
							imagePaths.add(articles.get(i).imageItem
									.getImagePath());
						}
					}

					if ((articles.get(i).type == 1)) {
						if (!articles.get(i).imageItem.isEditArtcle) {
							editPositions.add(i);
							imagePaths.add(articles.get(i).imageItem
									.getImagePath());
						}
					}

				}
				//编辑状态,不传已存在的图片
				uploadPhoto(imagePaths);
			}

			// 添加状态
			else {
				articleUserModel = new ArticleUserModel();
				String title = et_title.getText().toString();
				String subTitle = et_subTitle.getText().toString();
				et_category.getText().toString();
				String introdution = et_introdution.getText().toString();

				// Add mode needs a local cover bitmap, a title and at least one entry, checked in
				// that order.
				if (coverImage.getBitmap() == null) {
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"请设置封面", 2000);
					return;
				} else if (TextUtils.isEmpty(title)) {
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"请填写标题", 2000);
					et_title.setFocusable(true);
					et_title.setFocusableInTouchMode(true);
					et_title.requestFocus();
					return;
				} else if (articles.size() == 0) {
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"请填写内容", 2000);
					return;
				}
				articleUserModel.title = title;
				articleUserModel.subtitle = subTitle;
				articleUserModel.categoryId = currentItem + 1;
				articleUserModel.description = introdution;

				if (isClick) {
					return;
				} else {
					isClick = true;
				}

				// index starts at 1 because slot 0 holds the cover, so the uploaded list reads
				// cover first, then images in entry order.
				int index = 1;

				List<String> imagePaths = new ArrayList<String>();
				imagePaths.add(0, coverImage.getImagePath());
				for (int i = 0; i < articles.size(); i++) {
					if ((articles.get(i).type == 0)
							&& (articles.get(i).imageItem != null)) {
						imagePaths.add(index, articles.get(i).imageItem
								.getImagePath());
						index++;
					}

					if ((articles.get(i).type == 1)) {
						imagePaths.add(index, articles.get(i).imageItem
								.getImagePath());
						index++;
					}

				}
				uploadPhoto(imagePaths);
			}

		}

	};

	private void uploadPhoto(List<String> imagePaths) {
		// Back is blocked from here until a callback sets isback again.
		isback = false;
		ArrayList<ImageUploadItem> imageUploadItem = new ArrayList<ImageUploadItem>();
		for (int i = 0; i < imagePaths.size(); i++) {
			ImageUploadItem item = new ImageUploadItem();
			item.imagePath = imagePaths.get(i);
			imageUploadItem.add(item);
		}

		// The upload reports through uploadUtilsListener; this method does not start the upload
		// itself.
		ImageUploadUtils imageUploadUtils = new ImageUploadUtils(mContext,
				imageUploadItem, false);
		imageUploadUtils.setmOnCallBack(uploadUtilsListener);

		//编辑状态,没有添加图片,上传已存在的图片
		if (imagePaths.size() == 0) {
			isClick = false;
			articleUserModel.coverUrl = coverImage.getImagePath();
			List<ArticleUserData> articleUserDatas = new ArrayList<ArticleUserData>();
			for(int j = 0;j<articles.size();j++){
				if (articles.get(j).imageItem != null
						&& !TextUtils
								.isEmpty(articles.get(j).imageItem.imagePath)) {
					ArticleUserData articleUserData_pic = new ArticleUserData();
					articleUserData_pic.url = articles.get(j).imageItem.imagePath;
					articleUserData_pic.height = articles.get(j).imageItem.height;
					articleUserData_pic.width = articles.get(j).imageItem.width;

					articleUserDatas.add(articleUserData_pic);
				}
			}
			
			upMyArticles(articleUserDatas);
		}
	}

	/**
	 * Cursor into the uploaded image data while upMyArticles builds the content list; reset at
	 * every call.
	 */
	private int picIndex = 0;

	private void upMyArticles(List<ArticleUserData> articleUserDatas) {
		// Builds the request body by walking the entries in order, taking one image record from
		// articleUserDatas for each image-bearing entry.
		ArrayList<ArticleUserData> content = new ArrayList<ArticleUserData>();
		picIndex = 0;

		// Images with an empty path are dropped first, so those entries count as text only and
		// consume no image record.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).imageItem != null) {
				ImageItem imageItem = articles.get(i).imageItem;
				if (TextUtils.isEmpty(imageItem.imagePath)) {
					articles.get(i).imageItem = null;
				}
			}
		}

		for (int i = 0; i < articles.size(); i++) {
			ArticleTempModel articleTempModel = articles.get(i);
			if (articleTempModel.type == 0) // 文本
			{
				// A text entry with an image emits the image record, then its text; once records
				// run out the whole entry, text included, is skipped.
				if (articleTempModel.imageItem != null) // 图片
				{
					if (picIndex < articleUserDatas.size()) {
						content.add(articleUserDatas.get(picIndex));
						picIndex++;
					} else {
						continue;
					}
				}
				ArticleUserData articleUserData = new ArticleUserData();
				articleUserData.content = articleTempModel.content;
				content.add(articleUserData);
			} else if (articleTempModel.type == 1) // 图片
			{
				// A picture entry with no record left is skipped, so missing uploads shorten the
				// article rather than fail it.
				if (picIndex < articleUserDatas.size()) {
					content.add(articleUserDatas.get(picIndex));
					picIndex++;
				} else {
					continue;
				}
			}
		}

		articleUserModel.content = content;
		// New articles are sent with status 1; edits are sent with status 11 and carry the
		// existing id.
		articleUserModel.status = 1;

		try {

			if (editboolean) {
				articleUserModel.status = 11;
				articleUserModel.setId(artclr_id);
			}

			String json = articleUserModel.listToJson();
			// The preview service takes the article JSON; on success the draft file is deleted and
			// the returned HTML opens in ArticlePreviewActivity.
			HttpFoundManager.getInstall(mContext).preview(json,
					new OnAsyncHttpResultListener() {

						@Override
						public void onSuccess(String json) {
							File f = new File(mContext.getFilesDir(),
									MYARTICLE_FILENAME);
							if (f.exists()) {
								f.delete();
							}
							isback = true;
							isClick = false;
							// An empty response leaves the progress overlay up and opens nothing.
							if (!TextUtils.isEmpty(json)) {
								SVProgressHUD.dismiss(mContext);
								Intent intent = new Intent(mContext,
										ArticlePreviewActivity.class);
								intent.putExtra("ARTICLEUSERMODEL",
										articleUserModel);
								intent.putExtra("HTML", json);
								intent.putExtra("Edit", editboolean);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(int statusCode, String str) {
							isback = true;
							isClick = false;
							// On failure the draft is rewritten from the current entries, so the
							// work survives even though the old file was deleted first.
							File f = new File(mContext.getFilesDir(),
									MYARTICLE_FILENAME);
							if (f.exists()) {
								f.delete();
							}
							writeArticles(articles);
							SVProgressHUD.showInViewWithoutIndicator(mContext,
									"预览失败", 2000);
						}

						@Override
						public void onCache(int statusCode, String str) {
						}
					});
		} catch (JSONException e) {
			// A JSON error unlocks the preview button and puts back the back-button listener, but
			// leaves isback as set by uploadPhoto.
			isClick = false;
			iv_back.setOnClickListener(BackListener);
			e.printStackTrace();
		}
	}

	private void sendBroadCastToPublish() {
		Intent intent = new Intent();
		intent.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
		sendBroadcast(intent);
	}

	// 返回上一界面可选择是否保存
	View.OnClickListener BackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			returnBack();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down that reaches the activity hides the soft keyboard of the focused view.
		manager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Saves a Draft holding, for each entry, only type, content and the image id and path; bitmaps
	 * are rebuilt on reading.
	 */
	public void writeArticles(ArrayList<ArticleTempModel> articles) {
		// The old file is deleted first; if the write then fails, no draft is left.
		File f = new File(mContext.getFilesDir(), MYARTICLE_FILENAME);
		if (f.exists()) {
			f.delete();
		}

		ArrayList<ArticleSaveModel> saveArticles = new ArrayList<ArticleSaveModel>();
		for (int i = 0; i < articles.size(); i++) {
			ArticleSaveModel articleSaveModel = new ArticleSaveModel();
			articleSaveModel.type = articles.get(i).type;
			articleSaveModel.content = articles.get(i).content;

			// Image data is saved for picture entries and for text entries that carry an image.
			if ((articleSaveModel.type == 0)
					&& (articles.get(i).imageItem != null)) {
				ImageItem imageItem = articles.get(i).imageItem;
				ImageSaveItem imageSaveItem = new ImageSaveItem();
				imageSaveItem.imageId = imageItem.imageId;
				imageSaveItem.imagePath = imageItem.imagePath;

				articleSaveModel.imageItem = imageSaveItem;
			}

			if (articleSaveModel.type == 1) {
				ImageItem imageItem = articles.get(i).imageItem;
				ImageSaveItem imageSaveItem = new ImageSaveItem();
				imageSaveItem.imageId = imageItem.imageId;
				imageSaveItem.imagePath = imageItem.imagePath;

				articleSaveModel.imageItem = imageSaveItem;
			}
			saveArticles.add(articleSaveModel);

		}

		Draft draft = new Draft();
		draft.articleSaveModels = new ArrayList<ArticleSaveModel>();
		draft.articleSaveModels.addAll(saveArticles);

		// The cover is stored only by path; empty header fields and the 请选择 placeholder are left
		// unset so a restore does not copy them.
		if (!TextUtils.isEmpty(coverImage.imagePath)) {
			draft.coverPath = coverImage.imagePath;
		}

		String title = et_title.getText().toString();
		String subTitle = et_subTitle.getText().toString();
		String category = et_category.getText().toString();
		String introdution = et_introdution.getText().toString();
		if (!TextUtils.isEmpty(title)) {
			draft.title = title;
		}

		if (!TextUtils.isEmpty(subTitle)) {
			draft.subTitle = subTitle;
		}

		if (!TextUtils.isEmpty(category) && !"请选择".equals(category)) {
			draft.category = category;
		}

		if (!TextUtils.isEmpty(introdution)) {
			draft.introduction = introdution;
		}

		FileOutputStream fos;
		try {
			// Writes through the application context from MWTConfig, with MODE_PRIVATE so the file
			// replaces any earlier one.
			fos = MWTConfig.getInstance().getContext()
					.openFileOutput(MYARTICLE_FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(draft);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the restored entries to the articles field and returns that same list, so callers
	 * that assign the result keep one list.
	 */
	public ArrayList<ArticleTempModel> readArticles() {
		FileInputStream fileInputStream = null;
		ObjectInputStream ois = null;
		Draft draft = new Draft();
		// coverImage is reset before reading, so a missing or unreadable file leaves an empty
		// cover rather than null.
		coverImage = new ImageItem();
		ArrayList<ArticleSaveModel> saveArticles = new ArrayList<ArticleSaveModel>();
		try {
			fileInputStream = MWTConfig.getInstance().getContext()
					.openFileInput(MYARTICLE_FILENAME);
			ois = new ObjectInputStream(fileInputStream);
			Object readObject = ois.readObject();

			if (readObject != null) {
				draft = (Draft) readObject;
				saveArticles = draft.articleSaveModels;
			} else {
				return articles;
			}

			for (int i = 0; i < saveArticles.size(); i++) {
				ArticleTempModel articleTempModel = new ArticleTempModel();
				articleTempModel.type = saveArticles.get(i).type;
				articleTempModel.content = saveArticles.get(i).content;

				if ((articleTempModel.type == 0)
						&& (saveArticles.get(i).imageItem != null)) {
					ImageSaveItem imageSaveItem = saveArticles.get(i).imageItem;

					ImageItem imageItem = new ImageItem();
					imageItem.imageId = imageSaveItem.imageId;
					imageItem.imagePath = imageSaveItem.imagePath;
					// An entry whose image cannot be decoded is skipped entirely, text included,
					// so the restored list may be shorter than the saved one.
					try {
						imageItem.setBitmap(revitionImageSize(imageItem.imagePath));
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					articleTempModel.imageItem = imageItem;
				}

				if (articleTempModel.type == 1) {
					ImageSaveItem imageSaveItem = saveArticles.get(i).imageItem;

					ImageItem imageItem = new ImageItem();
					imageItem.imageId = imageSaveItem.imageId;
					imageItem.imagePath = imageSaveItem.imagePath;
					try {
						imageItem.setBitmap(revitionImageSize(imageItem.imagePath));
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					articleTempModel.imageItem = imageItem;
				}
				articles.add(articleTempModel);
			}

			try {
				// The cover is rebuilt from its saved path; a failed decode leaves it with a path
				// but no bitmap.
				coverImage = new ImageItem();
				coverImage.setImagePath(draft.coverPath);
				coverImage.setBitmap(revitionImageSize(draft.coverPath));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Header fields are set only for values that were saved, so the category keeps
			// whatever it showed when none was saved.
			if (!TextUtils.isEmpty(draft.title)) {
				et_title.setText(draft.title);
			}

			if (!TextUtils.isEmpty(draft.subTitle)) {
				et_subTitle.setText(draft.subTitle);
			}

			if (!TextUtils.isEmpty(draft.category)
					&& !"请选择".equals(draft.category)) {
				et_category.setText(draft.category);
			}

			if (!TextUtils.isEmpty(draft.introduction)) {
				et_introdution.setText(draft.introduction);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return articles;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through returnBack; onBackPressed below does
		// nothing, so there is no second path out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}
	
	public void returnBack(){
		// Nothing happens while an upload is running; when adding, the user chooses between saving
		// the draft and deleting it before the screen closes, while editing closes at once.
		if (isback) {
			if (!editboolean) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(
						R.string.alertSaveDialog_tip));
				builder.setPositiveButton(mContext.getResources().getString(
						R.string.alertDialog_positive),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								writeArticles(articles);
								dialog.dismiss();
								finish();
							}
						});

				builder.setNegativeButton(mContext.getResources().getString(
						R.string.alertDialog_negative),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								File f = new File(mContext.getFilesDir(),
										MYARTICLE_FILENAME);
								if (f.exists()) {
									f.delete();
								}
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				finish();
			}
		}
		
	}
	
	/**
	 * Lets other screens close this editor by sending FINISHCAST.
	 */
	BroadcastReceiver finishBroadCast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
