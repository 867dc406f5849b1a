/*
 * Media-scanner completion callback created with an image-extraction task; it keeps that task
 * reference, and the scanner hands it each scanned path with its resulting content URI.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final mp4tomp3_ExtractImageActivity.ImageExtractTask outer;

    MediaScanListener(mp4tomp3_ExtractImageActivity.ImageExtractTask outer) {
        this.outer = outer;
    }

    // Nothing to do once the scan has finished.
    @Override
    public final void onScanCompleted(String path, Uri uri) {}
}
