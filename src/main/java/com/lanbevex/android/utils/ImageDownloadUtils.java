/*
 * Wraps the Universal Image Loader singleton: initialize(Context) must run once before
 * getInstance(), and its constructor configures the shared ImageLoader with a weak memory cache, a
 * 50 MB MD5-named disk cache, three LIFO worker threads and default options. Each download method
 * skips null or empty URLs and passes the URL, the view and one of the static option sets to
 * displayImage, so the methods differ mainly in placeholder drawable and, for heads, a circular
 * displayer. Most calls attach AnimateFirstDisplayListener, which sets the bitmap on the main
 * thread and, after a failure, installs a touch listener that retries the load.
 */
package com.lanbevex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbevex.android.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图像下载工具类
 */

public class ImageDownloadUtils {
    /**
     * The single instance; only initialize sets it, and getInstance throws until then.
     */
    private static ImageDownloadUtils imageDownloadUtil;
    /**
     * Options for detail images: memory and disk caching, exact scaling, RGB_565 decoding at two
     * bytes per pixel instead of four, and bg700500 while loading, on failure and for empty URIs.
     */
    public static DisplayImageOptions lineDetailOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg700500)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.bg700500)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.bg700500)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings as lineDetailOptions with the bg500500 placeholder; used by downloadHomeImage.
     */
    public static DisplayImageOptions HomeBigOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg500500)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.bg500500)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.bg500500)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings with the bg100100 placeholder; used by downloadHomeSmallImage.
     */
    public static DisplayImageOptions HomeSmallOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg100100)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.bg100100)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.bg100100)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings with the bg350250 placeholder; used by downloadGalleryImage.
     */
    public static DisplayImageOptions GalleryOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg350250)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.bg350250)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.bg350250)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Same settings with the bg500500playground placeholder; used by downloadPlaygroundImage.
     */
    public static DisplayImageOptions PlaygroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.bg500500playground)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.bg500500playground)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.bg500500playground)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Options for downLoadImage, which is also what the tap-to-retry listener calls, so a retried
     * image always uses these settings whichever options the failed load had.
     */
    public static DisplayImageOptions ImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.ic_empty)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.ic_empty)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Avatar options: the only set that resets the view before each load, and the bitmap is drawn
     * through CircleBitmapDisplayer to appear round.
     */
    private static DisplayImageOptions HeadOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.head_default)//设置图片下载期间显示的图片
            .showImageOnFail(R.drawable.head_default)//设置图片加载或解码过程中发生错误显示的图片
            .showImageForEmptyUri(R.drawable.head_default)//设置图片Uri为空或是错误的时候显示的图片
            .displayer(new CircleBitmapDisplayer())//圆形头像
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    // 已加载的图像
    private final List<String> displayedImages =
            Collections.synchronizedList(new LinkedList<String>());
    // ImageLoader
    private ImageLoader imageLoader;
    private Context context;

    /**
     * Builds the default options (bg500500 placeholder) that ImageLoader uses when displayImage
     * gets no options, then configures and starts the shared loader.
     */
    private ImageDownloadUtils(Context context) {
        this.context = context;

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.bg500500)//设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.bg500500)//设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(R.drawable.bg500500)//设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes; LIFO makes the most recently
        // queued request load first, and denyCacheImageMultipleSizesInMemory keeps one decoded
        // size per URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.
                Builder(context)
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // Runs once per process because initialize throws on a second call.
        imageLoader.init(config);

    }

    // 单例模式
    public static ImageDownloadUtils getInstance() {
        // Fails loudly instead of returning null when initialize has not run yet.
        if (imageDownloadUtil == null) {
            throw new IllegalStateException(
                    "Did you call ImageDownloadUtil.initialize()?");
        } else {
            return imageDownloadUtil;
        }
    }

    public static void initialize(Context context) {
        // A second call throws rather than rebuilding and re-initializing the loader.
        if (imageDownloadUtil != null) {
            throw new IllegalStateException(
                    "You already called ImageDownloadUtil.initialize(Context context)!");
        } else {
            imageDownloadUtil = new ImageDownloadUtils(context);
        }
    }

    public void downLoadImage(ImageView iv, String imageUrl) {
        // A null or empty URL returns without touching the view, so it keeps whatever it showed
        // before and the empty-URI placeholder is never reached through this method.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        // A new listener per call, so each request carries its own success and failure handling.
        imageLoader.displayImage(imageUrl, iv, ImageOptions,
                new AnimateFirstDisplayListener());
    }

    public void downloadGalleryImage(ImageView iv, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        imageLoader.displayImage(imageUrl, iv, GalleryOptions,
                new AnimateFirstDisplayListener());
    }

    public void downloadHead(ImageView iv, String headUrl, int numId) {
        if (TextUtils.isEmpty(headUrl)) {
            return;
        }
        // The view is reset first and the bitmap drawn round by HeadOptions' displayer.
        imageLoader.displayImage(headUrl, iv, HeadOptions,
                new AnimateFirstDisplayListener());
    }

    public void downloadHomeImage(ImageView iv, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        imageLoader.displayImage(imageUrl, iv, HomeBigOptions,
                new AnimateFirstDisplayListener());
    }

    public void downloadHomeSmallImage(ImageView iv, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        imageLoader.displayImage(imageUrl, iv, HomeSmallOptions,
                new AnimateFirstDisplayListener());
    }

    public void downloadLineDetailImage(ImageView iv, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Unlike the other methods no listener is passed, so a failed detail image gets no
        // tap-to-retry listener.
        imageLoader.displayImage(imageUrl, iv, lineDetailOptions);
    }

    public void downloadPlaygroundImage(ImageView iv, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        imageLoader.displayImage(imageUrl, iv, PlaygroundOptions,
                new AnimateFirstDisplayListener());
    }

    /**
     * Gives callers the shared loader for operations these wrappers don't cover.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Installed on a view whose load failed: both press and release restart the load through
     * downLoadImage, and release also calls performClick so the view's click listener still runs.
     */
    class ReDownTouch implements View.OnTouchListener {
        String url = "";

        public ReDownTouch(String url) {
            this.url = url;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downLoadImage((ImageView) view, url);
                    break;
                case MotionEvent.ACTION_UP:
                    downLoadImage((ImageView) view, url);
                    view.performClick();
                    break;
                default:
                    // Other actions are not consumed, so moves and cancels pass on to the view.
                    return false;
            }
            return true;
        }
    }

    /**
     * Puts the loaded bitmap on the view from the main thread and, after a failure, makes the view
     * retry on touch.
     */
    private class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      final Bitmap loadedImage) {
            // A null bitmap or a null view ends here without changing anything.
            if (loadedImage == null) {
                return;
            }
            final ImageView imageView = (ImageView) view;
            if (imageView == null) {
                return;
            }
            // Views may only be changed on the main thread, so a callback arriving on another
            // thread posts the work to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showImage(imageUri, loadedImage, imageView);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showImage(imageUri, loadedImage, imageView);
                    }
                });
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            if (view != null) {
                // The failed URI is captured in the touch listener so a later tap reloads the same
                // address.
                view.setOnTouchListener(new ReDownTouch(imageUri));
            }
        }

        public void showImage(String imageUri, Bitmap loadedImage,
                              ImageView imageView) {
            // Records each URI once, the first time it is shown.
            if (!displayedImages.contains(imageUri)) {
                displayedImages.add(imageUri);

            }
            if (imageView != null) {
                // Only an empty view or one holding a BitmapDrawable gets the bitmap; other
                // drawable types, such as one a custom displayer set, stay as they are.
                if (imageView.getDrawable() == null
                        || imageView.getDrawable() instanceof BitmapDrawable) {
                    imageView.setImageBitmap(loadedImage);
                }
                // Removes any retry listener left by an earlier failure once an image is shown.
                imageView.setOnTouchListener(null);
            }
        }

    }

    /**
     * Frees the bitmap behind the view's drawable; the cast throws ClassCastException for any
     * non-bitmap drawable, and the view must get a new image before it is drawn again, since a
     * recycled bitmap cannot be drawn.
     */
    public void recycleImageView(ImageView iv) {
        BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
        if (bd == null) {
            return;
        }
        Bitmap bm = bd.getBitmap();
        // An already recycled bitmap is skipped, so repeated calls do nothing.
        if (bm == null || bm.isRecycled()) {
            return;
        }
        bm.recycle();
    }

}
