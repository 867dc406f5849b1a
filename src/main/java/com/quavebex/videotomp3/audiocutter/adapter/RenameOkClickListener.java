/*
 * Handles the rename dialog's OK button. It builds the new file name from the trimmed input plus
 * the part of the old label after the bare name. It then either shows an error on the text field
 * and keeps the dialog open, or closes the dialog after an unchanged name or a successful rename.
 * A successful rename updates the shared MediaItem in place, asks the media scanner about both the
 * old and new paths, and refreshes the adapter and activity.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;

 final class RenameOkClickListener implements View.OnClickListener
    {
        final MyVideosAdapter adapter;
        final MediaItem mediaItem;
        final String oldName;
        final EditText editText;
        RenameOkClickListener(MyVideosAdapter adapter, EditText editText, MediaItem mediaItem, String oldName){
            this.adapter = adapter;
            this.mediaItem = mediaItem;
            this.editText = editText;
            this.oldName = oldName;
        }

        @Override
        public final void onClick(final View view)
        {
            boolean renamed = false;
            // Trimming means input made only of spaces counts as empty.
            String newName = this.editText.getText().toString().trim();
            String[] pathParts = this.mediaItem.filePath.split("/");
            String folderPath = "";

            // Rebuild the parent folder path, leaving out the file name
            for(int i = 0; i < pathParts.length && i != pathParts.length - 1; ++i) {
                // For "/storage/Movies/clip.mp4" the parts are "", "storage", "Movies",
                // "clip.mp4", giving "/storage/Movies/".
                folderPath = folderPath + pathParts[i] + "/";
            }

            File oldFile = new File(folderPath, this.mediaItem.label);
            oldFile.setWritable(true);
            // Swaps the base name at the start of the label, so "clip.mp4" with the new name "trip"
            // becomes "trip.mp4" and keeps its extension.
            File newFile = new File(folderPath, newName + this.mediaItem.label.substring(this.oldName.length()));
            // Checks run in order, so an empty name is rejected before the unchanged-name and
            // existing-file checks.
            if (newName.isEmpty()) {
                this.editText.setError("Invalid input");
            } else if (newName.equals(this.oldName)) {
                renamed = true;
            } else if (newFile.exists()) {
                this.editText.setError("File name already exists");
            } else if (oldFile.renameTo(newFile)) {
                renamed = true;
                // The item is updated in place, so the list entry needs no replacement before
                // notifyDataSetChanged.
                this.mediaItem.label = newFile.getName();
                this.mediaItem.filePath = newFile.getPath();
                this.adapter.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                this.adapter.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                try {
                    this.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.adapter.activity.onVideoListChanged();
            } else {
                this.editText.setError("Invalid format");
            }

            if (renamed)
            {
                this.adapter.renameDialog.dismiss();
            }
        }
    }
