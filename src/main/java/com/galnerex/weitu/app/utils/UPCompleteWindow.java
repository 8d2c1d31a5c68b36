/*
 * Shows a full-screen promotion popup whose background image and button action come from a
 * PromoteActionResult. The constructor builds the popup and starts an asynchronous image load,
 * while showmPopWindow must be called separately to display it. When the image arrives the button
 * gets its action from buttonType: 1 opens MWTContentActivity with the promotion link, 2 shares it
 * through UmengShareUtils, and any other value leaves the button with no action. The close text
 * and a failed image load both dismiss the popup.
 */
package com.galnerex.weitu.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.PromoteActionResult;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;

public class UPCompleteWindow {

	private PopupWindow mPopupwindow;
	private Context mContext;
	private Activity activity;
	/**
	 * A layout resource inflated in showmPopWindow only to get a view to pass as the popup's
	 * parent.
	 */
	private int Layoutid;
	private ImageView image_bg;
	private TextView close_text;
	private TextView button_text;
	private String showAction;

	public UPCompleteWindow(Context context, int layoutid, final Activity acivity,
			final PromoteActionResult reustlt) {
		super();

		this.activity = acivity;
		this.mContext = context;
		this.Layoutid = layoutid;
		initPopupWindowView(reustlt);
	}

	public void initPopupWindowView(final PromoteActionResult reustlt) {

		// 获取自定义布局文件upcompletewindow.xml的视图
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View PopView = inflater.inflate(R.layout.upcompletewindow, null, false);
		// 创建PopupWindow实例,宽度和高度均为LayoutParams.MATCH_PARENT
		mPopupwindow = new PopupWindow(PopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 设置焦点、背景及动画效果
		mPopupwindow.setFocusable(true);
		mPopupwindow.setBackgroundDrawable(null);
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow.setAnimationStyle(R.style.UPPopupAnimation);

		close_text = (TextView) PopView.findViewById(R.id.close_text);
		button_text = (TextView) PopView.findViewById(R.id.button_text);

		image_bg = (ImageView) PopView.findViewById(R.id.image_bg);

		close_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissPopWindow();
			}
		});

		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration configuration = ImageLoaderManager.getImageLoaderManager(mContext)
				.getImageLoaderConfiguration();
		// The loader is given a configuration here because UIL needs one before loadImage can run.
		imageLoader.init(configuration);
		DisplayImageOptions options = initOptions();

		// The load is asynchronous, so the button has no click action until the image has loaded
		// successfully.
		imageLoader.loadImage(reustlt.data.bgPic, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageuri, View view, FailReason failReason) {
				Toast.makeText(mContext, "活动加载失败", Toast.LENGTH_SHORT).show();
				// If the popup is not showing yet, this does nothing because dissmissPopWindow
				// checks isShowing.
				dissmissPopWindow();
			}

			@Override
			public void onLoadingComplete(String imageuri, View view, Bitmap loadedImage) {
				image_bg.setImageBitmap(loadedImage);
				// buttonType 1 opens the detail page and 2 shares; no other value is handled.
				if (reustlt.data.buttonType == 1) {
					button_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Appclick(reustlt);
						}
					});
				} else if (reustlt.data.buttonType == 2) {
					button_text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							performShare(reustlt);
						}
					});
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});

	}

	/**
	 * 获取窗口
	 * 
	 * @return
	 */
	public PopupWindow getmPopupwindow() {
		return mPopupwindow;
	}

	/**
	 * 显示子窗口
	 */
	public void showmPopWindow() {
		if (mPopupwindow != null) {
			View currenView = View.inflate(mContext, Layoutid, null);
			// The popup is centred with zero x and y offset.
			mPopupwindow.showAtLocation(currenView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 关闭子窗口
	 */
	public void dissmissPopWindow() {
		// The isShowing check makes repeated calls harmless, as from both the close text and a
		// load failure.
		if (mPopupwindow != null && mPopupwindow.isShowing()) {
			mPopupwindow.dismiss();
		}
	}

	/**
	 * 初始化加载图片方式
	 */
	private DisplayImageOptions initOptions() {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; the null images mean no
		// placeholder on an empty URI or a failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).build();
		return options;
	}

	// 按钮类型为1时进入详情页

	private void Appclick(PromoteActionResult reustlt) {
		if (reustlt != null) {
			// MWTHomeRotation only carries the values here: empty cover and subtitle, linkUrl as
			// Url and title as Caption.
			MWTHomeRotation hometure = new MWTHomeRotation();
			hometure.HCoverUrl = "";
			hometure.Url = reustlt.data.linkUrl;
			hometure.Caption = reustlt.data.title;
			hometure.Subtitle = "";
			// 进入详情页
			Intent intent = new Intent();
			intent.setClass(mContext, MWTContentActivity.class);
			intent.putExtra("content", "");
			intent.putExtra("contentUrl", hometure.Url);
			intent.putExtra("imageUrl", hometure.HCoverUrl);
			intent.putExtra("caption", hometure.Caption);
			// The extras send an empty content, the link as contentUrl, an empty imageUrl, the
			// title as caption, and showAction unchanged.
			intent.putExtra("SHOWACTION", reustlt.data.showAction);
			mContext.startActivity(intent);
			dissmissPopWindow();
		}
	}

	// 分享
	private void performShare(PromoteActionResult reustlt) {
		// The share helper is fetched with the activity before the null check on the result.
		UmengShareUtils mUmengShareUtils = UmengShareUtils.getInstall(activity);
		if (reustlt != null) {
			String picUrl = reustlt.data.contentPic;
			// The default label is used only with no current user; otherwise the nickname is
			// joined to the title with no separator, so "abc" and "def" give "abcdef".
			String username="全景壁纸:";
			if(MWTUserManager.getInstance().getmCurrentUser()!=null )
			 username =MWTUserManager.getInstance().getmCurrentUser().nickName;
			String content = username + reustlt.data.title;
			String kond =reustlt.data.contentText;
			if(TextUtils.isEmpty(kond)){
			}
			if (mContext != null) {
				// Sharing only runs when a context is held; it passes the combined text,
				// contentText, contentPic and linkUrl.
				mUmengShareUtils.shareContentImageUri(content, reustlt.data.contentText, picUrl, reustlt.data.linkUrl);
			}
		}
	}
}
