/*
 * Uploads local files as multipart posts on the inherited async client. Pictures and avatars go
 * through upload, which sends one "file" part, sets a 30 s timeout before posting and puts 4000
 * back in both reply callbacks. uploadFile wraps upload to keep the first stored picture in
 * mAssertData for getmAssertData(). Video uploads send two parts with a 60 s timeout and hand the
 * reply to a NetHttpClientUtilProxy, whose success callback sends the same upload again.
 */
package com.galnerex.weitu.app.protocol.service;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.AvaterData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.VideoAndSort;
import com.galnerex.weitu.app.protocol.recognitionService.BaseHttpManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetHttpClientUtilProxy;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams.NetUr;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 上传文件：圈子图片和背景图 (upload/pic)，头像 (upload/noCheckPic.user)，视频和封面 (upload/vedio)。
 * Files go as multipart parts: "file", and for a video its cover as "file1".
 */
public class AssertUploadService extends BaseHttpManager {
	private static final String TAG = "AssertUploadService";
	private static AssertUploadService mAssertUploadService;
	/**
	 * The stored picture of the last uploadFile, or null when it failed.
	 */
	private AvaterData mAssertData;

	private AssertUploadService(Context context) {
		super(context);
	}

	/**
	 * The single instance is built from the context held by MWTConfig, not from a caller's
	 * context.
	 */
	public static AssertUploadService getInstall() {
		if (mAssertUploadService == null) {
			mAssertUploadService = new AssertUploadService(MWTConfig.getInstance().getContext());
		}
		return mAssertUploadService;
	}

	public AvaterData getmAssertData() {
		return mAssertData;
	}

	/**
	 * Uploads a picture. On a reply the first stored file becomes getmAssertData() and the raw
	 * reply goes to onSuccess.
	 */
	public void uploadFile(Context context, String path, final OnAsyncHttpResultListener onCallbace) {
		// Cleared before sending, so a failed or unparsable upload leaves getmAssertData() null
		// instead of the previous picture.
		mAssertData = null;
		upload(NetUr.uploadPic, path, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				try {
					AssertPicData data = new Gson().fromJson(json, AssertPicData.class);
					// Only success true with a non-empty list sets the picture; for example
					// success true with data [] leaves it null.
					if (data != null && data.success && data.data != null && !data.data.isEmpty()) {
						mAssertData = data.data.get(0);
					}
				} catch (Exception e) {
					LogUtils.i(TAG, e.toString());
				}
				// The raw reply is passed on even when parsing failed or success was false, so the
				// caller must still check it.
				onCallbace.onSuccess(json);
			}

			@Override
			public void onFailure(int code, String message) {
				onCallbace.onFailure(code, message);
			}

			// Uploads get no cached reply, so nothing is forwarded here.
			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/** 上传头像（不审图） */
	public void uploadHeadPic(Context context, String path, OnAsyncHttpResultListener onCallbace) {
		upload(NetUr.uploadAvatar, path, onCallbace);
	}

	/** 上传视频和它的封面图 */
	public void uploadVedio(Context context, final String videoPath, final String thumbPath,
			final OnAsyncResultListener<VideoAndSort> onCallbace) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(videoPath));
			params.put("file1", new File(thumbPath));
		} catch (FileNotFoundException e) {
			// Both files must exist; if either is missing the listener gets -1 and no request is
			// made.
			onCallbace.onFailure(-1, "文件不存在");
			return;
		}
		final NetHttpClientUtilProxy<VideoAndSort> proxy = new NetHttpClientUtilProxy<VideoAndSort>(
				onCallbace);
		// Videos get 60 s against 30 s for a picture; both reply paths reset it to 4000.
		setTimeout(60000);
		asyncClient.post(NetUr.uploadVedio, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setTimeout(4000);
				// A null body is replaced with an empty array before it reaches the proxy.
				proxy.doOnSuccess(new VideoAndSort(), responseBody == null ? new byte[0]
						: responseBody, new MWTCallback() {
					@Override
					public void success() {
						// When the proxy calls success(), the upload is sent again with the same
						// paths and listener, so the timeout is raised once more.
						uploadVedio(null, videoPath, thumbPath, onCallbace);
					}

					// No report is made here on failure().
					@Override
					public void failure(MWTError error) {
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				setTimeout(4000);
				proxy.doOnFailure(statusCode, error == null ? "" : error.getMessage());
			}
		});
	}

	private void upload(String url, String path, final OnAsyncHttpResultListener onCallbace) {
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(path));
		} catch (FileNotFoundException e) {
			onCallbace.onFailure(-1, "文件不存在");
			return;
		}
		LogUtils.i(TAG, url + " " + path);
		setTimeout(30000);
		asyncClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setTimeout(4000);
				// A null body becomes an empty string, so onSuccess never receives null.
				String result = responseBody == null ? "" : new String(responseBody);
				LogUtils.i(TAG, result);
				onCallbace.onSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				setTimeout(4000);
				// A missing Throwable gives an empty message, with the HTTP status as the code.
				onCallbace.onFailure(statusCode, error == null ? "" : error.toString());
			}
		});
	}
}
