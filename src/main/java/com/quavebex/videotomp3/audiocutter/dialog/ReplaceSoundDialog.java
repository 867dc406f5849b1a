/*
 * Asks for an output video name, then runs ffmpeg in the background to join the video stream of
 * mp4tomp3_ExtractImageActivity.selectedVideoPath with the audio of
 * mp4tomp3_ReplaceSoundActivity.selectedAudioPath. onClick checks and cleans the name, reserves
 * the file in StoragePaths.videoDir and starts ReplaceSoundTask. The task shows a progress dialog
 * kept on this dialog, runs the command, and then either deletes the reserved file or clears the
 * chosen audio and has the media scanner index the result. ReplaceSoundScanListener reads fileName
 * and progressDialog from here to close both dialogs and open the player.
 */
package com.quavebex.videotomp3.audiocutter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.util.MediaFiles;
import com.quavebex.videotomp3.audiocutter.util.ProcessCallbacks;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ExtractImageActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ReplaceSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FfmpegBinary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A name-entry dialog whose OK button starts the sound replacement; the dialog is the click
 * listener for both of its buttons.
 */
public final class ReplaceSoundDialog extends Dialog implements View.OnClickListener {
    mp4tomp3_ReplaceSoundActivity activity;
    private Button cancelButton;
    private Button okButton;
    /**
     * Kept on the dialog rather than the task, so ReplaceSoundScanListener can reach it through
     * its dialog reference alone.
     */
    ProgressDialog progressDialog;
    /**
     * Holds a bare default name while shown, the full output path once OK is accepted, and null
     * after a rejected name.
     */
    String fileName;
    private EditText fileNameInput;
    private InputMethodManager inputManager;

    /**
     * onPreExecute and onPostExecute run on the UI thread, and replaceSound runs on a worker
     * thread between them.
     */
    final class ReplaceSoundTask extends AsyncTask {
        /** True only when ffmpeg ran and exited with code 0. */
        boolean replaced;

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.replaceSound();
        }

        @Override
        protected final void onPostExecute(Object v) {
            if(!this.replaced) {
                // The reserved output holds no video, so it goes, and the user stays on this screen
                // with the audio still chosen.
                new File(ReplaceSoundDialog.this.fileName).delete();
                ReplaceSoundDialog.this.progressDialog.dismiss();
                Toast.makeText(ReplaceSoundDialog.this.activity.getApplicationContext(), "Replace Sound Failed...", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ReplaceSoundDialog.this.activity.getApplicationContext(), "Successfully Replace Sound...", Toast.LENGTH_LONG).show();
            // The static audio choice is cleared only on success, so the next replacement starts
            // with no audio picked.
            mp4tomp3_ReplaceSoundActivity.selectedAudioPath = null;
            // The progress dialog stays up; the scan listener closes it after the new file is
            // indexed.
            MediaScannerConnection.scanFile(ReplaceSoundDialog.this.activity.getApplicationContext(), new String[]{ReplaceSoundDialog.this.fileName}, null, new ReplaceSoundScanListener(ReplaceSoundDialog.this));
            super.onPostExecute(v);
        }

        @Override
        protected final void onPreExecute() {
            // Shown before the worker starts and not cancelable, so the user stays on the screen
            // for the whole run.
            if(ReplaceSoundDialog.this.progressDialog == null) {
                ReplaceSoundDialog.this.progressDialog = new ProgressDialog(ReplaceSoundDialog.this.activity);
                ReplaceSoundDialog.this.progressDialog.setMessage("Sound and Video is combining...");
                ReplaceSoundDialog.this.progressDialog.setCancelable(false);
                ReplaceSoundDialog.this.progressDialog.show();
            }

            super.onPreExecute();
        }

        /**
         * Always returns null. Any exception ends here and leaves replaced false, so onPostExecute
         * runs either way and reports the failure.
         */
        private Void replaceSound() {
            try {
                mp4tomp3_ReplaceSoundActivity activity = ReplaceSoundDialog.this.activity;
                FfmpegBinary ffmpeg = new FfmpegBinary(activity);
                String videoPath = mp4tomp3_ExtractImageActivity.selectedVideoPath;
                // Both sources are static fields set by other screens; each must be filled before
                // OK is pressed.
                String audioPath = mp4tomp3_ReplaceSoundActivity.selectedAudioPath;
                String outputPath = ReplaceSoundDialog.this.fileName;
                // Only the exit code is used; ffmpeg's output lines are ignored.
                ProcessCallbacks.OutputListener listener = new ProcessCallbacks.OutputListener() {
                    @Override
                    public final void onExit(int exitCode) {
                        ReplaceSoundTask.this.replaced = exitCode == 0;
                    }

                    @Override
                    public final void onOutputLine(String line) {
                    }
                };
                // ffmpeg: take the video stream of the first input and the audio of the second
                ArrayList customCommand = new ArrayList();
                customCommand.add(0, ffmpeg.ffmpegPath);
                // -y lets ffmpeg overwrite the empty file that onClick already created at
                // outputPath.
                customCommand.add(1, "-y");
                customCommand.add(2, "-i");
                customCommand.add(3, videoPath);
                customCommand.add(4, "-i");
                customCommand.add(5, audioPath);
                // -map 0:v takes the video from the first input and -map 1:a the audio from the
                // second; the video is copied without re-encoding.
                customCommand.add(6, "-map");
                customCommand.add(7, "0:v");
                customCommand.add(8, "-map");
                customCommand.add(9, "1:a");
                customCommand.add(10, "-codec:v");
                customCommand.add(11, "copy");
                // -shortest ends the output with the shorter of the two streams; for example, a 60
                // s video with 45 s of audio gives a 45 s file.
                customCommand.add(12, "-shortest");
                customCommand.add(13, "-threads");
                customCommand.add(14, "5");
                customCommand.add(15, "-preset");
                customCommand.add(16, "ultrafast");
                customCommand.add(17, "-strict");
                customCommand.add(18, "-2");
                customCommand.add(19, outputPath);
                ffmpeg.execute(customCommand, listener);
            } catch (Exception e) {
            }

            return null;
        }
    }

    public ReplaceSoundDialog(mp4tomp3_ReplaceSoundActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The window background is transparent, so only the layout's own background shows. The field
     * is pre-filled with a default name and fully selected.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        Drawable background = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(background);
        this.setContentView(R.layout.mp4tomp3_video_file_name);
        this.cancelButton = this.findViewById(R.id.buttonCancel);
        this.okButton = this.findViewById(R.id.buttonOK);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.fileNameInput = this.findViewById(R.id.edit_file_name);
        this.fileNameInput.requestFocus();
        if(this.fileName == null) {
            // Keeps a name already set; otherwise asks MediaFiles for a default without ".mp4". A
            // failure here is only logged.
            try {
                this.fileName = MediaFiles.getExtension(2).replace(".mp4", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.fileNameInput.setText(this.fileName);
        this.fileNameInput.setSelection(0, this.fileName.length());
        this.inputManager = (InputMethodManager)this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard appears with the focused name field.
        this.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Guarded by isShowing, so the repeated calls from Cancel, OK and the scan listener do not
     * fail. Only the button references are cleared, because onClick still reads the name field
     * after dismissing.
     */
    public final void dismiss() {
        try {
            if(this.isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
        }

        this.okButton = null;
        this.cancelButton = null;
    }

    public final void onClick(View v) {
        // Toggles the keyboard that onCreate forced open, before either button is handled.
        this.inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        switch(v.getId()) {
            case R.id.buttonCancel: {
                try {
                    if(this.isShowing()) {
                        this.dismiss();
                    }
                } catch (Exception e) {
                }

                break;
            }
            case R.id.buttonOK: {
                // mkdir makes one level and does nothing if the folder exists, so these calls run
                // on every OK; rootDir is made first.
                new File(StoragePaths.rootDir).mkdir();
                new File(StoragePaths.tempDir).mkdir();
                new File(StoragePaths.videoDir).mkdir();
                new File(StoragePaths.imageDir).mkdir();
                new File(StoragePaths.audioDir).mkdir();
                // A blank or whitespace-only name shows an error and keeps the dialog open.
                if(this.fileNameInput.getText().toString().trim().isEmpty()) {
                    this.fileNameInput.setError("Invalid input");
                    return;
                }

                try {
                    if(this.isShowing()) {
                        this.dismiss();
                    }
                } catch (Exception e) {
                }

                // Example: " new song " trims to "new song" and loses its inner space to become
                // "newsong", which createFileName(…, 2) turns into the stored file name.
                this.fileName = this.fileNameInput.getText().toString();
                this.fileName = this.fileName.trim();
                this.fileName = this.fileName.replace(" ", "");
                if(this.fileName.length() >= 1) {
                    this.fileName = MediaFiles.createFileName(this.fileName, 2);
                    // A taken name is rejected after the dialog has already closed, and fileName
                    // goes back to null.
                    if(MediaFiles.videoExists(this.fileName)) {
                        Toast.makeText(this.activity, "File name already existed", Toast.LENGTH_LONG).show();
                        this.fileName = null;
                        return;
                    }
                    // From here on, fileName is the full path that the task writes to and the scan
                    // listener opens.
                    this.fileName = StoragePaths.videoDir + File.separator + this.fileName;
                    try {
                        // Reserving the path first gives a failed run a file to delete in
                        // onPostExecute; a failed create is only logged, and the task still
                        // starts.
                        new File(this.fileName).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    new ReplaceSoundTask().execute(new Void[0]);
                    return;
                } else {
                    Toast.makeText(this.activity, "Please enter a file name", Toast.LENGTH_LONG).show();
                    this.fileName = null;
                    break;
                }
            }
        }
    }
}
