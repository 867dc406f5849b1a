/*
 * Binds each MediaItem in videoList to a row showing a Glide-loaded thumbnail, the label, a
 * formatted duration and a readable size. It sends a row tap to playback and the more button to a
 * popup menu. The popup's click listener records the row in selectedPosition, and the view
 * holder's menu handler reads it to pick the item for play, rename, details, delete or share.
 * Rename and delete hand off to separate listener classes that share this adapter's list, activity
 * and renameDialog fields, then call notifyDataSetChanged and the activity's onVideoListChanged
 * after a change.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyVideosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Lists video files in a RecyclerView and drives play, rename, details, delete and share from each
 * row's popup menu. The filePath field of each MediaItem is the full file path
 * throughout.
 */
public final class MyVideosAdapter extends RecyclerView.Adapter<MyVideosAdapter.VideoViewHolder> {
    /**
     * Reused for every details dialog; each use overwrites its message and positive button before
     * create.
     */
    AlertDialog.Builder dialogBuilder;
    
    mp4tomp3_MyVideosActivity activity;
    
    /**
     * Holds the rename dialog currently shown so the rename cancel and OK listeners can dismiss
     * it; null until the first rename.
     */
    AlertDialog renameDialog = null;
    
    /**
     * Set by PopupMenuClickListener when the menu opens and read by onMenuItemClick, so menu
     * actions act on the row whose more button was tapped last.
     */
    int selectedPosition;
    
    /**
     * The list shown by the adapter; the constructor replaces this initial empty list with the
     * caller's, and the delete listener removes from it directly.
     */
    ArrayList<MediaItem> videoList = new ArrayList();
    
    /**
     * Caches the row's views once per inflated row and, as the popup menu listener, carries out
     * whichever menu action the user picks.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener
    {
        
        RelativeLayout itemLayout;
        
        ImageView moreButton;
        
        View popupAnchor;
        TextView durationView;
        TextView sizeView;
        ImageView thumbnail;
        TextView titleView;
        
        public VideoViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = ((ImageView) itemView.findViewById(R.id.thumb_all_videos_item));
            titleView = ((TextView) itemView.findViewById(R.id.txtTitle_all_videos_item));
            durationView = ((TextView) itemView.findViewById(R.id.txtDuration_all_videos_item));
            sizeView = ((TextView) itemView.findViewById(R.id.txtSize_all_videos_item));
            itemLayout = ((RelativeLayout) itemView.findViewById(R.id.relative111));
            popupAnchor = itemView.findViewById(R.id.view_popup_anchor);
            moreButton = ((ImageView) itemView.findViewById(R.id.item_more));
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem item)
        {
            // Each branch looks the item up by selectedPosition rather than by this holder's
            // position, so it depends on the popup listener having set that field.
            int i = item.getItemId();
            if (i == R.id.popup_my_video_play) {
                Intent playIntent = new Intent(activity, mp4tomp3_VideoPlayActivity.class);
                // The extra named videoposition carries the file path, not an index.
                playIntent.putExtra("videoposition", videoList.get(selectedPosition).filePath);
                activity.startActivity(playIntent);
            } else if (i == R.id.popup_my_video_rename) {
                MediaItem tempMediaItem = videoList.get(selectedPosition);
                AlertDialog.Builder renameBuilder = new AlertDialog.Builder(activity);
                View renameLayout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mp4tomp3_custom_rename_dialog, null);
                EditText editText = renameLayout.findViewById(R.id.rename_edit);
                Button cancelButton = renameLayout.findViewById(R.id.rename_cancel);
                Button okButton = renameLayout.findViewById(R.id.rename_ok);
                // File name without its extension
                String oldFileLabel = tempMediaItem.label.lastIndexOf('.') < 0 ? tempMediaItem.label : tempMediaItem.label.substring(0, tempMediaItem.label.lastIndexOf('.'));
                // Prefills the bare name, e.g. "clip" for "clip.mp4", or the whole label when it
                // has no dot.
                editText.setText(oldFileLabel);
                editText.setSelection(editText.getText().length());
                cancelButton.setOnClickListener(new RenameCancelClickListener(MyVideosAdapter.this));
                // The OK listener receives the bare name so it can tell an unchanged name apart
                // and rebuild the full label from it.
                okButton.setOnClickListener(new RenameOkClickListener(MyVideosAdapter.this, editText, tempMediaItem, oldFileLabel));
                renameBuilder.setView(renameLayout);
                renameBuilder.setCancelable(true);
                // Stored in the field so RenameCancelClickListener and RenameOkClickListener can
                // dismiss it later.
                renameDialog = renameBuilder.create();
                renameDialog.show();
            } else if (i == R.id.popup_my_video_detail) {
                (MyVideosAdapter.this.dialogBuilder).setMessage(MyVideosAdapter.this.videoList.get(MyVideosAdapter.this.selectedPosition).filePath).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The shared builder is set not cancelable, so the details dialog closes only
                // through its Ok button, which dismisses it.
                AlertDialog detailDialog = MyVideosAdapter.this.dialogBuilder.create();
                detailDialog.setTitle("Video Location");
                detailDialog.show();
            } else if (i == R.id.popup_my_video_delete) {
                MediaItem tempMediaItem = videoList.get(selectedPosition);
                // The position is copied now so the confirm listener removes this index even if
                // selectedPosition changes while the dialog is open.
                int position = selectedPosition;
                AlertDialog deleteDialog = new AlertDialog.Builder(activity).create();
                deleteDialog.setTitle("Delete Video");
                deleteDialog.setMessage("Are You Sure Want To Delete Video?");
                deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DeleteConfirmClickListener(MyVideosAdapter.this, tempMediaItem, position));
                deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DeleteCancelClickListener(MyVideosAdapter.this));
                deleteDialog.show();
            } else if (i == R.id.popup_my_video_share) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(videoList.get(selectedPosition).filePath)));
                activity.startActivity(Intent.createChooser(shareIntent, "Share Video !!!"));
            }
            // Returning false reports the click as not handled by this listener.
            return false;
        }
    }

    @Override
    public final int getItemCount() {
        return videoList.size();
    }

    public MyVideosAdapter(mp4tomp3_MyVideosActivity activity, ArrayList<MediaItem> videoList) {
        // The caller's list is kept by reference, so changes made to it elsewhere appear after the
        // next notify.
        this.videoList = videoList;
        this.activity = activity;
        dialogBuilder = new AlertDialog.Builder(this.activity);
    }

    @Override
    public final VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the row itself while the
        // parent still supplies layout params.
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mp4tomp3_videos_item, parent, false));
    }
    
    
    @Override
    public final void onBindViewHolder(VideoViewHolder holder, int position) {
        if (this.videoList != null) {
            // Glide.with(activity) ties the thumbnail load to the activity's lifecycle, and the
            // placeholder shows until the load finishes. The thumbnailPath field is read as the
            // thumbnail file path.
            RequestManager requestManager = Glide.with(this.activity);
            Uri thumbnailUri = Uri.fromFile(new File(this.videoList.get(position).thumbnailPath));
            RequestBuilder requestBuilder = (RequestBuilder) requestManager.load(thumbnailUri).placeholder(R.drawable.my_video_logo);
            requestBuilder.into(holder.thumbnail);
            holder.titleView.setText(this.videoList.get(position).label);

            String result;
            try {
                // The duration string is parsed as milliseconds; a non-numeric or null value falls
                // to the catch and shows 00:00.
                long durationMs = Long.parseLong(this.videoList.get(position).duration);
                // Only durations between zero and one day are formatted
                if (durationMs <= 0L || durationMs >= 86400000L) {
                    result = "00:00";
                } else {
                    // Worked example: 3725000 ms gives 3725 seconds, so 5 seconds, 2 minutes and 1
                    // hour, shown as 1:02:05; 95000 ms gives 01:35.
                    long totalSeconds = durationMs / 1000L;
                    int seconds = (int) (totalSeconds % 60L);
                    int minutes = (int) (totalSeconds / 60L % 60L);
                    int hours = (int) (totalSeconds / 3600L);
                    // A new Formatter per bind, so each result holds only its own text; the
                    // default locale decides the digits used.
                    Formatter formatter = new Formatter(
                            new StringBuilder(), Locale.getDefault());

                    if (hours > 0) {
                        result = formatter
                                .format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
                    } else {
                        result = formatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
                    }
                }
            } catch (Exception e) {
                result = "00:00";
            }
            holder.durationView.setText(result);

            TextView sizeView = holder.sizeView;
            // The size field is read as the size in bytes. Each unit is the previous one divided by
            // 1024.
            double longSize = Long.parseLong(this.videoList.get(position).size);
            double DKB = longSize / 1024.0;
            double DMB = DKB / 1024.0;
            double DGB = DMB / 1024.0;
            double DTB = DGB / 1024.0;
            DecimalFormat fileFormat = new DecimalFormat("0.0");
            // The largest unit whose value is strictly above 1 is used, e.g. 5242880 bytes is 5120
            // KB and 5 MB, shown as 5.0 MB; exactly 1024 bytes gives DKB of 1.0, which fails the
            // test and shows 1024.0 B.
            if (DTB > 1.0) {
                result = fileFormat.format(DTB).concat(" TB");
            } else if (DGB > 1.0) {
                result = fileFormat.format(DGB).concat(" GB");
            } else if (DMB > 1.0) {
                result = fileFormat.format(DMB).concat(" MB");
            } else if (DKB > 1.0) {
                result = fileFormat.format(DKB).concat(" KB");
            } else {
                result = fileFormat.format(longSize).concat(" B");
            }
            sizeView.setText(result);
            // Listeners are recreated on each bind so they capture the current position for this
            // reused holder.
            holder.itemLayout.setOnClickListener(new VideoPlayClickListener(this, position));
            holder.moreButton.setOnClickListener(new PopupMenuClickListener(this, holder, position));
        }
    }

}
