/*
 * Shows a list of audio files as RecyclerView rows with title, formatted duration and
 * human-readable size, and opens a VideoView-based player dialog when a row is tapped. Each row
 * also has a popup menu for using, playing, renaming, viewing the path of, deleting or sharing the
 * file. The player dialog's widgets are stored in adapter fields that are reassigned each time a
 * dialog is built. A repeating Handler runnable, the seek-bar listener, the play/pause button, the
 * completion listener and the dismiss listener all read and write these fields and the shared
 * playing, resumePosition and pending-seek flags. Choosing a file either starts the cutter screen
 * with the path as an extra or stores the path in a static field of the replace-sound screen, and
 * then finishes the hosting activity.
 */
package com.quavebex.videotomp3.audiocutter.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_AllAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ReplaceSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity.mp4tomp3_AudioCutterActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * Also acts as the seek-bar listener for every player dialog it opens, so one set of seek
 * callbacks serves whichever dialog is showing.
 */
public final class AudioListAdapter
        extends RecyclerView.Adapter
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Each MediaItem field is used as follows. Label is the display and on-disk file name. Duration
     * is in milliseconds as text. Size is in bytes as text. FilePath is the
     * full file path.
     */
    public ArrayList<MediaItem> audioFiles;
    /**
     * Host screen, used as the context for dialogs, inflaters and intents, and finished after a
     * file is chosen.
     */
    mp4tomp3_AllAudiosActivity activity;
    /**
     * When true, choosing a file opens the cutter screen with its path; when false, the path is
     * written to the replace-sound screen's static field instead.
     */
    boolean cutMode;
    /**
     * Row position captured when that row's popup menu opens, and read later by the menu handler
     * in AudioViewHolder.
     */
    int selectedPosition;

    /**
     * Name of the last file opened in a player dialog, taken from the last path segment and shown
     * as the dialog title.
     */
    String fileName;

    /**
     * Built once in the constructor and reused for every details dialog; each use sets its message
     * and button again before create.
     */
    private AlertDialog.Builder detailDialogBuilder;

    /**
     * Holds whichever dialog was built last, either a player or a rename dialog, so the Cancel,
     * Save and OK handlers dismiss the dialog that is currently showing.
     */
    AlertDialog playerDialog = null;
    VideoView videoView;
    TextView videoTitle;
    Button cancelButton, saveButton;

    ImageView playPauseButton;

    TextView currentTime;
    TextView durationText;
    SeekBar seekBar;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; progressUpdater runs there.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself every 100 ms and reads whichever player widgets were assigned last. It is
     * removed around a seek-bar drag and posted again afterwards, and removed when the dialog
     * closes.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long duration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            durationText.setText(AudioListAdapter.formatTime(duration));
            currentTime.setText(AudioListAdapter.formatTime(currentDuration));
            // Shows the percent from getProgressPercent, e.g. 45500 ms played of 180000 ms gives
            // 45 / 180 * 100 = 25.
            seekBar.setProgress(AudioListAdapter.getProgressPercent(currentDuration, duration));
            // Reposting only happens here, so removing the callback anywhere stops the whole chain
            // until startProgressUpdates posts it again.
            handler.postDelayed(this, 100L);
        }
    };

    /**
     * True while the player dialog is meant to be playing; flipped by the play/pause button,
     * completion and dismiss, and read by onStopTrackingTouch.
     */
    boolean playing = true;
    /**
     * Position in ms saved on pause or dismiss and reset to 0 on completion; play resumes from
     * here unless a pending seek exists.
     */
    int resumePosition;
    /**
     * Target in ms computed from the last seek-bar release, whole seconds only.
     */
    int pendingSeekPosition = 0;
    /**
     * Set only when a seek happens while paused, so the next play seeks there instead of to
     * resumePosition, then cleared.
     */
    boolean hasPendingSeek = false;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Rows are always created by onCreateViewHolder, so the cast to AudioViewHolder holds.
        final AudioViewHolder holder = (AudioViewHolder) viewHolder;
        // With no list, the row keeps its inflated layout and gets no text or click handlers.
        if (audioFiles != null) {

            holder.thumbnail.setImageResource(R.drawable.my_audio);

            holder.titleText.setText(audioFiles.get(position).label);

            try {
                TextView textView = holder.durationText;
                long l = Long.parseLong(audioFiles.get(position).duration);
                String str;
                // Values up to zero, or a full day (86,400,000 ms) or more, show 00:00; a
                // non-numeric duration throws and the catch below also shows 00:00.
                if (l <= 0 || l >= 86400000) {
                    str = "00:00";
                } else {

                    // Example: 3,725,000 ms gives 3725 s, so seconds 5, minutes 2, hours 1, shown
                    // as 1:02:05; 65,000 ms has no hours and shows 01:05.
                    long totalSeconds = l / 1000;
                    int seconds = (int) (totalSeconds % 60);
                    int minutes = (int) ((totalSeconds / 60) % 60);
                    int hours = (int) (totalSeconds / 3600);
                    // A new Formatter per row, because a Formatter appends to its StringBuilder
                    // and reuse would chain the strings together.
                    Formatter mFormatter = new Formatter(new StringBuilder(), Locale.getDefault());
                    if (hours > 0) {
                        str = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
                    } else {
                        str = mFormatter.format("%02d:%02d", minutes, seconds).toString();
                    }
                }
                textView.setText(str);
            } catch (Exception e) {
                holder.durationText.setText("00:00");
            }


            // The size field must hold the byte count as decimal text.
            double bytes = Long.parseLong(audioFiles.get(position).size);
            double kiloBytes = bytes / 1024.0d;
            double megaBytes = bytes / Math.pow(1024.0d, 2.0d);
            double gigaBytes = bytes / Math.pow(1024.0d, 3.0d);
            double teraBytes = bytes / Math.pow(1024.0d, 4.0d);
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // Picks the largest unit whose value is strictly above 1, with one decimal, e.g. 1536
            // bytes gives 1.5 KB, but exactly 1024 bytes gives 1024.0 B since 1.0 is not above 1.
            holder.sizeText.setText(teraBytes > 1.0d ? decimalFormat.format(teraBytes).concat(" TB") : gigaBytes > 1.0d ? decimalFormat.format(gigaBytes).concat(" GB") : megaBytes > 1.0d ? decimalFormat.format(megaBytes).concat(" MB") : kiloBytes > 1.0d ? decimalFormat.format(kiloBytes).concat(" KB") : decimalFormat.format(bytes).concat(" B"));

            // The listener captures the bind-time position and reads the item again on each tap.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MediaItem item = audioFiles.get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.mp4tomp3_my_music_play, null);
                    // The player widgets are written to adapter fields, replacing any earlier
                    // dialog's, because progressUpdater and the seek callbacks read them from
                    // there.
                    videoView = (VideoView) mView.findViewById(R.id.VideoView);

                    videoTitle = (TextView) mView.findViewById(R.id.video_title);
                    cancelButton = (Button) mView.findViewById(R.id.buttonCancel);
                    saveButton = (Button) mView.findViewById(R.id.buttonSave);

                    currentTime = (TextView) mView.findViewById(R.id.player_overlay_time);
                    durationText = (TextView) mView.findViewById(R.id.player_overlay_length);
                    seekBar = (SeekBar) mView.findViewById(R.id.player_overlay_seekbar);
                    // Seek-bar drags are handled by onStartTrackingTouch and onStopTrackingTouch
                    // on this adapter.
                    seekBar.setOnSeekBarChangeListener(AudioListAdapter.this);


                    File file = new File(item.filePath);
                    fileName = file.getName();

                    videoView.setVideoPath(item.filePath);
                    videoTitle.setText(fileName);
                    playPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
                    playPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Pausing stores the current position so the next play can seek back
                            // to it.
                            if (playing) {
                                playing = false;
                                playPauseButton.setImageResource(R.drawable.btn_play);
                                resumePosition = videoView.getCurrentPosition();
                                videoView.pause();
                            } else {
                                playing = true;
                                playPauseButton.setImageResource(R.drawable.btn_pause);
                                // A saved position at or past the end restarts from 0; otherwise a
                                // pending seek from a paused drag wins over the saved position.
                                if (resumePosition < videoView.getDuration()) {

                                    if (hasPendingSeek) {
                                        videoView.seekTo(pendingSeekPosition);
                                        hasPendingSeek = false;
                                    } else {
                                        videoView.seekTo(resumePosition);
                                    }
                                    videoView.start();
                                } else {
                                    videoView.seekTo(0);
                                    videoView.start();
                                }
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Dismissing runs the dismiss listener below, which stops the updater
                            // and pauses playback.
                            playerDialog.dismiss();

                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Dismiss comes first so playback is paused before a new screen starts
                            // or the activity finishes.
                            playerDialog.dismiss();
                            if (cutMode) {
                                Intent cutterIntent = new Intent(activity, mp4tomp3_AudioCutterActivity.class);
                                cutterIntent.putExtra("audiofilepath", item.filePath);
                                activity.startActivity(cutterIntent);

                            } else if (!cutMode) {
                                // In replace-sound mode the path is handed over through this
                                // static field, and finishing the activity returns to the previous
                                // screen.
                                mp4tomp3_ReplaceSoundActivity.selectedAudioPath = item.filePath;
                            }
                            activity.finish();
                        }
                    });
                    // The MediaController is attached but hidden, so playback is driven only by
                    // the dialog's own button and seek bar.
                    MediaController controller = new MediaController(activity);
                    videoView.setMediaController(controller);
                    controller.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    // At the end, the button shows play and the next play starts from 0, because
                    // resumePosition 0 is below the duration.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(MediaPlayer mediaPlayer) {
                            playPauseButton.setImageResource(R.drawable.btn_play);
                            resumePosition = 0;
                            playing = false;
                        }
                    });
                    // Playback starts as soon as the dialog is built, without a seek left from an
                    // earlier dialog.
                    playing = true;
                    hasPendingSeek = false;
                    videoView.start();
                    // The first progress update runs 100 ms after this, while the dialog is being
                    // shown.
                    startProgressUpdates();
                    builder.setView(mView);
                    builder.setCancelable(true);
                    playerDialog = builder.create();
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            // Closing the dialog by any route pauses playback, keeps the position
                            // and stops the updater. That includes Cancel, Save, back, or an
                            // outside tap.
                            handler.removeCallbacks(progressUpdater);
                            playing = false;
                            playPauseButton.setImageResource(R.drawable.btn_play);
                            resumePosition = videoView.getCurrentPosition();
                            // Seeking to the position just read keeps the player at that spot
                            // before pausing.
                            videoView.seekTo(resumePosition);
                            videoView.pause();
                        }
                    });

                    playerDialog.show();

                }


            });

            // Each row's overflow button opens the action menu anchored to the row's anchor view.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The themed wrapper applies the popup style to the menu without changing the
                    // activity's theme.
                    PopupMenu popup = new PopupMenu(new ContextThemeWrapper(view.getContext(), R.style.MyPopupMenu), holder.popupAnchor);
                    popup.inflate(R.menu.popup_all_videos);

                    // The row holder handles the clicks, but it reads the adapter-wide
                    // selectedPosition rather than its own position.
                    popup.setOnMenuItemClickListener(holder);
                    popup.show();
                    // Set right after showing; menu clicks arrive later, so the handler sees this
                    // value.
                    selectedPosition = position;
                }
            });
        }

    }

    public AudioListAdapter(mp4tomp3_AllAudiosActivity activity, ArrayList<MediaItem> audioFiles, boolean cutMode) {
        this.audioFiles = audioFiles;
        this.activity = activity;
        this.cutMode = cutMode;
        // The builder is kept for the details dialog and reused on each use.
        this.detailDialogBuilder = new AlertDialog.Builder(this.activity);
    }

    /**
     * Works in whole seconds, e.g. 45,500 of 180,000 ms becomes 45 of 180 and returns 25. A total
     * under one second gives a zero divisor, and the int cast then turns the NaN or infinite
     * double into 0 or Integer.MAX_VALUE.
     */
    public static int getProgressPercent(long currentMillis, long totalMillis) {
        double currentSeconds = (int) (currentMillis / 1000);
        double totalSeconds = (int) (totalMillis / 1000);
        return (int) (currentSeconds / totalSeconds * 100.0d);
    }

    /**
     * Posts one delayed run, and each run then reposts itself. Callers remove any earlier chain
     * first, as onStopTrackingTouch does, so that only one chain runs at a time.
     */
    final void startProgressUpdates() {
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    /**
     * Minutes are not padded but seconds are, e.g. 3,725,000 ms gives 1:2:05 and 65,000 ms gives
     * 1:05; under an hour no hour part is shown.
     */
    public static String formatTime(long millis) {
        int hours = (int) (millis / 3600000);
        long millisInHour = millis % 3600000;
        int minutes = ((int) millisInHour) / 60000;
        int seconds = (int) ((millisInHour % 60000) / 1000);
        String hoursText = hours > 0 ? new StringBuilder(String.valueOf(hours)).append(":").toString() : "";
        String secondsText = seconds < 10 ? "0".concat(String.valueOf(seconds)) : String.valueOf(seconds);
        return new StringBuilder(hoursText).append(minutes).append(":").append(secondsText).toString();
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater during a drag so its setProgress calls do not pull the thumb back
        // while the user moves it.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

        // Removing before reposting at the end keeps a single update chain even if a run was
        // already posted.
        this.handler.removeCallbacks(this.progressUpdater);
        int progress = seekBar.getProgress();
        int duration = this.videoView.getDuration();
        // Integer division drops the sub-second part, e.g. progress 37 on 200,500 ms uses 200 s,
        // giving 0.37 * 200 = 74 and a seek to 74,000 ms.
        double durationSeconds = duration / 1000;
        pendingSeekPosition = ((int) ((progress / 100.0d) * durationSeconds)) * 1000;
        videoView.seekTo(pendingSeekPosition);
        // While paused, the next play resumes from this seek instead of the saved position.
        hasPendingSeek = !playing;
        startProgressUpdates();

    }

    /**
     * Nothing happens while dragging; the seek is applied only when the thumb is released.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    @Override
    public final int getItemCount() {
        // Counts the rows straight from the list, so the list must not be null here.
        return audioFiles.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new AudioViewHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.mp4tomp3_audios_item, v, false));
    }

    /**
     * Holds one row's views and also handles that row's popup menu, using the adapter's
     * selectedPosition to find the item.
     */
    public final class AudioViewHolder extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener {

        ImageView thumbnail;

        TextView titleText;

        TextView durationText;
        TextView sizeText;
        RelativeLayout itemLayout;
        View popupAnchor;
        ImageView moreButton;

        public AudioViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumb_all_audios_item);

            titleText = itemView.findViewById(R.id.txtTitle_all_audios_item);

            durationText = itemView.findViewById(R.id.txtDuration_all_audios_item);
            sizeText = itemView.findViewById(R.id.txtSize_all_audios_item);
            itemLayout = itemView.findViewById(R.id.relative111);
            popupAnchor = itemView.findViewById(R.id.view_popup_anchor);
            moreButton = itemView.findViewById(R.id.item_more);
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            // Every case reads the item at selectedPosition, the row whose menu was opened last.
            switch (menuItem.getItemId()) {
                case R.id.popup_video_use:
                    // Same choice as the player's Save button: open the cutter with the path, or
                    // store it for the replace-sound screen, then finish.
                    if (cutMode) {
                        Intent intent = new Intent(activity, mp4tomp3_AudioCutterActivity.class);
                        intent.putExtra("audiofilepath", audioFiles.get(selectedPosition).filePath);
                        activity.startActivity(intent);
                    } else if (!cutMode) {
                        mp4tomp3_ReplaceSoundActivity.selectedAudioPath = audioFiles.get(selectedPosition).filePath;
                    }
                    activity.finish();
                    break;

                case R.id.popup_video_play:

                    // Builds the same player dialog as a row tap, for the item whose menu was
                    // opened.
                    MediaItem item = audioFiles.get(selectedPosition);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.mp4tomp3_my_music_play, null);
                    videoView = (VideoView) mView.findViewById(R.id.VideoView);

                    videoTitle = (TextView) mView.findViewById(R.id.video_title);
                    cancelButton = (Button) mView.findViewById(R.id.buttonCancel);
                    saveButton = (Button) mView.findViewById(R.id.buttonSave);

                    currentTime = (TextView) mView.findViewById(R.id.player_overlay_time);
                    // Qualified because this holder has its own durationText field, and the player
                    // overlay text must go to the adapter field read by progressUpdater.
                    AudioListAdapter.this.durationText = (TextView) mView.findViewById(R.id.player_overlay_length);
                    seekBar = (SeekBar) mView.findViewById(R.id.player_overlay_seekbar);
                    seekBar.setOnSeekBarChangeListener(AudioListAdapter.this);


                    File file = new File(item.filePath);
                    fileName = file.getName();

                    videoView.setVideoPath(item.filePath);
                    videoTitle.setText(fileName);
                    playPauseButton = (ImageView) mView.findViewById(R.id.play_pause);
                    playPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (playing) {
                                playing = false;
                                playPauseButton.setImageResource(R.drawable.btn_play);
                                resumePosition = videoView.getCurrentPosition();
                                videoView.pause();
                            } else {
                                playing = true;
                                playPauseButton.setImageResource(R.drawable.btn_pause);
                                if (resumePosition < videoView.getDuration()) {

                                    if (hasPendingSeek) {
                                        videoView.seekTo(pendingSeekPosition);
                                        hasPendingSeek = false;
                                    } else {
                                        videoView.seekTo(resumePosition);
                                    }
                                    videoView.start();
                                } else {
                                    videoView.seekTo(0);
                                    videoView.start();
                                }
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            playerDialog.dismiss();

                        }
                    });
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            playerDialog.dismiss();
                            if (cutMode) {
                                Intent cutterIntent = new Intent(activity, mp4tomp3_AudioCutterActivity.class);
                                cutterIntent.putExtra("audiofilepath", item.filePath);
                                activity.startActivity(cutterIntent);

                            } else if (!cutMode) {
                                mp4tomp3_ReplaceSoundActivity.selectedAudioPath = item.filePath;
                            }
                            activity.finish();
                        }
                    });
                    MediaController controller = new MediaController(activity);
                    videoView.setMediaController(controller);
                    controller.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public final void onCompletion(MediaPlayer mediaPlayer) {
                            playPauseButton.setImageResource(R.drawable.btn_play);
                            resumePosition = 0;
                            playing = false;
                        }
                    });
                    // As for a row tap, playback starts at once with no leftover pending seek.
                    playing = true;
                    hasPendingSeek = false;
                    videoView.start();
                    startProgressUpdates();
                    builder.setView(mView);
                    builder.setCancelable(true);
                    playerDialog = builder.create();
                    playerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(progressUpdater);
                            playing = false;
                            playPauseButton.setImageResource(R.drawable.btn_play);
                            resumePosition = videoView.getCurrentPosition();
                            videoView.seekTo(resumePosition);
                            videoView.pause();
                        }
                    });

                    playerDialog.show();
                    break;
                case R.id.popup_video_rename:


                    MediaItem selectedItem = audioFiles.get(selectedPosition);
                    // The position is captured at menu time, since selectedPosition changes
                    // whenever another row's menu opens.
                    int getSelectedPosition = selectedPosition;
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater2.inflate(R.layout.mp4tomp3_custom_rename_dialog, null);
                    EditText text = (EditText) view.findViewById(R.id.rename_edit);
                    Button btnCancel = (Button) view.findViewById(R.id.rename_cancel);
                    Button btnOK = (Button) view.findViewById(R.id.rename_ok);
                    // Only the part before the last dot, or the whole label when it has none, is
                    // placed in the edit box.
                    String currentTitleWithoutExtension = selectedItem.label.lastIndexOf('.') < 0 ? selectedItem.label : selectedItem.label.substring(0, selectedItem.label.lastIndexOf('.')); /// Get current title without Extension

                    text.setText(currentTitleWithoutExtension);
                    // Puts the cursor at the end of the prefilled name.
                    text.setSelection(text.getText().length());


                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // playerDialog holds the rename dialog at this point, since it is
                            // assigned below before the dialog is shown.
                            playerDialog.dismiss();

                        }
                    });
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            boolean IsRename = false;
                            String newTitle = text.getText().toString().trim();
                            // Rebuilds the parent directory from every segment but the last, e.g.
                            // /storage/Music/a.mp3 splits into "", storage, Music, a.mp3 and gives
                            // /storage/Music/.
                            String[] split = selectedItem.filePath.split("/");
                            String pathOnly = "";
                            for (int i = 0; i < split.length; i++) {
                                if (i != split.length - 1) {
                                    pathOnly = pathOnly + split[i] + "/";
                                }
                            }
                            // The source is the directory joined with the label, which is the
                            // on-disk file name.
                            File from = new File(pathOnly, selectedItem.label);

                            from.setWritable(true);
                            // Keeps the old extension, e.g. label song.mp3 with prefix song and
                            // new title track gives track.mp3; a label with no dot gives no
                            // extension.
                            File to = new File(pathOnly, newTitle + selectedItem.label.substring(currentTitleWithoutExtension.length()));

                            // Checked in order: an empty name shows an error, an unchanged name
                            // just closes, an existing target shows an error, otherwise the rename
                            // is tried.
                            if (newTitle.isEmpty()) {
                                text.setError("Invalid input");
                            } else if (newTitle.equals(currentTitleWithoutExtension)) {
                                IsRename = true;
                            } else if (to.exists()) {
                                text.setError("File name already exists");
                            } else if (from.renameTo(to)) {

                                IsRename = true;
                                // Only after a successful rename are the item's name and path
                                // updated, so the list and any later action use the new file.
                                selectedItem.label = to.getName();
                                selectedItem.filePath = to.getPath();

                                // Both the old and the new file are sent to the media scanner so
                                // the media index drops the old entry and adds the new one.
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                                try {
                                    AudioListAdapter.this.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Tells the host screen that the list contents have changed.
                                activity.onAudioListChanged();
                            } else {
                                text.setError("Invalid format");
                            }

                            // Failed cases keep the dialog open with the error shown on the edit
                            // box.
                            if (IsRename) {
                                playerDialog.dismiss();
                            }
                        }

                    });

                    b.setView(view);
                    b.setCancelable(true);
                    playerDialog = b.create();
                    playerDialog.show();
                    break;

                case R.id.popup_video_detail:
                    // Shows the full path; the dialog cannot be cancelled and closes only through
                    // the Ok button.
                    detailDialogBuilder
                            .setMessage(audioFiles.get(selectedPosition).filePath)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert11 = detailDialogBuilder.create();
                    alert11.setTitle("Audio Location");
                    alert11.show();
                    break;

                case R.id.popup_video_delete:
                    MediaItem selectedItem2 = audioFiles.get(selectedPosition);
                    // Captured now so the Yes handler removes this row even if another row's menu
                    // changes selectedPosition before the user confirms.
                    int selectedPosition3 = selectedPosition;
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Delete Audio");
                    alertDialog.setMessage("Are You Sure Want To Delete Audio?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            String audio_path = selectedItem2.filePath;

                            File fdelete = new File(audio_path.toString());
                            // If the file is already gone or is not deleted, the list is left
                            // unchanged and a failure toast is shown.
                            if (fdelete.delete()) {

                                String canonicalPath;
                                ContentResolver resolver = activity.getContentResolver();
                                try {
                                    // The media index is matched by the path column, first with
                                    // the canonical path, falling back to the absolute path if
                                    // canonicalisation fails.
                                    canonicalPath = fdelete.getCanonicalPath();
                                } catch (IOException e) {
                                    canonicalPath = fdelete.getAbsolutePath();
                                }
                                Uri uri = MediaStore.Files.getContentUri("external");
                                int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                                // If no row matched the canonical path, the absolute path is tried
                                // when it differs, e.g. when the path goes through a symbolic
                                // link.
                                if (result == 0) {
                                    String absolutePath = fdelete.getAbsolutePath();
                                    if (!absolutePath.equals(canonicalPath)) {
                                        resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                                    }
                                }

                                // Removes by captured index, so the list must not have been
                                // reordered since the menu opened.
                                audioFiles.remove(selectedPosition3);

                                try {
                                    AudioListAdapter.this.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                activity.onAudioListChanged();
                                Toast.makeText(activity, "Audio Delete Successfully...", Toast.LENGTH_SHORT).show();
                                // A scan of the deleted path updates the media index; the
                                // completion callback does nothing.
                                MediaScannerConnection.scanFile(activity, new String[]{fdelete.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public final void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                            } else {
                                Toast.makeText(activity, "Audio Does Not Delete...", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;

                case R.id.popup_video_share:
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    // Shares a file URI built from the stored path, with the MIME type set to any
                    // audio, through a system chooser.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(audioFiles.get(selectedPosition).filePath)));
                    activity.startActivity(Intent.createChooser(share, "Share Audio !!!"));
                    break;
            }
            // Returns false for every item, including ones it handled.
            return false;
        }
    }



}
