/*
 * Holds app-wide static state: version code and name, a reference to the image loader singleton,
 * and three display-option presets for image views. PgyApplication.onCreate calls initVersion
 * before anything else, so the version fields are filled early in startup. PgyApplication also
 * initializes the loader referenced here, and that must happen before any preset is used to
 * display an image. IM_IMAGE_OPTIONS sets no placeholder images. MAIN_IAMGE and IM_MAIN_ADD use
 * identical settings. All three decode unscaled ARGB_8888 bitmaps at 4 bytes per pixel, so a
 * decoded 800x800 image takes 2,560,000 bytes.
 */
package com.evritec.mall.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.evritec.mall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class Constants {

    /** 是否为开发者模式 */
    public static class Config {
        /**
         * Compile-time constant, so any code that reads it has the value false fixed at compile
         * time.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * These keep -1 and null until initVersion succeeds, and they are left unchanged if the
     * package lookup fails.
     */
    public static int versionCode = -1;// 当前版本号
    public static String versionName = null;// 当前版本名称
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    // 头像
    /**  聊天界面头像 */
    public static DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    /**  首页 */
    public static DisplayImageOptions MAIN_IAMGE = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /**  首页之添加地址 */
    public static DisplayImageOptions IM_MAIN_ADD = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_empty)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_empty)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.NONE)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();


    /** 初始化版本号与版本名称 */
    public static void initVersion(Context context) {
        try {
            // Flags 0 ask only for basic package data, which is enough to read versionCode and
            // versionName.
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            System.out.println("获取应用的版本号"+versionCode);
            System.out.println("获取应用的名字"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed, so callers must tolerate the -1 and null defaults.
            e.printStackTrace();
        }
    }
}
