/*
 * Wraps the Universal Image Loader singleton behind one shared manager. Building the manager
 * configures and initializes the global ImageLoader (LRU disk and memory caches, five threads,
 * last-in-first-out queue) and builds the one DisplayImageOptions used by every request. Callers
 * either bind a URL to a view through setDisplayImage or fetch a bitmap through setloadImage; the
 * Small variants first rewrite the URL with smallImageSrc into a sized thumbnail address. Both
 * paths tag the ImageView with its URL and draw a finished bitmap only while the tag still
 * matches, and the type argument picks the placeholder.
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

public class ImageLoaderManager {
    /**
     * Values for the type argument: AVATAR shows the default avatar drawable while loading,
     * PICTURE clears the view, and DEFAULT or any other number leaves the view untouched in the
     * start and failure callbacks.
     */
    public static final int AVATAR = 0, PICTURE = 1, DEFAULT = -1;
    private static final String TAG = ImageLoaderManager.class.getSimpleName();
    /**
     * Filled on the first getImageLoaderManager call; the Context given then is kept for every
     * later use, and contexts passed afterwards are ignored.
     */
    private static ImageLoaderManager imageLoaderManager = null;
    /**
     * Storage host substrings that smallImageSrc swaps for the thumbnail host; the second is tried
     * only when the first is absent.
     */
    private String ALi_ImageURL1 = "img-bucket.storage.example";
    private String ALi_ImageURL2 = "img-bucket-east.storage.example";
    private Context mContext;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and passed to both displayImage and loadImage, so every
     * request caches in memory and on disk and decodes as RGB_565.
     */
    private DisplayImageOptions options;

    /**
     * Order matters: imageLoader must be set before getImageLoaderConfiguration, which calls init
     * on it.
     */
    private ImageLoaderManager(Context mContext) {
        super();
        this.mContext = mContext;
        imageLoader = ImageLoader.getInstance();
        getImageLoaderConfiguration();
        getDisplayImageOptions();
    }

    public static ImageLoaderManager getImageLoaderManager(Context context) {
        if (imageLoaderManager == null)
            imageLoaderManager = new ImageLoaderManager(context);
        return imageLoaderManager;
    }

    // 初始化加载器
    public ImageLoaderConfiguration getImageLoaderConfiguration() {
        // Cache folder resolved by StorageUtils from this relative path; the same directory backs
        // whichever disk cache is chosen below.
        File cacheDir = StorageUtils.getOwnCacheDirectory(mContext,
                "com.galnerex/weitu/imageloader/Cache");
        DiskCache diskCache;
        try {
            // Capped LRU disk cache with MD5 file names, at most 50 * 1024 * 1024 = 52,428,800
            // bytes and 100 files, and no reserve directory. If opening it throws IOException, an
            // UnlimitedDiskCache on the same folder is used instead, with no size or count cap.
            diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(),
                    50 * 1024 * 1024, 100);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }

        // 创建配置
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext)
                // 线程池内加载的数量
                .threadPoolSize(5)
                // 线程优先级
                .threadPriority(3)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                // 拒绝缓存多个大小的图片
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(5 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                // 硬盘缓存名字生成器
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 加载图片的顺序
                .diskCacheFileCount(100) // 缓存文件的最大个数
                .diskCache(diskCache)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                // connectTimeout (5 s), readTimeout (30 s)
                .imageDownloader(
                        new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000))
                .writeDebugLogs().build();
        // 初始化ImageLoader
        imageLoader.init(config);

        // Public, so each call builds a fresh configuration and hands it to init; the returned
        // object is the one passed to init.
        return config;
    }

    /**
     * 获取DisplayImageOptions
     */
    private void getDisplayImageOptions() {
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Loads a sized thumbnail through setloadImage: the width and height go into the URL, so the
     * loader itself gets -1 for both. When smallImageSrc yields null or empty (from null or empty
     * input), the view is not touched at all, not even for a placeholder.
     */
    public void setloadImageSmall(String dailyImageUrl, ImageView dailyImage,
                                  int width, int height, int type) {
        String newdailyImageUrl = smallImageSrc(dailyImageUrl, width, height);
        if (!TextUtils.isEmpty(newdailyImageUrl)) {
            setloadImage(newdailyImageUrl, dailyImage, -1, -1, type);
        }

    }

    /**
     * Same as setloadImageSmall but through setDisplayImage, so the loader binds the request to
     * the view.
     */
    public void setDisplayImageSmall(String dailyImageUrl,
                                     ImageView dailyImage, int width, int height, int type) {
        String newdailyImageUrl = smallImageSrc(dailyImageUrl, width, height);
        if (!TextUtils.isEmpty(newdailyImageUrl)) {
            setDisplayImage(newdailyImageUrl, dailyImage, -1, -1, type);
        }
    }

    public String smallImageSrc(String dailyImageUrl, int width, int height) {
        String result;
        String newdailyImageUrl;

        if (width > 0 && height > 0 && !TextUtils.isEmpty(dailyImageUrl)) {
            if (dailyImageUrl.contains(ALi_ImageURL1)) {
                newdailyImageUrl = dailyImageUrl.replaceAll(ALi_ImageURL1,
                        "thumbs.cdn.example");
            } else if (dailyImageUrl.contains(ALi_ImageURL2)) {
                newdailyImageUrl = dailyImageUrl.replaceAll(ALi_ImageURL2,
                        "thumbs.cdn.example");
            } else if (dailyImageUrl.contains("thumbs.cdn.example")) {
                // Already on the thumbnail host, so only the size suffix is appended.
                newdailyImageUrl = dailyImageUrl;
            } else {
                // URLs on any other host come back unchanged, with no size suffix.
                return dailyImageUrl;
            }
            // 追加缩放参数，生成指定大小的webp缩略图地址
            result = newdailyImageUrl + "@" + width + "w_" + height
                    + "h_1e_1l_1o.webp";
        } else {
            // A zero or negative size, or a null or empty URL, returns the input as given, which
            // may be null.
            result = dailyImageUrl;
        }
        return result;
    }

    /**
     * Shows an image via displayImage. Tagging the view with the URL first means a later call for
     * another URL on the same view changes the tag, so a bitmap arriving for the older URL is
     * dropped in onLoadingComplete.
     */
    public void setDisplayImage(final String dailyImageUrl,
                                final ImageView dailyImage, int width, int height, final int type) {
        dailyImage.setTag(dailyImageUrl);
        final ImageViewAware imageViewAware = new ImageViewAware(dailyImage,
                false);

        imageLoader.displayImage(dailyImageUrl, dailyImage,options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Placeholder while the request runs: the default avatar for AVATAR, empty
                        // for PICTURE.
                        if (type == AVATAR) {
                            dailyImage
                                    .setImageResource(R.drawable.icon_default_avatar);
                        } else if (type == PICTURE) {
                            dailyImage.setImageBitmap(null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Failure repeats the start placeholder rule, without checking the tag.
                        if (type == AVATAR) {
                            dailyImage
                                    .setImageResource(R.drawable.icon_default_avatar);
                        } else if (type == PICTURE) {
                            dailyImage.setImageBitmap(null);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap mBitmap) {
                        // 只在控件仍对应该地址时才显示，避免复用时错位
                        if (dailyImage.getTag() != null
                                && dailyImage.getTag().equals(dailyImageUrl)) {
                            dailyImage.setImageBitmap(mBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

    }

    /**
     * Fetches a bitmap via loadImage at the given target size. loadImage does not bind to the
     * view, so the listener's setImageBitmap is the only way the result reaches it, guarded by the
     * same URL tag check as setDisplayImage.
     */
    public void setloadImage(String dailyImageUrl, ImageView dailyImage,
                             int width, int height, final int type) {

        // -1 by -1 when called from setloadImageSmall, whose size is already in the URL.
        ImageSize mImageSize = new ImageSize(width, height);
        dailyImage.setTag(dailyImageUrl);
        final ImageViewAware imageViewAware = new ImageViewAware(dailyImage,
                false);

        imageLoader.loadImage(dailyImageUrl, mImageSize, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Placeholder while loading, applied without a tag check.
                        if (type == AVATAR) {
                            dailyImage
                                    .setImageResource(R.drawable.icon_default_avatar);
                        } else if (type == PICTURE) {
                            dailyImage.setImageBitmap(null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On failure, an AVATAR view still tagged with this URL falls back to the
                        // default avatar, while PICTURE keeps whatever the view already shows.
                        if (type == AVATAR && dailyImage.getTag() != null
                                && dailyImage.getTag().equals(dailyImageUrl)) {
                            dailyImage
                                    .setImageResource(R.drawable.icon_default_avatar);
                        } else if (type == PICTURE) {
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap mBitmap) {
                        // 只在控件仍对应该地址时才显示，避免复用时错位
                        if (dailyImage.getTag() != null
                                && dailyImage.getTag().equals(dailyImageUrl)) {
                            dailyImage.setImageBitmap(mBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

    }

    /**
     * Clears only the memory cache; disk files stay. Any exception is swallowed, so this call
     * never throws.
     */
    public void clearMemoryCache() {
        try {
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
            }
        } catch (Exception e) {
        }
    }

}
