package com.garlato.silkaudioeffects;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garlato.silkaudioeffects.utils.Constants;

import java.io.File;

/**
 * Keeps the application context for code with no context of its own (MyData) and creates the
 * records and effects folders that recording and saving write into.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The same root the screens use: app-specific external storage from Android 10 (Q),
        // the shared storage root before it.
        String root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            root = String.valueOf(getExternalFilesDir(null));
        } else {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        new File(root + Constants.RECORDS_FOLDER).mkdirs();
        new File(root + Constants.EFFECTS_FOLDER).mkdirs();
    }

    public static Context getContext() {
        return context;
    }
}
