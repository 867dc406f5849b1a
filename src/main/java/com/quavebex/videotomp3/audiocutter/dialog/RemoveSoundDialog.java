/*
 * Asks for an output video name, then runs ffmpeg in the background to copy the video at
 * mp4tomp3_ExtractImageActivity.selectedVideoPath into that file without its audio track. onClick
 * checks and cleans the name, reserves the file in StoragePaths.videoDir and starts
 * RemoveSoundTask. The task shows a progress dialog, runs the command, and then either deletes the
 * reserved file or asks the media scanner to index it. RemoveSoundScanListener ends the flow after
 * the scan and reads both fileName and the task's progressDialog, so fileName must hold the full
 * output path before the task starts.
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
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_RemoveSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FfmpegBinary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A name-entry dialog whose OK button starts the audio removal; the dialog is the click listener
 * for both of its buttons.
 */
public final class RemoveSoundDialog extends Dialog implements View.OnClickListener {
    /**
     * The owning screen: the task builds ffmpeg and the progress dialog on it, and the scan
     * listener starts the player from it and finishes it.
     */
    mp4tomp3_RemoveSoundActivity activity;
    private Button cancelButton;
    private Button okButton;
    /**
     * Holds a bare default name while the dialog is shown, the full output path once OK is
     * accepted, and null after a rejected name.
     */
    String fileName;
    private EditText fileNameInput;
    private InputMethodManager inputManager;

    /**
     * onPreExecute and onPostExecute run on the UI thread, and removeSound runs on a worker thread
     * between them.
     */
    final class RemoveSoundTask extends AsyncTask {
        /**
         * Created in onPreExecute; on success it stays up until RemoveSoundScanListener dismisses
         * it.
         */
        ProgressDialog progressDialog;
        /** True only when ffmpeg ran and exited with code 0. */
        boolean removed;

        @Override
        public final Object doInBackground(Object[] params) {
            return this.removeSound();
        }

        @Override
        public final void onPostExecute(Object v) {
            if(!this.removed) {
                // The reserved output holds no video, so it goes, and the user stays on this screen.
                new File(RemoveSoundDialog.this.fileName).delete();
                this.progressDialog.dismiss();
                Toast.makeText(RemoveSoundDialog.this.activity.getApplicationContext(), "Remove Sound Failed...", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(RemoveSoundDialog.this.activity.getApplicationContext(), "Successfully Remove Sound...", Toast.LENGTH_LONG).show();
            // The progress dialog is left showing here; the scan listener closes it and opens the
            // result once the file is indexed.
            MediaScannerConnection.scanFile(RemoveSoundDialog.this.activity.getApplicationContext(), new String[]{RemoveSoundDialog.this.fileName}, null, new RemoveSoundScanListener(RemoveSoundDialog.this, RemoveSoundTask.this));
            super.onPostExecute(v);
        }

        @Override
        public final void onPreExecute() {
            // Shown before the worker starts and not cancelable, so the user cannot leave the
            // screen mid-run.
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(RemoveSoundDialog.this.activity);
                this.progressDialog.setMessage("Sound is Removing...");
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }

            super.onPreExecute();
        }

        /**
         * Always returns null. Any exception ends here and leaves removed false, so onPostExecute
         * runs either way and reports the failure.
         */
        private Void removeSound() {
            try {
                mp4tomp3_RemoveSoundActivity activity = RemoveSoundDialog.this.activity;
                FfmpegBinary ffmpeg = new FfmpegBinary(activity);
                // Static state set by another screen; it must point at the source video before OK
                // is pressed.
                String inputPath = mp4tomp3_ExtractImageActivity.selectedVideoPath;
                String outputPath = RemoveSoundDialog.this.fileName;
                // Only the exit code is used; ffmpeg's output lines are ignored.
                ProcessCallbacks.OutputListener listener = new ProcessCallbacks.OutputListener() {
                    @Override
                    public final void onExit(int exitCode) {
                        RemoveSoundTask.this.removed = exitCode == 0;
                    }

                    @Override
                    public final void onOutputLine(String line) {
                    }
                };
                // ffmpeg: copy the video stream as is and drop the audio
                ArrayList customCommand = new ArrayList();
                customCommand.add(0, ffmpeg.ffmpegPath);
                // -y lets ffmpeg overwrite the empty file that onClick already created at
                // outputPath.
                customCommand.add(1, "-y");
                customCommand.add(2, "-i");
                customCommand.add(3, inputPath);
                // -an drops the audio, and -vcodec copy passes the video stream through without
                // re-encoding it.
                customCommand.add(4, "-an");
                customCommand.add(5, "-vcodec");
                customCommand.add(6, "copy");
                customCommand.add(7, "-threads");
                customCommand.add(8, "5");
                customCommand.add(9, "-preset");
                customCommand.add(10, "ultrafast");
                customCommand.add(11, "-strict");
                customCommand.add(12, "-2");
                customCommand.add(13, outputPath);
                ffmpeg.execute(customCommand, listener);
            } catch (Exception e) {
            }

            return null;
        }
    }

    public RemoveSoundDialog(mp4tomp3_RemoveSoundActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The window background is transparent, so only the layout's own background shows. The field
     * is pre-filled with a default name and fully selected, so typing replaces it.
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
        // Keeps a name that is already set; otherwise asks MediaFiles for a default and strips any
        // ".mp4" so the field shows a bare name.
        if(this.fileName == null) {
            this.fileName = MediaFiles.getExtension(2).replace(".mp4", "");
        }

        this.fileNameInput.setText(this.fileName);
        this.fileNameInput.setSelection(0, this.fileName.length());
        this.inputManager = (InputMethodManager)this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard appears with the focused name field.
        this.inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Back closes only this name dialog; the screen below stays open.
     */
    public final void onBackPressed() {
        try {
            if(this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Guarded by isShowing, so the repeated calls from Cancel, Back, OK and the scan listener do
     * not fail. Only the button references are cleared; the name field and input manager stay,
     * because onClick reads the field right after dismissing.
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
                // A blank or whitespace-only name shows an error on the field and keeps the dialog
                // open for another try.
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

                // Example: "  my clip " trims to "my clip" and loses its inner space to become
                // "myclip", which createFileName(…, 2) turns into the stored file name.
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
                        // Reserving the path first gives a failed run a file for onPostExecute to
                        // delete; a failed create is only logged, and the task still runs.
                        new File(this.fileName).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    new RemoveSoundTask().execute(new Void[0]);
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
