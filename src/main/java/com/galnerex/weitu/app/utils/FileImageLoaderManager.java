/*
 * Wraps the Universal Image Loader for the app's image views. The one shared manager, built on the
 * first getImageLoaderManager call, configures and initialises the global ImageLoader and builds
 * one set of display options that the loading methods share. Callers either load a URL as given or
 * first rewrite it into a sized thumbnail URL. Each method that takes a type tags the view with
 * its URL, so a callback for a URL the view no longer shows is dropped. The type constant chooses
 * how an avatar or a picture looks while loading and after a failure.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galnerex.weitu.R;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载框架封装类
 */
public class FileImageLoaderManager {
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * For the type argument, AVATAR shows the default avatar drawable while loading and on
     * failure, and PICTURE clears the view. DEFAULT, or any other value, matches neither branch
     * and leaves the view as it is.
     */
    public static final int DEFAULT = -1;
    public static final int AVATAR = 0;
    public static final int PICTURE = 1;

    private   FileImageLoaderManager(Context context) {
        mContext = context;
        imageLoader = ImageLoader.getInstance();
        // The configuration initialises the global loader before the display options are built;
        // both must be ready before any load call.
        getImageLoaderConfiguration();
        getDisplayImageOptions();
    }

    private static final String TAG = ImageLoaderManager.class.getSimpleName();
    private static FileImageLoaderManager imageLoaderManager = null;
    /**
     * The Context from the first call is kept for the life of the shared instance.
     */
    public static FileImageLoaderManager getImageLoaderManager(Context context) {
        if (imageLoaderManager == null) {
            imageLoaderManager = new FileImageLoaderManager(context);
        }
        return imageLoaderManager;
    }

    //获取ImageLoaderConfiguration配置文件
    public ImageLoaderConfiguration getImageLoaderConfiguration() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "com.galnerex/weitu/imageloader/Cache");
        DiskCache diskCache;
        try {
            // The LRU disk cache is capped at 50 MB (52,428,800 bytes) and 100 files, with
            // MD5-hashed names. Its constructor can throw IOException, and in that case an
            // unlimited cache in the same directory is used instead.
            diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
        // Five loader threads run in LIFO order, so the most recently requested images load first.
        // A 5 MB LRU memory cache keeps one size per image, and downloads use a 5 s connect
        // timeout and a 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPoolSize(5)
                .threadPriority(3).memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(5 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(diskCache)//自定义图片地址
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // Initialises the process-wide ImageLoader instance that every method here uses.
        imageLoader.init(config);
        return config;
    }

    //获取展示图片配置文件
    private void getDisplayImageOptions(){
        // RGB_565 stores 2 bytes per pixel instead of 4, and EXACTLY scales the decoded image to
        // the target size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }


    /**
     * The thumbnail size is carried in the rewritten URL, so -1 is passed for the width and
     * height; an empty URL loads nothing.
     */
    public void setloadImageSmall(String dailyImageUrl, ImageView dailyImage, int width, int height, int type ){
        String newdailyImageUrl   = smallImageSrc ( dailyImageUrl,width,height) ;
        if(!TextUtils.isEmpty(newdailyImageUrl)){
            setloadImage(newdailyImageUrl,dailyImage,-1,-1,type) ;
        }
    }
    public void setDisplayImageSmall(String dailyImageUrl, ImageView dailyImage, int width, int height, int type ){
        String newdailyImageUrl  = smallImageSrc ( dailyImageUrl,width,height);
                if(!TextUtils.isEmpty(newdailyImageUrl)){
                    setDisplayImage(newdailyImageUrl,dailyImage,-1,-1,type) ;
                }
        }
       public  String smallImageSrc (String dailyImageUrl,int width,int height){
        String newdailyImageUrl =dailyImageUrl;
        if(width>0&&height>0&&!TextUtils.isEmpty(dailyImageUrl)&&dailyImageUrl.contains("images-store.example")){
            newdailyImageUrl=dailyImageUrl.replaceAll("images-store.example","thumbs-cdn.example");
            newdailyImageUrl=newdailyImageUrl+"@"+width+"w_"+height+"h_1e_1l_1o.jpg";
        }
            return     newdailyImageUrl;
           }

    /**
     * Uses the shared options and leaves all callback handling to the caller.
     */
    public void loadImage(String dailyImageUrl,ImageView view,final ImageLoadingListener onCallback) {
        imageLoader.displayImage(dailyImageUrl,view,options,onCallback) ;
    }

    /**
     * No options are passed, so the configured defaults from DisplayImageOptions.createSimple
     * apply.
     */
    public void setDisplayfileImage(String dailyImageUrl,ImageView dailyImage, int width, int height ){
        dailyImage.setTag(dailyImageUrl) ;
        ImageSize targetSize = new ImageSize(width, height); // result Bitmap will be fit to this size
        imageLoader.displayImage(dailyImageUrl, dailyImage, targetSize);
    }

    //微图未其他加载使用，头像包含叫加载失败默认头像
    public void       setDisplayImage(final String dailyImageUrl,final ImageView dailyImage, int width, int height, final int type){
        // The tag records which URL this view should show now; the completion callback compares
        // against it.
        dailyImage.setTag(dailyImageUrl) ;
        ImageViewAware imageViewAware = new ImageViewAware(dailyImage, false);
        imageLoader.displayImage(dailyImageUrl, dailyImage, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if (type==AVATAR) {
                    dailyImage.setImageResource(R.drawable.icon_default_avatar);
                }else if (type==PICTURE) {
                    dailyImage.setImageBitmap(null);
                }
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (type==AVATAR) {
                    dailyImage.setImageResource(R.drawable.icon_default_avatar);
                }else if (type==PICTURE) {
                    dailyImage.setImageBitmap(null);
                }

            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // If the view has since been tagged with another URL, or the tag was cleared, this
                // bitmap is dropped so it cannot overwrite the newer image.
                if(dailyImage.getTag()==null){
                    return;
                }else if(dailyImage.getTag().equals(dailyImageUrl)){
                    dailyImage.setImageBitmap(bitmap);
                }else{
                    return;
                }
          }
            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

/**
 * loadImage only decodes the bitmap and does not attach it to a view, so the completion callback
 * sets it on the view after the same tag check.
 */
public void  	setloadImage(final String dailyImageUrl, final ImageView dailyImage, int width, int height, final int type ){
 	ImageSize mImageSize=new ImageSize(width, height);
  	dailyImage.setTag(dailyImageUrl) ;
	ImageViewAware imageViewAware = new ImageViewAware(dailyImage, false);
	imageLoader.loadImage(dailyImageUrl, mImageSize, options, new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String s, View view) {
			if (type==AVATAR) {
				dailyImage.setImageResource(R.drawable.icon_default_avatar);
			}else if (type==PICTURE) {
				dailyImage.setImageBitmap(null);
			}
		}
		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			// The avatar fallback is applied only while the view is still tagged with this URL; a
			// failed picture keeps the empty view set when loading started.
			if (type==AVATAR && dailyImage.getTag() != null && dailyImage.getTag().equals(dailyImageUrl)) {
				dailyImage.setImageResource(R.drawable.icon_default_avatar);
			}else if (type==PICTURE) {
			}
		}
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			if(dailyImage.getTag()==null){
				return;
			}else if(dailyImage.getTag().equals(dailyImageUrl)){
				dailyImage.setImageBitmap(bitmap);
			}else{
				return;
			}
		}
		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	});
}

    /**
     * Clears only the memory cache; images cached on disk stay.
     */
    public void  clearMemoryCache(){
        if(imageLoader!=null){
            imageLoader.clearMemoryCache();
        }
    }
}
