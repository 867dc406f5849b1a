/*
 * Finishes a successful sound replacement once the media scanner has indexed the new video. It
 * closes the name dialog and the progress dialog held on that dialog, opens
 * mp4tomp3_VideoPlayActivity on the output path and finishes the screen that started the flow.
 */
package com.quavebex.videotomp3.audiocutter.dialog;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;

final class ReplaceSoundScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final ReplaceSoundDialog dialog;

    ReplaceSoundScanListener(ReplaceSoundDialog dialog) {
        this.dialog = dialog;
    }

    public final void onScanCompleted(String path, Uri uri) {
        try {
            if(this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            // The progress dialog is dismissed only while its screen is not finishing, and an
            // error is logged, so navigation still happens.
            if(this.dialog.progressDialog != null) {
                if(this.dialog.progressDialog.isShowing()) {
                    if(!this.dialog.activity.isFinishing()) {
                        this.dialog.progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this.dialog.activity, mp4tomp3_VideoPlayActivity.class);
        // The player receives the full output path under the "videoposition" key.
        intent.putExtra("videoposition", this.dialog.fileName);
        this.dialog.activity.startActivity(intent);
        this.dialog.activity.finish();
    }
}
