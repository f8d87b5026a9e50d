/*
 * Sets up the app process: when it starts, it stores itself in a static field and configures the
 * Universal Image Loader singleton once, with shared display and cache options that every later
 * image load uses. onTerminate and onLowMemory only pass through to the superclass.
 */
package com.km.photomakeup;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * Main application class.
 */
public class ApplicationController extends Application {
    /**
     * Holds the running Application once onCreate has run, and is null before that.
     */
    private static ApplicationController instance;
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initImageLoader();
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    private void initImageLoader() {
        StorageUtils.getOwnCacheDirectory(ApplicationController.this.getApplicationContext(), "UniversalImageLoader/Cache");

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The loader uses five threads and keeps only one decoded size per image in memory. Disk
        // cache files are named by an MD5 hash of the image URI. The LRU memory cache limit is 10
        // * 1024 * 1024 = 10,485,760 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 *1024))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(displayOptions)
                .build();

        // This must run before any ImageLoader.getInstance() display call. Application.onCreate
        // runs before any activity is created, so placing it here meets that rule.
        ImageLoader.getInstance().init(config);
    }
}
