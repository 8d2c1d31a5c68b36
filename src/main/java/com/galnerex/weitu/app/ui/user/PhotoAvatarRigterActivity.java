/*
 * Collects an avatar and a nickname, either right after phone registration or to complete an
 * existing profile passed in as a serialized UserInfoData. Tapping either avatar view opens a
 * bottom popup that starts a camera capture or a gallery pick. Both results go to the system crop
 * activity, which writes a 640x640 square into the shared file mCutfile, and that file is decoded
 * into the circular image view. The register button checks for an avatar and the nickname length,
 * uploads the crop file when needed, then updates the current user, refreshes it, broadcasts and
 * finishes with RESULT_OK.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.CircularImageView;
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
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lcsky.SVProgressHUD;

/**
 * Implements ImageChooserListener so the chooser library can report a picked image through
 * onImageChosen or a failure through onError.
 */
public class PhotoAvatarRigterActivity extends Activity implements ImageChooserListener {
	private Context mContext;
	private CircularImageView mAvater;
	private ImageView mAvaterButton;
	private EditText mEditNicke;
	private TextView mButtonRegister;
	private EditText et_phonenum;
	private static final String TAG = PhotoAvatarRigterActivity.class.getSimpleName();
	private ImageChooserManager _imageChooserManager;
	/**
	 * Path of the avatar file to upload; checkUserInfo sets it to the crop file path or clears it
	 * to null, and onImageChosen can overwrite it with a thumbnail path.
	 */
	private String _updatedAvatarFilename;
	/**
	 * Set by chooseImage and read by reinitializeImageChooser to rebuild the chooser.
	 */
	private String _filePath;
	private int _chooserType;
	private PopupWindow pop;
	private View popView;

	private String mPhoneNumber;
	private String mPhoneCode, mPhonePassword;

	/**
	 * Profile passed in under UPEDIT_USER_INFO; when it is non-null and already has an avatar URL,
	 * the upload step is skipped and that URL is reused.
	 */
	private UserInfoData user;

	/**
	 * Read from the fields at the moment of the tap and used later by the asynchronous update.
	 */
	private String userName;
	private String phoneNum;

	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Request code startPhotoZoom actually uses for the crop activity; both it and
	 * PHOTO_REQUEST_CUT are handled by setPicToView.
	 */
	private static final int CROP_IMAGE = 4;

	/**
	 * Intent extra keys under which onCreate reads the phone number, code and password.
	 */
	public static final String PHONENUMBER = "phoneNumber";
	public static final String PHONECODE = "phoneCode";
	public static final String PHONEPASSWORD = "phonepassword";

	// 创建临时文件,用于存放裁剪后的图片
	public static final File mCutfile = new File(Environment.getExternalStorageDirectory(),
			"/com.galnerex/weitu/imageloader/temporary_holder.jpg");

	// 拍照图片的存放路径 com.galnerex/
	private final File tempFile = new File(Environment.getExternalStorageDirectory() + "/com.galnerex/" + getPhotoFileName());
	private static final int EDIT_USER_INFO = 2240803;
	private InputMethodManager manager;
	private FrameLayout ll_popup;
	/**
	 * Extra key under which onCreate reads a serialized UserInfoData.
	 */
	public static final String UPEDIT_USER_INFO = "com.galnerex.weituapp.app.ui.user.UPEDIT_USER_INFO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_phone_avater_register);
		// The phone number must be read before initFindById, because that method copies it into
		// the phone field.
		mPhoneNumber = getIntent().getStringExtra(PHONENUMBER);
		initFindById();
		mPhoneCode = getIntent().getStringExtra(PHONECODE);
		mPhonePassword = getIntent().getStringExtra(PHONEPASSWORD);
		user = (UserInfoData) getIntent().getSerializableExtra(UPEDIT_USER_INFO);
		if (user != null) {
			upUserdata();
		}
		// avaterUpdate only registers listeners that use pop and popView, so running initPop
		// afterwards still works: both fields are read only when a tap happens.
		avaterUpdate();
		initPop();
	}

	private void upUserdata() {
		mEditNicke.setText(user.nickName);
		if (!TextUtils.isEmpty(user.avatar)) {
			ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(user.avatar, mAvaterButton, -1, -1, ImageLoaderManager.AVATAR);
		}
		Toast.makeText(mContext, "请先完善头像和昵称", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 此处是点击空白处，隐藏键盘的功能实现
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The manager is fetched on every touch; the keyboard is hidden only on ACTION_DOWN and
		// only when a focused view with a window token exists.
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		// The superclass result is returned, so hiding the keyboard does not consume the event.
		return super.onTouchEvent(event);
	}

	private void initFindById() {
		mButtonRegister = (TextView) findViewById(R.id.ActionButtonRegister);
		mAvaterButton = (ImageView) findViewById(R.id.imageView2);
		mButtonRegister.setOnClickListener(onClickListener);
		ll_popup = (FrameLayout) findViewById(R.id.pop_regter_layout);
		mAvater = (CircularImageView) findViewById(R.id.imageView1);
		mEditNicke = (EditText) findViewById(R.id.et_nikename);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_phonenum.setText(mPhoneNumber);

	}

	/**
	 * True when the circular view has no drawable, or has a BitmapDrawable whose bitmap is null;
	 * any other drawable type counts as an avatar.
	 */
	private boolean noAvatarBitmap() {
		Drawable d = mAvater.getDrawable();
		return d == null || (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkUserInfo();
		}
	};

	/**
	 * An existing profile with an avatar URL skips the bitmap check; otherwise a displayed bitmap
	 * is required and the crop file becomes the upload source. The nickname must be non-empty and
	 * at most 10 characters: an 11-character name shows the length message, while a 10-character
	 * one passes.
	 */
	private void checkUserInfo() {
		if (user != null) {
			if (TextUtils.isEmpty(user.avatar)) {
				// No drawable, or a drawable without a bitmap, means no crop was decoded.
				if (noAvatarBitmap()) {
					_updatedAvatarFilename = null;
					SVProgressHUD.showInViewWithoutIndicator(mContext, "请先上传一张头像", 2000);
					return;
				} else {
					// Points the upload at the crop file, replacing any thumbnail path that
					// onImageChosen stored.
					_updatedAvatarFilename = mCutfile.getAbsolutePath();
				}
			}

		} else {
			if (noAvatarBitmap()) {
				_updatedAvatarFilename = null;
				SVProgressHUD.showInViewWithoutIndicator(mContext, "请先上传一张头像", 2000);
				return;
			} else {
				_updatedAvatarFilename = mCutfile.getAbsolutePath();
			}
		}

		userName = mEditNicke.getText().toString();
		phoneNum = et_phonenum.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "昵称不能为空", 2000);
		} else if (userName.length() > 10) {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "昵称长度不能大于十个字符", 2000);
		} else {
			// true uploads the file first; false reuses user.avatar, which happens only when the
			// existing profile already has an avatar.
			if (user != null) {
				if (TextUtils.isEmpty(user.avatar)) {
					modifyUserInfo(true);
				} else {
					modifyUserInfo(false);
				}
			} else {
				modifyUserInfo(true);
			}
		}

	}

	/**
	 * When isuser is true, uploads _updatedAvatarFilename, parses the JSON reply into
	 * AssertUploadResult and passes the returned URL to uploadUserInfo. On failure, a toast shows
	 * the server message when there is one, and the screen stays open.
	 */
	private void modifyUserInfo(boolean isuser) {
		if (isuser) {
			final AssertUploadService aus = AssertUploadService.getInstall();
			SVProgressHUD.showInView(mContext, "正在上传头像..", true);
			aus.uploadHeadPic(this, _updatedAvatarFilename, new OnAsyncHttpResultListener() {

				@Override
				public void onSuccess(String t) {
					SVProgressHUD.dismiss(mContext);
					Gson gson = new Gson();
					AssertUploadResult res = gson.fromJson(t, AssertUploadResult.class);
					// Requires the response data list to hold at least one entry; only the first
					// URL is used.
					String avatar = res.data.get(0).url;
					uploadUserInfo(avatar);
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					SVProgressHUD.dismiss(mContext);
					if (TextUtils.isEmpty(strMsg))
						Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(mContext, strMsg + ",头像上传失败", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onCache(int s, String t) {

				}
			});

		} else {
			uploadUserInfo(user.avatar);
		}

	}

	/**
	 * Runs only when an auth manager and a current user exist; otherwise nothing is sent and no
	 * message is shown. Only the nickname and avatar arguments carry values, and the rest are null
	 * or 0. Success chains into a refresh of the current user, and only a successful refresh shows
	 * the toast, broadcasts, sets RESULT_OK and finishes.
	 */
	private void uploadUserInfo(String newavatar) {

		final MWTUserManager hm = MWTUserManager.getInstance();
		MWTAuthManager am = MWTAuthManager.getInstance();
		if (am != null) {
			if (hm.getmCurrentUser() != null) {
				String suserId = hm.getmCurrentUser().id + "";
				if (!TextUtils.isEmpty(suserId)) {
					long userId = Long.parseLong(suserId);
					hm.updateUserInfo(mContext, userId, null, null, userName, null, newavatar, null, 0, null, null, null, null, null,
							null, null, null, null, new MWTCallback() {
								@Override
								public void success() {
									// The refresh starts only after the update succeeds, so the
									// broadcast and finish never run for a failed update.
									hm.refreshCurrentUserInfo(mContext, new MWTCallback() {
										@Override
										public void failure(MWTError error) {
											Toast.makeText(mContext, "个人信息刷新失败，请重试", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void success() {
											Toast.makeText(mContext, "个人信息更新成功。", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent("com.quanjign.UPLOADPICTURESUCCESS");
											sendBroadcast(intent);
											setResult(Activity.RESULT_OK);
											finish();
										}
									});
								}

								@Override
								public void failure(MWTError error) {
									Toast.makeText(mContext, "个人信息更新失败，请重试", Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		}
	}

	private void finishLogin() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Both the placeholder button and the circular image open the same popup. A layout is inflated
	 * on every tap only to serve as the anchor passed to showAtLocation, and popView gets the
	 * slide-in animation just before showing.
	 */
	public void avaterUpdate() {
		mAvaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = LayoutInflater.from(mContext).inflate(R.layout.copyof_activity_user_info_edit, null);
				popView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
				pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});
		mAvater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = LayoutInflater.from(mContext).inflate(R.layout.copyof_activity_user_info_edit, null);
				popView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
				pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			}
		});
	}

	/**
	 * Builds the popup once at full width and content height. The background drawable together
	 * with the focusable and outside-touchable flags lets a tap outside dismiss it. Each button
	 * dismisses the popup after its action, and so does tapping the parent area.
	 */
	public void initPop() {
		pop = new PopupWindow(mContext);

		popView = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popView);

		RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
		Button bt1 = (Button) popView.findViewById(R.id.item_popupwindows_camera);
		bt1.setText("相机拍照");
		Button bt2 = (Button) popView.findViewById(R.id.item_popupwindows_Photo);
		bt2.setText("图库选取");
		Button bt3 = (Button) popView.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamearPicCut();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImageCaptrue();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/*
	 * 拍照并裁剪
	 */
	private void startCamearPicCut() {
		// The camera writes to tempFile through EXTRA_OUTPUT, so its parent directory is created
		// first. The file name is fixed when the activity instance is created, so repeated
		// captures in one instance reuse the same file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		tempFile.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' stays literal, so names look like IMG_ followed by the date and time
		// digits and .png.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}

	/*
	 * 从图库中获取的
	 */
	private void startImageCaptrue() {
		// The picked image URI comes back in the result data under PHOTO_REQUEST_GALLERY and is
		// sent on to the crop.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_OK:
			if (mCutfile.isFile() && mCutfile.exists()) {
				mCutfile.delete();
			}
			break;
		// The camera case checks resultCode because the photo is in tempFile. The gallery case
		// checks data because the URI is carried there. Both request a 640-pixel square crop.
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile), 640);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData(), 640);
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case CROP_IMAGE:
			if (data != null) {
				setPicToView(data);
			}
			break;

		}
		// The chooser library's request codes are forwarded only on RESULT_OK, and the manager is
		// rebuilt first when the field is null.
		if (resultCode == RESULT_OK) {
			// 291: pick picture, 294: capture picture (image chooser request codes)
			if (requestCode == 291 || requestCode == 294) {
				if (_imageChooserManager == null) {
					reinitializeImageChooser();
				}
				_imageChooserManager.submit(requestCode, data);
			}
		}
	}

	private void reinitializeImageChooser() {
		_imageChooserManager = new ImageChooserManager(this, _chooserType, "tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		chooseImage();
		_imageChooserManager.reinitialize(_filePath);
	}

	/**
	 * Requests a 1:1 crop scaled to size by size pixels, so 640 gives 640x640, in JPEG. With
	 * return-data false, the output goes to mCutfile, which is created up front; an IOException is
	 * only logged, and the crop still starts.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		try {
			mCutfile.createNewFile();
		} catch (IOException ex) {
			Log.e("io", ex.getMessage());
		}
		Uri imageUri = Uri.fromFile(mCutfile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, CROP_IMAGE);
	}

	/**
	 * Uses an inline "data" bitmap when the extras hold one; otherwise, or when there are no
	 * extras, the bitmap is decoded from mCutfile. Either way the placeholder is hidden and the
	 * circular view shown. If opening the file throws, the method returns early and the
	 * placeholder stays visible.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		Bitmap photo = null;
		if (extras != null) {
			photo = extras.getParcelable("data");
			Uri fileUri = picdata.getData();
			if (photo == null) {
				FileInputStream outputStream = null;
				try {
					outputStream = new FileInputStream(mCutfile);
					photo = BitmapFactory.decodeStream(outputStream);
				} catch (Exception e) {
					Log.e(TAG, "crop decode failed", e);
					return;
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}

			mAvaterButton.setVisibility(View.GONE);
			mAvater.setVisibility(View.VISIBLE);
			mAvater.setImageBitmap(photo);
		} else {

			mAvaterButton.setVisibility(View.GONE);
			mAvater.setVisibility(View.VISIBLE);
			photo = BitmapFactory.decodeFile(mCutfile.getAbsolutePath());
			mAvater.setImageBitmap(photo);
		}

	}

	/**
	 * Always uses chooser type 291 and records the type and returned path for
	 * reinitializeImageChooser; exceptions are only printed.
	 */
	private void chooseImage() {
		_chooserType = 291;
		_imageChooserManager = new ImageChooserManager(this, 291, "tmp", true);
		_imageChooserManager.setImageChooserListener(this);
		try {
			_filePath = _imageChooserManager.choose();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The write is posted to the UI thread, where checkUserInfo also reads and writes the field; a
	 * null image leaves the previous value.
	 */
	@Override
	public void onImageChosen(final ChosenImage image) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					_updatedAvatarFilename = image.getFileThumbnail();
				}
			}
		});
	}

	/**
	 * Ignores reason and shows a generic three-second message; any exception while showing it is
	 * swallowed.
	 */
	@Override
	public void onError(final String reason) {
		try {
			SVProgressHUD.showInViewWithoutIndicator(this, "无法选择照片，请重试。", 3000);
		} catch (Exception e) {
		}

	}

	/**
	 * super is not called, so Back never closes the screen; it only shows a toast.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(mContext, "请先完善信息", Toast.LENGTH_SHORT).show();
	}

}
