/*
 * Keeps itself in a static field for getContext, starts the ad SDK at creation and gives the
 * folder for saved images.
 */
package com.dordabex.weightt.qrcode;

import android.app.Application;

import com.dordabex.weightt.qrcode.ads.AdSdkHelper;

import java.io.File;

public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdSdkHelper.init(this);
    }

    /**
     * Folder of the saved code images; created when missing.
     */
    public String getRecordDir() {
        File dir = getExternalFilesDir("record");
        // External storage can be unavailable and give null; the record folder is then made inside
        // the internal files folder.
        if (dir == null) {
            dir = new File(getFilesDir(), "record");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
