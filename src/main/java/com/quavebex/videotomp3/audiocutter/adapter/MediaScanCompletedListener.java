package com.quavebex.videotomp3.audiocutter.adapter;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Completion callback for the scan started after a delete. It ignores the path and Uri, so it
 * changes no state.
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
        }
    }
