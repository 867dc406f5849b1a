/*
 * Finishes a successful mp3 extraction once the media scanner has indexed the new file. It closes
 * the name dialog and the task's progress dialog, wraps the output file in a one-item MediaItem
 * list, opens mp4tomp3_MusicPlayActivity on it and finishes the screen that started the flow.
 */
package com.quavebex.videotomp3.audiocutter.dialog;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MusicPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;
import java.util.ArrayList;

final class VideoToMp3ScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final VideoToMp3Dialog dialog;
    final VideoToMp3Dialog.VideoToMp3Task task;

    VideoToMp3ScanListener(VideoToMp3Dialog dialog, VideoToMp3Dialog.VideoToMp3Task task) {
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

        // The progress dialog is dismissed only while its screen is not finishing. Errors from
        // either dismissal are swallowed, so the player still opens.
        try {
            if(this.task.progressDialog != null) {
                if(this.task.progressDialog.isShowing()) {
                    if(!this.dialog.activity.isFinishing()) {
                        this.task.progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
        }

        // The list travels as a Serializable extra, so MediaItem must be serializable as well. Its
        // filePath field holds the absolute path and label holds the file name.
        ArrayList arrayList = new ArrayList();
        // fileName already holds the full path under StoragePaths.audioDir, so the File needs no
        // parent folder.
        File audioFile = new File(this.dialog.fileName);
        MediaItem mediaItem = new MediaItem();
        mediaItem.filePath = audioFile.getAbsolutePath();
        mediaItem.label = audioFile.getName();
        arrayList.add(mediaItem);
        Intent intent = new Intent(this.dialog.activity,mp4tomp3_MusicPlayActivity.class);
        intent.putExtra("audiolist", arrayList);
        // Index 0 selects the only entry in the list, so the player starts on the new mp3.
        intent.putExtra("audioposition", 0);
        this.dialog.activity.startActivity(intent);
        // Finishing the extraction screen means Back from the player does not return to it.
        this.dialog.activity.finish();
    }
}
