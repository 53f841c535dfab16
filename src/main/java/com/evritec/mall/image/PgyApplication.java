/*
 * Application subclass whose onCreate runs once per process, before any activity, to set up
 * process-wide services in a fixed order. It first fills the version fields in Constants, then
 * registers crash reporting, then configures and initializes the image loader singleton, and
 * finally starts the JPush client. Image loading through Constants.imageLoader, and alias setting
 * in JpushAlias, depend on these initializations having already run.
 */
package com.evritec.mall.image;

import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.evritec.mall.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.File;

/**
 * Application
 */
public class PgyApplication extends Application {


    @Override
    public void onCreate() {
        // The framework requires the superclass onCreate to be called, and it runs first here,
        // before any of the service setup below.
        super.onCreate();
        // Runs first so the version code and name are available to everything started after it.
        Constants.initVersion(this);
        PgyCrashManager.register(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.NONE)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();


        // Disk cache location is the app's cache directory as chosen by StorageUtils for this
        // context.
        File cacheDir = StorageUtils
                .getCacheDirectory(getApplicationContext());
        // Decoded images are capped at 800x800 for the memory cache. Loading uses 3 threads at
        // priority NORM_PRIORITY - 2 = 3, and only one size per URI is kept in memory. The memory
        // cache holds 2 * 1024 * 1024 = 2,097,152 bytes. LIFO order loads the most recently
        // requested image first. Disk files are named by MD5 of the URI. Downloads time out after
        // 5,000 ms to connect and 30,000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(800, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) //缓存2M
                .memoryCacheSize(2 * 1024 * 1024)        //最大缓存2M
                .discCacheSize(50 * 1024 * 1024)        //最大SD卡缓存50M
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
               .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(200)  //缓存200个文件
                .discCache(new UnlimitedDiscCache(cacheDir))   //所有载入的图片储存在SD卡
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))// connectTimeout (5s), readTimeout (30s)超时时间
                .writeDebugLogs()
                .build();
        //全局初始化
        ImageLoader.getInstance().init(config);
        // The JPush client is initialized last; JpushAlias calls JPushInterface later and depends
        // on this.
        JPushInterface.init(this);


    }
}
