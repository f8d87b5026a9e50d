package com.km.photomakeup;

import android.app.Application;

import com.b.a.a.a.b.b;
import com.b.a.b.a.d;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.b.a.c.e;

/**
 * Main application class.
 */
public class ApplicationController extends Application {
    /**
     * Set in onCreate after super.onCreate(), so it stays null until the application object has
     * been created.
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
        // The cache path is given relative to the application context, and this call comes before
        // the option and configuration builders below.
        e.a(ApplicationController.this.getApplicationContext(), "UniversalImageLoader/Cache");

        c_2 animate_options = new c_2.a()
                .a(R.drawable.loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();

        e_2 config = new e_2.a(getApplicationContext())
                .a(5)
                .b(4)
                .a()
                .a(new com.b.a.a.b.a.d())
                .a(new com.b.a.a.b.a.b(10 * 1024 *1024))
                .a(new b())
                .a(animate_options)
                .b();

        d_2.a().a(config);
    }
}
