/*
 * Positive-button handler for the delete confirmation dialog. It deletes the file at the item's
 * filePath. On success it removes the matching media store row and drops the entry from the
 * adapter's shared videoList, using the position captured when the dialog opened. It then
 * refreshes the list, tells the activity and starts a media scan of the deleted path. The dialog
 * is dismissed in both outcomes.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;
import java.io.IOException;

 final class DeleteConfirmClickListener implements DialogInterface.OnClickListener
    {
       final MyVideosAdapter adapter;
       final MediaItem mediaItem;
       final int position;
        DeleteConfirmClickListener(MyVideosAdapter adapter, MediaItem mediaItem, int position){
            this.adapter = adapter;
            this.mediaItem = mediaItem;
            this.position = position;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            String path = this.mediaItem.filePath;
            // The position is fixed when the dialog is built, so it indexes videoList as it was
            // when the menu item was chosen.
            int removePosition = this.position;
            File file = new File(path);
            // If the file is gone or is not deleted, only a toast is shown and the list entry
            // stays.
            if (file.delete()) {
                ContentResolver contentResolver = this.adapter.activity.getContentResolver();
                String canonicalPath;
                try {
                    // The canonical form resolves symbolic links and relative segments and is
                    // tried first against the DATA column; on an I/O error the absolute path is
                    // used instead.
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    canonicalPath = file.getAbsolutePath();
                }
                // The path is passed as a bound selection argument, so quotes in it need no
                // escaping.
                Uri contentUri = MediaStore.Files.getContentUri("external");
                // Remove the media store entry, retrying with the absolute path if the canonical one matched nothing
                if (contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath}) == 0
                        && !file.getAbsolutePath().equals(canonicalPath)) {
                    contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                }
                // Removal comes before notifyDataSetChanged so the redraw no longer includes the
                // deleted row; getItemCount reads this same list.
                this.adapter.videoList.remove(removePosition);
                try {
                    this.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.adapter.activity.onVideoListChanged();
                Toast.makeText(this.adapter.activity, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();
                // The scan runs after the file is gone so the system's media index can drop the
                // path; its completion callback does nothing.
                MediaScannerConnection.scanFile(this.adapter.activity, new String[]{file.toString()}, null,
                        new MediaScanCompletedListener(this.adapter));
            } else {
                Toast.makeText(this.adapter.activity, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }
