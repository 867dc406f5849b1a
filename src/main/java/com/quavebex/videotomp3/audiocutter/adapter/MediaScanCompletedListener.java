package com.quavebex.videotomp3.audiocutter.adapter;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Completion callback for the scan started after a delete. It builds strings about the path and
 * Uri but keeps none, so it changes no state.
 */
final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener
    {
        final MyVideosAdapter adapter;

        MediaScanCompletedListener(MyVideosAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public final void onScanCompleted(String path, final Uri uri)
        {
            (new StringBuilder()).append("Scanned ").append(path).append(":");
            (new StringBuilder()).append("-> uri=").append(uri);
        }
    }
