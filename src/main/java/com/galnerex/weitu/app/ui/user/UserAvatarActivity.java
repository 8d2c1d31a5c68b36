/*
 * Lets the user pick an avatar and a sex, uploads the avatar and saves both to the current user's
 * profile. Tapping the avatar opens a bottom popup. The camera path writes to tempFile and the
 * gallery path returns a content uri. Both go through the system crop action, which writes a
 * square into mCutfile, and setPicToView then decodes that file into the image view. The finish
 * button checks that an avatar is shown and uploads the file named in _updatedAvatarFilename. It
 * then updates the user with the returned url and the chosen sex, refreshes the current user,
 * broadcasts success and closes. When the ONLYAVATAR extra is true, the back key only shows a
 * message.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.AssertUploadResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;
import com.galnerex.weitu.app.ui.photo.PictureUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lcsky.SVProgressHUD;

/**
 * Also serves as the ImageChooserListener for _imageChooserManager, receiving onImageChosen and
 * onError from it.
 */
public class UserAvatarActivity extends Activity implements
		ImageChooserListener {
	private ImageView iv_avater_n;
	private TextView tv_regfinish;
	private RelativeLayout rl_man;
	private RelativeLayout rl_women;
	private TextView tv_women;
	private TextView tv_man;
	private PopupWindow pop;
	private View popView;
	private MyOnClick myOnClick;
	/**
	 * The chooser type and the path returned by choose() are kept so reinitializeImageChooser can
	 * rebuild this manager with the same settings.
	 */
	private ImageChooserManager _imageChooserManager;
	private int _chooserType;
	private String _filePath;
	/**
	 * Path handed to the upload; checkUserInfo sets it from mCutfile, and onImageChosen may set it
	 * to a thumbnail path.
	 */
	private String _updatedAvatarFilename;

	private Context mContext;
	/**
	 * Profile passed in under UPEDIT_USER_INFO; it may be null, in which case an avatar must be
	 * shown before finishing.
	 */
	private UserInfoData user;
	public final static String UPEDIT_USER_INFO = "com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO";
	public final static String ONLYAVATAR = "com.galnerex.weitu.app.ui.user.ONLYAVATAR";
	public final static String NIKENAME = "fromusernameActivityname";
	/**
	 * PHOTO_REQUEST_CUT and CROP_IMAGE are handled the same way in onActivityResult, but only
	 * CROP_IMAGE is used to start the crop.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int CROP_IMAGE = 4;

	/**
	 * The name is computed once, when the activity object is built, so every camera shot in one
	 * instance reuses the same file.
	 */
	private final File tempFile = new File(Environment
			.getExternalStorageDirectory() + "/com.galnerex/" + getPhotoFileName());
	/**
	 * Static, so it is shared by all instances; it is both the crop output and the file that gets
	 * uploaded.
	 */
	final static public File mCutfile = new File(Environment.getExternalStorageDirectory(),
            "/com.galnerex/weitu/imageloader/temporary_holder.jpg");

	/** 存储用户的性别 */
	private int sex = 1;//默认的是1男生 2女生
	private boolean onlyAvater = false;//强制上传头像此时不能进行返回操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useravataractivity);
		mContext = this;
		user = (UserInfoData) getIntent().getSerializableExtra(UPEDIT_USER_INFO);
		onlyAvater = getIntent().getBooleanExtra(ONLYAVATAR, false);
		myOnClick = new MyOnClick();
		// Views must be bound before switchSelected, which changes their backgrounds and text
		// colours.
		initView();
		// Starts with the male choice highlighted and sex set to 1.
		switchSelected(0);
		initPop();
	}

	private void initView() {
		iv_avater_n = (ImageView) findViewById(R.id.iv_avater_n);
		tv_regfinish = (TextView) findViewById(R.id.tv_regfinish);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_women = (RelativeLayout) findViewById(R.id.rl_women);
		tv_women = (TextView) findViewById(R.id.tv_women);
		tv_man = (TextView) findViewById(R.id.tv_man);
		iv_avater_n.setOnClickListener(myOnClick);
		rl_man.setOnClickListener(myOnClick);
		rl_women.setOnClickListener(myOnClick);
		tv_regfinish.setOnClickListener(myOnClick);
	}

	/**
	 * One listener is shared by the avatar, both sex panels and the finish text, and it dispatches
	 * on the view id.
	 */
	private class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.rl_man) {
				switchSelected(0);
			} else if (id == R.id.rl_women) {
				switchSelected(1);
			} else if (id == R.id.iv_avater_n) {
				// A fresh copy of the layout is inflated only to pass as the parent to
				// showAtLocation; the popup sits at the bottom with no offset.
				View parent = LayoutInflater.from(mContext).inflate(
						R.layout.useravataractivity, null);
				popView.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.activity_translate_in));
				pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else if (id == R.id.tv_regfinish) {
				checkUserInfo();
			}
		}

	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The field is set on the UI thread, and a null image leaves any earlier value in place.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					_updatedAvatarFilename = image.getFileThumbnail();
				}
			}
		});
	}

	@Override
	public void onError(String reason) {
		// Any exception thrown while showing the two-second message is swallowed.
		try {
			SVProgressHUD.showInViewWithoutIndicator(this, "无法选择照片，请重试",
					2 * 1000);

		} catch (Exception e) {

		}
	}

	/**
	 * 检查用户输入的个人信息
	 */
	private void checkUserInfo() {
		// With an existing avatar on the user, an upload filename already set is kept, else the
		// shown crop in mCutfile is used. Otherwise an image must be showing in the view, and the
		// cropped file mCutfile is what gets uploaded.
		if (user != null) {
			if (!TextUtils.isEmpty(user.avatar)) {
				if (_updatedAvatarFilename == null && iv_avater_n.getDrawable() != null) {
					_updatedAvatarFilename = mCutfile.getAbsolutePath();
				}
			} else {
				if (iv_avater_n.getDrawable() == null) {
					_updatedAvatarFilename = null;
					SVProgressHUD.showInViewWithoutIndicator(mContext,
							"请先上传一张头像", 2 * 1000);
					return;
				} else {
					_updatedAvatarFilename = mCutfile.getAbsolutePath();
				}
			}
		} else {
			if (iv_avater_n.getDrawable() == null) {
				_updatedAvatarFilename = null;
				SVProgressHUD.showInViewWithoutIndicator(mContext, "请先上传一张头像",
						2 * 1000);
				return;
			} else {
				_updatedAvatarFilename = mCutfile.getAbsolutePath();
			}
		}

		// Whichever branch is taken, modifyUserInfo runs, so every path that passes the checks
		// above uploads.
		if (user != null) {
			if (!TextUtils.isEmpty(user.avatar)) {
				modifyUserInfo();
			}else{
				modifyUserInfo();
			}
		} else {
			modifyUserInfo();
		}
	}

	/**
	 * Shows a blocking progress HUD and uploads _updatedAvatarFilename. On success, it hands the
	 * first returned url to uploadUserInfo; on failure, it dismisses the HUD and shows a toast.
	 */
	private void modifyUserInfo() {
		AssertUploadService assertUploadService = AssertUploadService
				.getInstall();
		SVProgressHUD.showInView(mContext, "正在上传头像..", true);
		assertUploadService.uploadHeadPic(mContext, _updatedAvatarFilename,
				new OnAsyncHttpResultListener() {

					@Override
					public void onSuccess(String result) {
						SVProgressHUD.dismiss(mContext);
						Gson gson = new Gson();
						AssertUploadResult data = gson.fromJson(result,
								AssertUploadResult.class);
						// The reply's data list must hold at least one entry; the url of entry
						// zero becomes the new avatar value.
						String id = data.data.get(0).url;
						uploadUserInfo(id);
					}

					@Override
					public void onFailure(int errorno, String strMsg) {

						SVProgressHUD.dismiss(mContext);

						// A server message is put in front of the fixed text; for example,
						// "timeout" gives "timeout,头像上传失败".
						if (TextUtils.isEmpty(strMsg)) {
							Toast.makeText(mContext, "头像上传失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, strMsg + ",头像上传失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onCache(int id, String result) {

					}

				});
	}

	/**
	 * Returns without any message when there is no auth manager, no access token or an empty token
	 * value.
	 */
	private void uploadUserInfo(String newavatar) {
		final MWTUserManager userManager = MWTUserManager.getInstance();
		final MWTAuthManager authManager = MWTAuthManager.getInstance();

		if (authManager == null || authManager.getAccessToken() == null) {
			return;
		}

		String suserId = authManager.getAccessToken().tokenValue;
		if (TextUtils.isEmpty(suserId)) {
			return;
		}
		// The token value is used as the numeric user id; Long.parseLong throws
		// NumberFormatException on non-digit text, and nothing here catches it.
		long userId = Long.parseLong(suserId);

		// Only the new avatar url and sex are given; every other field is passed as null, except
		// one 0L.
		userManager.updateUserInfo(mContext, userId, null, null, null,
				null, newavatar, sex, 0L, null, null, null, null, null, null,
				null, null, null, new MWTCallback() {

					@Override
					public void success() {
						// The broadcast, RESULT_OK and finish happen only after both the update
						// and the refresh succeed. A failure in either step shows a message, and the
						// screen stays open.
						userManager.refreshCurrentUserInfo(mContext,
								new MWTCallback() {
									@Override
									public void success() {
										SVProgressHUD
												.showInViewWithoutIndicator(
														mContext, "个人信息更新成功",
														2 * 1000);
										Intent broadIntent = new Intent(
												"com.quanjign.UPLOADPICTURESUCCESS");
										sendBroadcast(broadIntent);
										// The result is set before finishreg calls finish, so the
										// caller receives RESULT_OK.
										setResult(RESULT_OK);
										finishreg();
										
									}

									@Override
									public void failure(MWTError err) {
										Toast.makeText(mContext, "个人信息更新失败",
												Toast.LENGTH_SHORT).show();
									}
								});
					}

					@Override
					public void failure(MWTError err) {
						Toast.makeText(mContext, "个人信息更新失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Position 0 sets sex to 1, and position 1 sets it to 2; any other value changes nothing. The
	 * selected panel gets the filled background and white text, and the other gets the plain
	 * background and orange text.
	 */
	private void switchSelected(int position) {

		if (position == 0) {
			sex = 1;
			rl_man.setBackgroundResource(R.drawable.bg_man);
			tv_man.setTextColor(Color.WHITE);
			rl_women.setBackgroundResource(R.drawable.bg_nor_women);
			tv_women.setTextColor(Color.parseColor("#DC4A18"));
		} else if (position == 1) {
			sex = 2;
			rl_man.setBackgroundResource(R.drawable.bg_nor_man);
			tv_man.setTextColor(Color.parseColor("#DC4A18"));
			rl_women.setBackgroundResource(R.drawable.bg_women);
			tv_women.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 初始化PopuWIndow
	 */
	public void initPop() {

		// The popup spans the full width and wraps its height. An empty BitmapDrawable background
		// together with outside touch lets a tap outside close it, and being focusable lets it
		// take the back key.
		pop = new PopupWindow(mContext);

		popView = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);

		RelativeLayout parent = (RelativeLayout) popView
				.findViewById(R.id.parent);
		Button bt1 = (Button) popView
				.findViewById(R.id.item_popupwindows_camera);
		bt1.setText("相机拍照");
		Button bt2 = (Button) popView
				.findViewById(R.id.item_popupwindows_Photo);
		bt2.setText("图库选取");
		Button bt3 = (Button) popView
				.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the popup's own root layout also closes it.
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The intent starts first and the popup closes afterwards; the same order holds
				// for the gallery button.
				startCamearPicCut();
				pop.dismiss();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startImageCaptrue();
				pop.dismiss();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/**
	 * Opens the camera with the full-size output sent to tempFile; the other extras are passed as
	 * they are.
	 */
	private void startCamearPicCut() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		// 使得拍照的照片可以进行存储 为原图片

		tempFile.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	private String getPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		// IMG is quoted, so it stays literal; a shot at 09:05:07 gives a name ending in
		// _090507.png.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/**
	 * Opens a picker over external images; the uri it returns is cropped in onActivityResult.
	 */
	private void startImageCaptrue() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A request code of -1 deletes any crop file left in mCutfile.
		case -1:
			if (mCutfile.isFile() && mCutfile.exists()) {
				mCutfile.delete();
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			// A non-null result intent ends handling here only when tempFile
			// was not written, so cropping from tempFile happens whenever the camera saved it.
			if (resultCode == RESULT_OK) {
				if (data != null && !tempFile.exists()) {
					if (data.hasExtra("data")) {
						Bitmap bitmap = data.getParcelableExtra("data");
					}
					break;
				}
				// The crop target is 640 by 640.
				startPhotoZoom(Uri.fromFile(tempFile), 640);
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			// The gallery and crop results are not checked against RESULT_OK; only a null intent
			// is skipped.
			if (data != null)
				startPhotoZoom(data.getData(), 640);
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		case CROP_IMAGE:
			if (data != null)
				setPicToView(data);
			break;
		default:
			break;
		}

		// 291 / 294: request codes used by the image chooser
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 291 || requestCode == 294)) {
			if (_imageChooserManager == null) {
				// The manager is rebuilt from _chooserType and _filePath when it is null.
				reinitializeImageChooser();
			}
			_imageChooserManager.submit(requestCode, data);
		}
	}

	/**
	 * Builds a manager that works in the "tmp" folder, registers this activity as its listener and
	 * restores it with the saved path.
	 */
	private void reinitializeImageChooser() {
		_imageChooserManager = new ImageChooserManager(this, _chooserType,
				"tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		_imageChooserManager.reinitialize(_filePath);
	}

	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop reads a file made from the picture at uri (the camera's tempFile). A uri that is
		// no readable file, such as the gallery's, is used as it is.
		try {
			File file = PictureUtil.createAvataFile(uri.getPath());
			if (file != null) {
				Uri imgurl = Uri.fromFile(file);
				intent.setDataAndType(imgurl, "image/*");
			}
		} catch (Exception e) {
			e.printStackTrace();
			intent.setDataAndType(uri, "image/*");
		}
		// A 1:1 aspect with outputX and outputY both set to size gives a square; for 640, the
		// result is 640 by 640 pixels.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data false, the cropped image is read from EXTRA_OUTPUT (mCutfile) instead
		// of from the result bundle.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 裁剪后的图片
		try {
			// The target file is created before the crop starts; an IOException is only logged and
			// the crop still starts.
			mCutfile.createNewFile();
		} catch (IOException e) {
			Log.e("io", e.getMessage());
		}
		Uri imguri = Uri.fromFile(mCutfile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Prefers a bitmap in the "data" extra and falls back to decoding mCutfile. Any decode or
	 * stream error is swallowed, so photo may end up null.
	 */
	private void setPicToView(Intent picdata) {
		Bitmap photo;
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			Uri imgurl = picdata.getData();
			if (photo == null) {
				try {
					FileInputStream fileInputStream = new FileInputStream(
							mCutfile);
					photo = BitmapFactory.decodeStream(fileInputStream);
					fileInputStream.close();
				} catch (Exception e) {

				}
			}
			// A null bitmap clears whatever the view was showing.
			iv_avater_n.setImageBitmap(photo);
		} else {
			// 没有附加数据时直接从裁剪文件解码
			photo = BitmapFactory.decodeFile(mCutfile.getAbsolutePath());
			iv_avater_n.setImageBitmap(photo);
		}
	}

	/**
	 * Creates a chooser of type 291 and keeps its type and returned path for
	 * reinitializeImageChooser; exceptions are only printed.
	 */
	private void chooseImage() {
		_chooserType = 291;
		_imageChooserManager = new ImageChooserManager(this,
				291, "tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		try {
			_filePath = _imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the screen and then sends a broadcast with the action string exactly as written.
	 */
	private void finishreg() {
		finish();
		Intent finishusernameintent = new Intent(
				" com.galnerex.weitu.app.ui.user.name.finish");
		mContext.sendBroadcast(finishusernameintent);
	}
	
	@Override
	public void onBackPressed() {
		// In avatar-only mode, back shows a prompt and the activity stays open.
		if(onlyAvater) {
			Toast.makeText(mContext, "请先完善信息", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
	
}
