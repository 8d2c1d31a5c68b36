package com.zalmevik;

import android.app.Application;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: points every request at the server named by the string resource server_url,
 * then sets up the image loaders, the chat helper and push.
 */
public class DemoApplication extends Application {

	/**
	 * The current user's nickname as shown in chat.
	 */
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		MWTConfig.getInstance().init(this);
		// Must come before anything touches NetRequestParams.NetUr, whose URLs are built from
		// BASETURL and UploadImageUrl once, when it is first loaded.
		String server = getString(R.string.server_url);
		NetRequestParams.BASETURL = server;
		NetRequestParams.UploadImageUrl = server;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).build());
		} catch (IllegalStateException e) {
			// Already set by an earlier start of the application in this process.
		}

		DemoHelper.getInstance().init(this);
		JPushInterface.init(this);
	}
}
