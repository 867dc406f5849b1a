/*
 * Shows audio entries in a RecyclerView. Each row shows the title, a formatted duration and a
 * readable size, and has a popup menu for location, play, rename, delete and share. Tapping a row,
 * or choosing play, opens the player activity with the whole list and that row's index. The more
 * button stores the row in selectedPosition, and every menu action reads it, so the popup must
 * come from that button before an action runs. Rename and delete change the list in place, refresh
 * the adapter, then call the owning activity's onListChanged.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MusicPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public final class AudioAdapter extends RecyclerView.Adapter {
    /**
     * Owning screen: the context for dialogs and intents, and the activity told through
     * onListChanged after a rename or delete.
     */
    mp4tomp3_MyAudiosActivity activity;
    /**
     * The constructor replaces this empty list with the caller's list object, so removals and
     * renames here also change the caller's list.
     */
    ArrayList<MediaItem> audioList = new ArrayList<MediaItem>();
    /**
     * Built once in the constructor and reused for every location dialog.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Index of the row whose more button was tapped last; every popup action works on this entry.
     */
    int selectedPosition;
    /**
     * The open rename dialog, kept so its own buttons can dismiss it; null until the first rename.
     */
    AlertDialog dialog = null;

    /**
     * Each holder is also the listener for its row's popup menu. It reads the outer
     * selectedPosition rather than its own adapter position.
     */
    public final class AudioViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        View anchorView;
        RelativeLayout itemLayout;
        ImageView moreButton;
        ImageView thumbnail;
        TextView titleView,durationView,sizeView;

        /**
         * Finds each child view of the row layout once, so binding does not search the view tree
         * again.
         */
        public AudioViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumb_all_audios_item);
            titleView = (TextView) view.findViewById(R.id.txtTitle_all_audios_item);
            durationView = (TextView) view.findViewById(R.id.txtDuration_all_audios_item);
            sizeView = (TextView) view.findViewById(R.id.txtSize_all_audios_item);
            itemLayout = (RelativeLayout) view.findViewById(R.id.relative111);
            anchorView = (View) view.findViewById(R.id.view_popup_anchor);
            moreButton = (ImageView) view.findViewById(R.id.item_more);
        }

        // Handles the actions of the row's popup menu
        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            // Every case returns false through the shared return at the end.
            switch (item.getItemId()) {
                case R.id.popup_my_video_detail:
                    // The item's full file path is shown here as the
                    // location. The shared builder is reused, so each call overwrites the previous
                    // message and button.
                    AudioAdapter.this.dialogBuilder.setMessage(AudioAdapter.this.audioList.get(AudioAdapter.this.selectedPosition).filePath).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = AudioAdapter.this.dialogBuilder.create();
                    alert.setTitle("Audio Location");
                    alert.show();
                    break;
                // Play sends the same extras as a row tap: the full list and the chosen index.
                case R.id.popup_my_video_play:
                    Intent intent = new Intent(AudioAdapter.this.activity, mp4tomp3_MusicPlayActivity.class);
                    intent.putExtra("audiolist", AudioAdapter.this.audioList);
                    intent.putExtra("audioposition", AudioAdapter.this.selectedPosition);
                    AudioAdapter.this.activity.startActivity(intent);

                    break;
                // The rename dialog uses a custom layout with its own cancel and OK buttons
                // instead of dialog buttons.
                case R.id.popup_my_video_rename:
                    final AudioAdapter adapter = AudioAdapter.this;
                    final MediaItem mediaItem = adapter.audioList.get(selectedPosition);
                    AlertDialog.Builder adb = new AlertDialog.Builder(adapter.activity);
                    LayoutInflater adbInflater = (LayoutInflater) adapter.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View renameLayout = adbInflater.inflate(R.layout.mp4tomp3_custom_rename_dialog, null);
                    final EditText etRename = renameLayout.findViewById(R.id.rename_edit);
                    Button cancelRename = renameLayout.findViewById(R.id.rename_cancel);
                    Button okRename = renameLayout.findViewById(R.id.rename_ok);

                    // The editable title is the label cut before its last dot, or the whole
                    // label when it has none. It prefills the box and is swapped for the new title
                    // on success.
                    final String orgTitle = mediaItem.label.lastIndexOf('.') < 0 ? mediaItem.label : mediaItem.label.substring(0, mediaItem.label.lastIndexOf('.'));
                    etRename.setText(orgTitle);
                    // Puts the cursor after the prefilled title.
                    etRename.setSelection(etRename.getText().length());
                    cancelRename.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            adapter.dialog.dismiss();
                        }
                    });
                    okRename.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // isExit stays false on every error, so the dialog stays open and the
                            // user can correct the input.
                            Boolean isExit = Boolean.valueOf(false);
                            String renameText = etRename.getText().toString().trim();
                            String path = mediaItem.filePath;
                            String dirPath = "";
                            // Example: "/storage/Music/a.mp3" splits into "", "storage", "Music"
                            // and "a.mp3". The loop joins all but the last into "/storage/Music/";
                            // the empty first part restores the leading slash.
                            String[] theNames = path.split("/");
                            // Rebuild the parent folder from every path part but the last
                            for (int i = 0; i < theNames.length && i != theNames.length - 1; i++) {
                                dirPath = dirPath + theNames[i] + "/";
                            }
                            // The source file is found by joining the folder with the label, so
                            // the rename finds it only when the label equals the file's name on
                            // disk.
                            File from = new File(dirPath, mediaItem.label);
                            from.setWritable(true);
                            // The new name keeps whatever followed the title in the label.
                            // Example: label "song.mp3", title "song", input "tune" gives
                            // "tune.mp3". A label with no dot adds nothing.
                            File to = new File(dirPath, renameText + mediaItem.label.substring(orgTitle.length()));
                            // Checks run in order: empty input, unchanged title, name already
                            // taken, then the rename itself. An unchanged title closes the dialog
                            // without touching the file.
                            if (renameText.isEmpty()) {
                                etRename.setError("Invalid input");
                            } else if (renameText.equals(orgTitle)) {
                                isExit = Boolean.valueOf(true);
                            } else if (to.exists()) {
                                etRename.setError("File name already exists");
                            } else if (from.renameTo(to)) {
                                isExit = Boolean.valueOf(true);
                                // The entry is updated in place, so the row and later menu actions
                                // use the new name and path.
                                mediaItem.label = to.getName();
                                mediaItem.filePath = to.getPath();
                                // Asks the media scanner to look at both the old and the new path.
                                AudioAdapter.this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                                AudioAdapter.this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                                try {
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The activity is told only after the adapter has been refreshed.
                                AudioAdapter.this.activity.onListChanged();
                            } else {
                                etRename.setError("Invalid format");
                            }
                            if (isExit.booleanValue()) {
                                adapter.dialog.dismiss();
                            }
                        }
                    });
                    adb.setView(renameLayout);
                    adb.setCancelable(true);
                    // Stored in the field because the cancel and OK listeners, created earlier,
                    // dismiss it through this field.
                    adapter.dialog = adb.create();
                    adapter.dialog.show();
                    break;
                case R.id.popup_my_video_delete:
                    // The entry and index are captured when delete is chosen, so the confirmation
                    // acts on them even if selectedPosition changes while the dialog is open.
                    final MediaItem audioItem = AudioAdapter.this.audioList.get(AudioAdapter.this.selectedPosition);
                    final int data = AudioAdapter.this.selectedPosition;
                    final AlertDialog alertDialog = new AlertDialog.Builder(AudioAdapter.this.activity).create();
                    alertDialog.setTitle("Delete Audio");
                    alertDialog.setMessage("Are You Sure Want To Delete Audio?");
                    final AudioAdapter adapter1 = AudioAdapter.this;
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = audioItem.filePath;

                            File file_delete = new File(name.toString());
                            // The row is removed only when the file was deleted. Otherwise, gone
                            // or refused, a failure toast is shown and the list is left unchanged.
                            if (file_delete.delete()) {
                                ContentResolver contentResolver = adapter1.activity.getContentResolver();
                                Uri contentUri = MediaStore.Files.getContentUri("external");
                                String filePath = null;
                                try {
                                    filePath = file_delete.getCanonicalPath();
                                } catch (IOException e) {
                                    filePath = file_delete.getAbsolutePath();
                                }
                                // The MediaStore row is matched on its file path. The canonical path is
                                // tried first; the absolute path is tried only if nothing was
                                // removed and the two paths differ, since the index may hold
                                // either form.
                                if (contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath}) == 0) {
                                    if (!file_delete.getAbsolutePath().equals(filePath)) {
                                        contentResolver.delete(contentUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{file_delete.getAbsolutePath()});
                                    }
                                }
                                // Removes by the captured index. If the list shrank in the
                                // meantime, this index may point to a different row.
                                adapter1.audioList.remove(data);
                                try {
                                    adapter1.notifyDataSetChanged();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                adapter1.activity.onListChanged();
                                Toast.makeText(adapter1.activity, "Audio Delete Successfully...", Toast.LENGTH_SHORT).show();
                                // A rescan of the now missing path, with a callback that does
                                // nothing.
                                MediaScannerConnection.scanFile(adapter1.activity, new String[]{file_delete.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                            } else {
                                Toast.makeText(adapter1.activity, "Audio Does Not Delete...", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
                    // "No" only closes the dialog; nothing is changed.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
                // Shares a file Uri built straight from the stored path and lets the user pick the
                // target app.
                case R.id.popup_my_video_share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AudioAdapter.this.audioList.get(AudioAdapter.this.selectedPosition).filePath)));
                    AudioAdapter.this.activity.startActivity(Intent.createChooser(shareIntent, "Share Audio !!!"));

                    break;
            }
            return false;
        }
    }

    // Creates the row view holder
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach the view, since
        // RecyclerView adds it itself.
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mp4tomp3_audios_item, parent, false));
    }

    // Binds one audio entry to its row
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AudioViewHolder viewHolder = (AudioViewHolder) holder;
        // With a null list nothing is bound, and the row keeps whatever it showed before.
        if (this.audioList != null) {
            viewHolder.titleView.setText(this.audioList.get(position).label);
            try {
                // The duration field holds a millisecond string. A value that cannot
                // be parsed shows "00:00".
                viewHolder.durationView.setText(get_Audio_Length(audioList.get(position).duration));
            } catch (Exception e) {
                viewHolder.durationView.setText("00:00");
            }

            // The size field holds the size in bytes. For example, 5242880 bytes gives 5.0 MB.
            // Units are picked with strictly greater than 1, so exactly 1024 bytes shows "1024.0
            // B".
            double text_size = Long.parseLong(this.audioList.get(position).size);
            double kiloBytes = text_size / 1024.0d;
            double megaByte = kiloBytes / 1024.0d;
            double gigaByte = megaByte / 1024.0d;
            double trillionbyte = gigaByte / 1024.0d;
            DecimalFormat decimal = new DecimalFormat("0.0");
            StringBuilder stringBuilder = new StringBuilder();
            // Larger units are tested first and the first quotient above 1 is used. Example: 1536
            // bytes gives kiloBytes 1.5 and megaByte under 1, so the row shows "1.5 KB".
            if (trillionbyte > 1.0d) {
                stringBuilder.append(decimal.format(trillionbyte));
                stringBuilder.append(" TB");
            } else if (gigaByte > 1.0d) {
                stringBuilder.append(decimal.format(gigaByte));
                stringBuilder.append(" GB");
            } else if (megaByte > 1.0d) {
                stringBuilder.append(decimal.format(megaByte));
                stringBuilder.append(" MB");
            } else if (kiloBytes > 1.0d) {
                stringBuilder.append(decimal.format(kiloBytes));
                stringBuilder.append(" KB");
            } else {
                stringBuilder.append(decimal.format(text_size));
                stringBuilder.append(" B");
            }
            viewHolder.sizeView.setText(stringBuilder.toString());
            // The row's position is captured at bind time and sent to the player with the whole
            // list.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(AudioAdapter.this.activity, mp4tomp3_MusicPlayActivity.class);
                    intent.putExtra("audiolist", audioList);
                    intent.putExtra("audioposition", position);
                    AudioAdapter.this.activity.startActivity(intent);
                }
            });
            // The popup is anchored on the row's anchor view and styled with the MyPopupMenu
            // theme; this holder handles the clicks.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(
                            v.getContext(), R.style.MyPopupMenu), viewHolder.anchorView);
                    popupMenu.inflate(R.menu.popup_my_videos);
                    popupMenu.setOnMenuItemClickListener(viewHolder);
                    popupMenu.show();
                    // Stored when the popup opens, before any menu item can be picked, so the
                    // handler reads this row.
                    selectedPosition = position;
                }
            });
        }
    }

    /**
     * Keeps the caller's list object and makes the shared location dialog builder with the
     * activity as its context.
     */
    public AudioAdapter(mp4tomp3_MyAudiosActivity activity, ArrayList<MediaItem> audiolist) {
        this.audioList = audiolist;
        this.activity = activity;
        this.dialogBuilder = new AlertDialog.Builder(this.activity);
    }

    // Number of audio entries
    @Override
    public final int getItemCount() {
        return this.audioList.size();
    }

    // Formats a duration in milliseconds as m:ss or h:mm:ss
    private String get_Audio_Length(String durationStr) {
        // A non-numeric string throws here, and the caller's catch shows "00:00". Example: 3725000
        // ms is 3725 s, giving 1 hour, 3725/60%60 = 2 minutes and 5 seconds, so "1:02:05". 185000
        // ms has no hours and gives "03:05".
        long milliSeconds = Long.parseLong(durationStr);
        // Zero, negative values and anything of a full day or more all show "00:00".
        if (milliSeconds <= 0 || milliSeconds >= 86400000L) {
            return "00:00";
        }
        long seconds = milliSeconds / 1000;
        int hours = (int) (seconds / 3600);
        return hours > 0 ? new Formatter(new StringBuilder(), Locale.getDefault()).format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf((int) (seconds / 60 % 60)), Integer.valueOf((int) (seconds % 60))}).toString() : new Formatter(new StringBuilder(), Locale.getDefault()).format("%02d:%02d", new Object[]{Integer.valueOf((int) (seconds / 60 % 60)), Integer.valueOf((int) (seconds % 60))}).toString();
    }
}
