/*
 * Fixed folders under external storage, named after the app, for audio, image, video and temporary
 * files.
 */
package com.quavebex.videotomp3.audiocutter.util;

import android.os.Environment;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MyApplication;

import java.io.File;

public final class StoragePaths {

    /**
     * Evaluated once, when the class loads, so MyApplication.appName must already be set by
     * onCreate; otherwise the folder name becomes "null".
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + MyApplication.appName;

    public static final String audioDir = rootDir + File.separator + "AUDIOS";

    public static final String imageDir = rootDir + File.separator + "IMAGES";

    public static final String videoDir = rootDir + File.separator + "VIDEOS";

    /**
     * The leading dot makes this a hidden folder by Unix convention.
     */
    public static final String tempDir = rootDir + File.separator + ".tmp";

    public static boolean isExternalStorageMounted() {
        // A read-only mount reports a different state, so this returns false for it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
