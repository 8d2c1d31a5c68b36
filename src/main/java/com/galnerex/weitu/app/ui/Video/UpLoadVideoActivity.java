/*
 * Plays a recorded video in a loop, collects a description and a set of tags, then uploads the
 * video and publishes its metadata. onCreate reads the video path and thumbnail from the Intent,
 * binds views and the title bar, and then starts playback, which is also where the upload button
 * gets its listener. Uploading takes two steps: uploadVido sends the file and thumbnail through
 * AssertUploadService, and on a usable result saveVedioUser builds JSON with listToJson and posts
 * it to one of three CircleManager endpoints. The static uploadBoooleanClick works as a busy flag
 * shared by all instances: it is cleared when an upload starts and set back to true by failure
 * callbacks, the exception path and the publish-success paths. Tags live in mlocalTaglist, which
 * keeps their order, and in tagBeanMap, which maps each tag to its chip view; the two must stay in
 * step because updateViewTag looks up every listed tag in the map.
 */
package com.galnerex.weitu.app.ui.Video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.ActivityVideoResult;
import com.galnerex.weitu.app.common.MWTUtils;
import com.galnerex.weitu.app.protocol.AssertUploadResult;
import com.galnerex.weitu.app.protocol.VideoAndSort;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.AssertUploadService;
import com.galnerex.weitu.app.ui.circle.PublishActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.UMengUpPicture;
import com.galnerex.weitu.app.widget.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lcsky.SVProgressHUD;

//视频上传
public class UpLoadVideoActivity extends MWTBase2Activity {

	
	public static final String VIDEOPHOTOFILE = "com.galnerex.weitu.app.ui.video.VIDEOPHOTOFILE";
	public static final String VIDEOFILE = "com.galnerex.weitu.app.ui.video.VIDEOFILE";
	// 视频路径
	public static final String VIDEOFILEPATH = "com.galnerex.weitu.app.ui.video.VIDEOFILEPATH";
	// 视频缩略图
	public static final String VIDEOTHUMB = "com.galnerex.weitu.app.ui.Video.VIDEOTHUMB";

	private VideoView vv_f1Videoview;

	private ProgressBar pb_video;
	private EditText video_LoadEditor;
	private EditText EditAddVideoTag;
	private Context mContext;
	private String f1videoPath;

	private FlowLayout localUploadVideoTag;
	// 删除标签
	private ImageView mDeleteTag;
	// 添加标签
	private TextView mFinishTag;
	// 标签数组
	private ArrayList<String> mlocalTaglist = new ArrayList<String>();

	/**
	 * Maps each tag's text to its inflated chip, so updateViewTag can re-add chips in list order
	 * and deletePictureTag can drop one by its text.
	 */
	private Map<String, LinearLayout> tagBeanMap = new HashMap<String, LinearLayout>();
	// 标签错位背景
	private final int[] tagBackgroud = { R.drawable.icon_red_body, R.drawable.icon_red_delete, R.drawable.icon_yellow_body,
			R.drawable.icon_yellow_delete, R.drawable.icon_bule_body, R.drawable.icon_bule_delete };
	/**
	 * Built from the VIDEOFILEPATH extra; its path is used both for looping playback and as the
	 * file handed to the upload service.
	 */
	private File videoFile;
	/**
	 * Emptied and refilled with one entry on each successful file upload, so listToJson normally
	 * emits a one-element array.
	 */
	private ArrayList<VideoAndSort> assertUploadDataArrayList = new ArrayList<VideoAndSort>();

	/**
	 * Path taken from the VIDEOTHUMB extra and sent with the video to uploadVedio.
	 */
	private String videoThumb = "";
	/**
	 * Static, so its value is shared across instances: true means no upload is running and the
	 * cancel and upload buttons respond.
	 */
	public static boolean uploadBoooleanClick = true;
	/**
	 * Static and only read here; when it is non-empty and the screen was not opened from a topic,
	 * saveVedioUser publishes to the activity endpoint.
	 */
	public static String ActivityID = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = UpLoadVideoActivity.this;
		// Reset because the static flag may still be false from an earlier instance's onDestroy or
		// an unfinished upload.
		uploadBoooleanClick = true;
		setContentView(R.layout.up_loadvideolayout);
		// initIntent must run before initData, which reads videoFile; initView and initTittle must
		// also come first because initData uses pb_video, the video view and rightText.
		initIntent();
		initView();
		initTittle();
		initData();
	}

	/**
	 * @Description: 初始化视频播放
	 * @return void
	 */
	private void initData() {
		if (videoFile != null) {
			// Hides the progress bar that initView showed; the upload listener on the right title
			// text is attached only on this path.
			pb_video.setVisibility(View.GONE);
			vv_f1Videoview.setVisibility(View.VISIBLE);
			vv_f1Videoview.setVideoPath(videoFile.toString());
			vv_f1Videoview.start();
			rightText.setOnClickListener(rightNextclikc);

			vv_f1Videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts playback and turns on looping once the player is prepared.
					mp.start();
					mp.setLooping(true);
				}
			});

			vv_f1Videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Loads the same path again and restarts it, as a second way to keep the video
					// repeating after completion.
					vv_f1Videoview.setVideoPath(videoFile.toString());
					vv_f1Videoview.start();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Blocks the cancel and upload handlers until the next onCreate sets the flag back.
		uploadBoooleanClick = false;
	}

	private void initTittle() {
		setTitleText("编辑视频信息");
		setLeftText("取消");
		setRightText("上传");
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While an upload is running, tapping cancel does nothing.
				if (uploadBoooleanClick)
					showDialog();
			}
		});

	}

	/**
	 * @Description: 退出编辑确认对话框
	 * @return void
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("退出此次编辑？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the close-video and publish-finish broadcasts to any receivers registered
				// for them, then finishes this screen.
				Intent intent = new Intent();
				intent.setAction("com.galnerex.weitu.app.ui.Video.closeVideo");
				mContext.sendBroadcast(intent);

				Intent intentfinish = new Intent();
				intentfinish.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
				mContext.sendBroadcast(intentfinish);
				finish();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * @Description: 初始化intent 传过来的值
	 * @return void
	 */
	private void initIntent() {
		Intent it = getIntent();
		f1videoPath = it.getStringExtra(VIDEOFILEPATH);
		videoFile = new File(f1videoPath);
		videoThumb = it.getStringExtra(VIDEOTHUMB);
	}

	/**
	 * @Description: 初始化视图
	 * @return void
	 */
	private void initView() {
		vv_f1Videoview = (VideoView) this.findViewById(R.id.vv_f1videoview);
		pb_video = (ProgressBar) this.findViewById(R.id.pb_video);
		video_LoadEditor = (EditText) this.findViewById(R.id.video_LoadEditor);
		// 标签
		EditAddVideoTag = (EditText) this.findViewById(R.id.EditAddVideoTag);
		localUploadVideoTag = (FlowLayout) this.findViewById(R.id.localUploadVideoTag);
		mDeleteTag = (ImageView) this.findViewById(R.id.delete_videotag);
		mDeleteTag.setOnClickListener(onClickListener);
		mFinishTag = (TextView) this.findViewById(R.id.finishvideoTag);
		mFinishTag.setOnClickListener(onClickListener);
		EditAddVideoTag.setOnEditorActionListener(onEditorActionListener);
		EditAddVideoTag.addTextChangedListener(myOnTextWatcher);
		pb_video.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener rightNextclikc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemUtils.hideKeyboard(mContext, v);
			// The checks run left to right and stop at the first false one: the UMeng check,
			// network availability, double-click filtering, and finally the busy flag.
			if (UMengUpPicture.UMupLoadPic(mContext) && SystemUtils.checkNet(mContext) && !MWTUtils.isFastDoubleClick() && uploadBoooleanClick) {
				if (limitTitleLenght()) {
					// limitTitleLenght has already shown its own HUD, so it is dismissed and
					// replaced with this message.
					SVProgressHUD.dismiss(mContext);
					SVProgressHUD.showInViewWithoutIndicator(mContext, "详情不能超过1000字", 2 * 1000);
				}else{
					uploadVido();
				}
			}
		}
	};

	public void uploadVido() {
		SVProgressHUD.showInView(mContext, "上传中...", true);
		// Cleared before the request so further taps are ignored until a callback restores the
		// flag.
		uploadBoooleanClick = false;
		AssertUploadService aus = AssertUploadService.getInstall();
		aus.uploadVedio(mContext, videoFile.getAbsolutePath(),videoThumb, new OnAsyncResultListener<VideoAndSort>() {
			@Override
			public void onSuccess(VideoAndSort data) {
				// A missing result or missing data only restores the flag and closes the HUD,
				// without any message.
				if(data==null||data.data==null){
					uploadBoooleanClick = true;
					SVProgressHUD.dismiss(mContext);
					return;
				}
				// Clearing first means a retry after an earlier attempt still sends exactly one
				// entry to listToJson.
				assertUploadDataArrayList.clear();
				assertUploadDataArrayList.add(data);
				saveVedioUser();	
				
			}

			@Override
			public void onFailure(int code, String message) {
				uploadBoooleanClick = true;
				SVProgressHUD.dismiss(mContext);
				SystemUtils.showToastShort(mContext, message);
			}

			@Override
			public void onCache(int code, VideoAndSort data) {
			}
		});
	}

	// 保存视频信息
	private void saveVedioUser() {
		try {
			// open is always 1 and position always null in the JSON; afid is passed to listToJson
			// but never written out.
			Integer afid = 0;// 专辑id
			Integer open = 1;
			String position = null;
			String tag = "";
			// Joins the tags with a trailing space, so tags [cat, dog] become "cat dog ".
			for (String strTag : mlocalTaglist) {
				tag += (strTag + " ");
			}
			String title = video_LoadEditor.getText().toString();
			String json = listToJson(afid, open, position, tag, title);
			// The endpoint is chosen in a fixed priority: a topic first, then a non-empty
			// ActivityID, and otherwise the plain video release.
			if (PublishActivity.IsFromTopic) {
				// 上传话题信息
				CircleManager.getInstall(mContext).releaseTopicVodie(PublishActivity.topic_id, json, new OnAsyncResultListener<AssertUploadResult>() {
					@Override
					public void onSuccess(AssertUploadResult reustlt) {
						// This branch needs non-empty data. It sends its own broadcasts instead of
						// calling sendCast and does not call finish(). If the data is empty,
						// neither the flag nor the HUD is changed here.
						if (reustlt != null && reustlt.data != null && reustlt.data.size() > 0) {
							uploadBoooleanClick = true;
							SVProgressHUD.dismiss(mContext);
							SVProgressHUD.showInViewWithoutIndicator(mContext, "上传成功", 2 * 1000);
							Intent intent = new Intent();
							intent.setAction("com.galnerex.weitu.app.ui.Video.closeVideo");
							mContext.sendBroadcast(intent);
							Intent intentfinish = new Intent();
							intentfinish.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
							mContext.sendBroadcast(intentfinish);

							Intent intentUpdate = new Intent();
							intentUpdate.setAction("com.galnerex.UPLOADActivityPICTURESUCCESS");
							mContext.sendBroadcast(intentUpdate);
						}
					}

					@Override
					public void onCache(int code, AssertUploadResult reustlt) {
					}

					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.dismiss(mContext);
						uploadBoooleanClick = true;
					}
				});
			} else if (!TextUtils.isEmpty(UpLoadVideoActivity.ActivityID)) {
				// 上传活动信息
				CircleManager.getInstall(mContext).releaseActVodie(UpLoadVideoActivity.ActivityID, json, new OnAsyncResultListener<ActivityVideoResult>() {
					@Override
					public void onSuccess(ActivityVideoResult reustlt) {
						// The activity branch accepts any non-null data, with no size check.
						if (reustlt != null && reustlt.data !=null) {
							uploadBoooleanClick = true;
							SVProgressHUD.dismiss(mContext);
							SVProgressHUD.showInViewWithoutIndicator(mContext, "上传成功", 2 * 1000);
							sendCast();
						}
					}

					@Override
					public void onCache(int code, ActivityVideoResult reustlt) {
					}

					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.dismiss(mContext);
						uploadBoooleanClick = true;
					}
				});
			} else {
				// 上传视频信息
				CircleManager.getInstall(mContext).releaseVodie(json, new OnAsyncResultListener<AssertUploadResult>() {
					@Override
					public void onSuccess(AssertUploadResult reustlt) {
						if (reustlt != null && reustlt.data != null && reustlt.data.size() > 0) {
							uploadBoooleanClick = true;
							SVProgressHUD.dismiss(mContext);
							SVProgressHUD.showInViewWithoutIndicator(mContext, "上传成功", 2 * 1000);
							sendCast();
						} else {
							uploadBoooleanClick = true;
							SVProgressHUD.dismiss(mContext);
						}
					}

					@Override
					public void onCache(int code, AssertUploadResult reustlt) {
					}

					@Override
					public void onFailure(int code, String message) {
						SVProgressHUD.dismiss(mContext);
						uploadBoooleanClick = true;
					}
				});
			}

		} catch (Exception e) {
			// Any exception while building the JSON or calling the manager, including the
			// JSONException from listToJson, ends here and silently resets the flag and closes the
			// HUD.
			uploadBoooleanClick = true;
			SVProgressHUD.dismiss(mContext);
		}
	}

	// 判斷文字限制
	private boolean limitTitleLenght() {
		// Returns true to block the upload; empty text always passes.
		boolean flag = false;
		String video_LoadEditor_str = video_LoadEditor.getText().toString();
		// The check uses > 1000, so 1000 characters pass and 1001 are rejected.
		if (!TextUtils.isEmpty(video_LoadEditor_str) && video_LoadEditor_str.length() > 1000) {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "图片描述的字数不能超过1000", 2 * 1000);
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds one JSON object per uploaded result, all sharing the same title, tags and visibility.
	 * Width and height are always sent as 480. If a field throws, a JSONException is thrown
	 * instead of returning a partial array.
	 */
	private String listToJson(Integer afid, Integer open, String position, String tag, String title) throws JSONException {
		JSONArray json = new JSONArray();
		// Any exception is rethrown as a JSONException, for example a NullPointerException when
		// data.data.file is missing, and it reaches the catch in saveVedioUser.
		try {
			if (assertUploadDataArrayList != null) {
				for (VideoAndSort data : assertUploadDataArrayList) {
					JSONObject jo = new JSONObject();
					jo.put("open", open);
					jo.put("position", position);
					jo.put("tag", tag);
					jo.put("title", title);
					jo.put("height", 480);
					jo.put("width", 480);
					
					// The md5, url and size come from data.data.file, while the thumbnail URL
					// comes from data.data.file1.
					jo.put("md5", data.data.file.md5);
					jo.put("url", data.data.file.url);
					jo.put("size", data.data.file.size);
					jo.put("thumbnail", data.data.file1.url);
					json.put(jo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		return json.toString();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 删除输入框
			final int id_delete = R.id.delete_videotag;
			// The delete button clears the tag input, and the finish button turns its text into
			// tags.
			switch (view.getId()) {
			case id_delete:
				EditAddVideoTag.setText("");
				break;
			// 添加标签
			case R.id.finishvideoTag:
				// 动态添加标签
				addPictureTag(EditAddVideoTag);
				break;
			default:
				break;
			}
		}
	};

	// 监听标签
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// Both Done and Go add tags; returning true consumes every editor action, including
			// the others.
			if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_GO == actionId) {
				// 动态添加标签
				addPictureTag(textView);
			}
			return true;
		}
	};

	/**
	 * @Description: 动态添加标签
	 * @return void
	 */
	private void addPictureTag(TextView textView) {
		// Reads the input field no matter which view is passed in; textView is only used to hide
		// the keyboard. Splitting on single spaces turns "cat  dog cat" into [cat, "", dog, cat]:
		// the empty piece is skipped, and the second cat triggers the duplicate toast because the
		// first one was just added.
		String[] editTagStr = EditAddVideoTag.getText().toString().split(" ");
		for (String string : editTagStr) {
			if (mlocalTaglist.contains(string)) {
				Toast.makeText(mContext, "不要添加重复标签", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(string)) {
					continue;
				}
				// Tags of 15 or more characters are rejected, so 14 is the longest accepted.
				if (string.length() >= 15) {
					Toast.makeText(mContext, "您输入的标签过长", Toast.LENGTH_SHORT).show();
					continue;
				}
				// The input is cleared only when at least one piece is added as a tag.
				EditAddVideoTag.setText("");
				SystemUtils.hideKeyboard(mContext, textView);
				mlocalTaglist.add(string);
				LinearLayout view = setTagView(string);
				tagBeanMap.put(string, view);
			}
		}
		updateViewTag();
	}

	/**
	 * @Description: 给flowview添加子布局
	 * @return void
	 */
	private synchronized void updateViewTag() {
		boolean ToLongflag = false;
		// If any chip's measured width is wider than the screen, the flow layout is not rebuilt at
		// all, but the tag stays in mlocalTaglist and tagBeanMap.
		for (int i = 0; i < mlocalTaglist.size(); i++) {
			LinearLayout view = tagBeanMap.get(mlocalTaglist.get(i));
			boolean islong = limitTagLenght(view);
			if (islong) {
				ToLongflag = true;
				break;
			}
		}
		if (!ToLongflag) {
			if (localUploadVideoTag != null)
				localUploadVideoTag.removeAllViews();
			for (int i = 0; i < mlocalTaglist.size(); i++) {
				LinearLayout view = tagBeanMap.get(mlocalTaglist.get(i));
				localUploadVideoTag.addView(view);
			}
		}
	}

	/**
	 * @Description: 设置tag标签的布局
	 * @return View
	 */
	private LinearLayout setTagView(String tag_content) {
		TextView tagContent;
		ImageView tagDelete;
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with the flow layout as parent so it gets suitable layout params, but it is not
		// attached; updateViewTag adds it later.
		final LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.item_recogntion_color_tag, localUploadVideoTag, false);
		tagContent = (TextView) view.findViewById(R.id.TagContent);
		tagDelete = (ImageView) view.findViewById(R.id.TagDelete);
		upTagBackgroud(tagContent, tagDelete);
		if (!TextUtils.isEmpty(tag_content)) {
			tagContent.setText(tag_content);
			// The tag text is stored on the delete icon so onTagDeleteClick can tell which tag to
			// remove.
			tagDelete.setTag(tag_content);
			tagDelete.setOnClickListener(onTagDeleteClick);
		}
		return view;
	}

	View.OnClickListener onTagDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			deletePictureTag((String) view.getTag());
		}
	};

	/**
	 * @Description: 删除标签
	 * @return void
	 */
	private void deletePictureTag(String string_tag) {
		// Removes the tag by its text from both the list and the map, keeping them in step before
		// the re-layout.
		mlocalTaglist.remove(string_tag);
		tagBeanMap.remove(string_tag);
		updateViewTag();
	}

	// 根据标签的高度 设置标签内的叉的图片高度 删除图标
	private void upTagBackgroud(TextView tagContent, ImageView tagDelete) {
		Random rand = new Random();
		// 选择一种背景色
		int i = rand.nextInt(3);
		tagContent.setBackgroundResource(tagBackgroud[i * 2]);
		// measure(0, 0) passes UNSPECIFIED specs, so the text's natural height becomes the delete
		// icon's height.
		tagContent.measure(0, 0);
		int heigth = tagContent.getMeasuredHeight();
		android.widget.LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heigth);
		tagDelete.setLayoutParams(viewParams);
		// 删除图片背景
		tagDelete.setBackgroundResource(tagBackgroud[i * 2 + 1]);
	}

	// 判断标签宽度是否超过屏幕宽度
	private boolean limitTagLenght(LinearLayout view) {
		int[] width_height = SystemUtils.getDisplayWidth(mContext);
		boolean flagTag = false;
		// This measured width is compared with index 0 of the array returned by getDisplayWidth.
		int m = view.getMeasuredWidth();
		if (m > width_height[0]) {
			SVProgressHUD.showInViewWithoutIndicator(mContext, "标签个数过长", 2 * 1000);
			flagTag = true;
		}
		return flagTag;
	}

	private void sendCast() {
		// Finishes this screen first, then sends the upload-success broadcast with Selection 0,
		// followed by close-video and publish-finish.
		finish();
		Intent intent = new Intent();
		intent.setAction("com.quanjign.UPLOADPICTURESUCCESS");
		intent.putExtra("Selection", 0);
		mContext.sendBroadcast(intent);
		
		Intent intentfinish = new Intent();
		intentfinish.setAction("com.galnerex.weitu.app.ui.Video.closeVideo");
		mContext.sendBroadcast(intentfinish);

		Intent intentfinish1 = new Intent();
		intentfinish1.setAction("com.galnerex.weitu.app.ui.circle.PublishActivity.finish");
		mContext.sendBroadcast(intentfinish1);
		
		// The user-page broadcast is sent only when PublishActivity.IsFromTopic is false at the
		// time of the call.
		if(!PublishActivity.IsFromTopic){
			Intent intentuser = new Intent();
			intentuser.setAction("com.galnerex.weitu.app.ui.user.SETONEPAGE");
			mContext.sendBroadcast(intentuser);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any HUD still showing, including the uploading one, whenever the screen pauses.
		SVProgressHUD.dismiss(mContext);
	}
	
	TextWatcher myOnTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear-input icon is visible only while the tag field has text.
			if(s.length()==0){
				mDeleteTag.setVisibility(View.GONE);
			}else{
				mDeleteTag.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
