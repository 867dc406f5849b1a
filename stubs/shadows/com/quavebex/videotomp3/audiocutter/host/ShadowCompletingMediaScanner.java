// Stand-in for Android's media scanner under Robolectric: Robolectric's own shadow records the
// paths but never calls back, and the app's dialogs only finish in their scan listeners. This
// shadow completes each scan: it posts onScanCompleted(path, the file's Uri) to the main looper.
package com.quavebex.videotomp3.audiocutter.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowCompletingMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            final MediaScannerConnection.OnScanCompletedListener callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                    }
                }
            });
        }
    }
}
