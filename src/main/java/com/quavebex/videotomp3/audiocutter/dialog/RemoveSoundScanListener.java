/*
 * Finishes a successful sound removal once the media scanner has indexed the new video. It closes
 * the name dialog and the task's progress dialog, opens mp4tomp3_VideoPlayActivity on the output
 * path and finishes the screen that started the flow.
 */
package com.quavebex.videotomp3.audiocutter.dialog;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;

final class RemoveSoundScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final RemoveSoundDialog dialog;
    final RemoveSoundDialog.RemoveSoundTask task;

    RemoveSoundScanListener(RemoveSoundDialog dialog, RemoveSoundDialog.RemoveSoundTask task) {
        this.dialog = dialog;
        this.task = task;
    }

    public final void onScanCompleted(String path, Uri uri) {
        try {
            if(this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }

        try {
            if(this.task.progressDialog != null) {
                if(this.task.progressDialog.isShowing()) {
                    // The progress dialog is dismissed only while its screen is not finishing.
                    // Errors from either dismissal are swallowed, so navigation still happens.
                    if(!this.dialog.activity.isFinishing()) {
                        this.task.progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
        }

        Intent intent = new Intent(this.dialog.activity, mp4tomp3_VideoPlayActivity.class);
        // The player receives the full output path under the "videoposition" key.
        intent.putExtra("videoposition", this.dialog.fileName);
        this.dialog.activity.startActivity(intent);
        this.dialog.activity.finish();
    }
}
