/*
 * Asks for an output audio name, then runs ffmpeg in the background to extract the sound of the
 * video at mp4tomp3_ExtractImageActivity.selectedVideoPath into an mp3 file. onClick checks and
 * cleans the name, reserves the file in StoragePaths.audioDir and starts VideoToMp3Task. The task
 * shows a progress dialog, runs the command, and then either deletes the reserved file or has the
 * media scanner index it. VideoToMp3ScanListener reads fileName and the task's progressDialog to
 * close both dialogs and start the music player, so fileName must be the full path before the task
 * runs.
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
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoToMp3Activity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FfmpegBinary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A name-entry dialog whose OK button starts the mp3 extraction; the dialog is the click listener
 * for both of its buttons.
 */
public final class VideoToMp3Dialog extends Dialog implements View.OnClickListener {
    mp4tomp3_VideoToMp3Activity activity;
    private Button cancelButton;
    private Button okButton;
    /**
     * Holds a bare default name while shown, the full output path once OK is accepted, and null
     * after a rejected name.
     */
    String fileName;
    private EditText fileNameInput;
    private InputMethodManager inputManager;

    /**
     * onPreExecute and onPostExecute run on the UI thread, and convertToMp3 runs on a worker
     * thread between them.
     */
    final class VideoToMp3Task extends AsyncTask {
        /**
         * Created in onPreExecute; on success it stays up until VideoToMp3ScanListener dismisses
         * it.
         */
        ProgressDialog progressDialog;
        /** True only when ffmpeg ran and exited with code 0. */
        boolean converted;

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.convertToMp3();
        }

        @Override
        protected final void onPostExecute(Object v) {
            if(!this.converted) {
                // The reserved output holds no mp3, so it goes, and the user stays on this screen.
                new File(VideoToMp3Dialog.this.fileName).delete();
                this.progressDialog.dismiss();
                Toast.makeText(VideoToMp3Dialog.this.activity, "Video To Mp3 Convert Failed...", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(VideoToMp3Dialog.this.activity, "Successfully Video To Mp3 Convert...", Toast.LENGTH_LONG).show();
            // The progress dialog stays up; the scan listener closes it after the mp3 is indexed.
            MediaScannerConnection.scanFile(VideoToMp3Dialog.this.activity.getApplicationContext(), new String[]{VideoToMp3Dialog.this.fileName}, null, new VideoToMp3ScanListener(VideoToMp3Dialog.this, VideoToMp3Task.this));
            super.onPostExecute(v);
        }

        @Override
        protected final void onPreExecute() {
            // Shown before the worker starts and not cancelable, so the user stays on the screen
            // for the whole run.
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(VideoToMp3Dialog.this.activity);
                this.progressDialog.setMessage("Mp3 is extracting...");
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }

            super.onPreExecute();
        }

        /**
         * Always returns null. Any exception ends here and leaves converted false, so onPostExecute
         * runs either way and reports the failure.
         */
        private Void convertToMp3() {
            try {
                System.out.println("kkkkkkkkkkk========doInBackground");
                mp4tomp3_VideoToMp3Activity activity = VideoToMp3Dialog.this.activity;
                FfmpegBinary ffmpeg = new FfmpegBinary(activity);
                // Static state set by another screen; it must point at the source video before OK
                // is pressed.
                String inputPath = mp4tomp3_ExtractImageActivity.selectedVideoPath;
                String outputPath = VideoToMp3Dialog.this.fileName;
                // Only the exit code is used; ffmpeg's output lines are ignored.
                ProcessCallbacks.OutputListener listener = new ProcessCallbacks.OutputListener() {
                    @Override
                    public final void onExit(int exitCode) {
                        VideoToMp3Task.this.converted = exitCode == 0;
                    }

                    @Override
                    public final void onOutputLine(String line) {
                    }
                };
                // ffmpeg: drop the video and encode the audio as 44.1 kHz stereo mp3
                ArrayList customCommand = new ArrayList();
                customCommand.add(0, ffmpeg.ffmpegPath);
                // -y lets ffmpeg overwrite the empty file that onClick already created at
                // outputPath.
                customCommand.add(1, "-y");
                customCommand.add(2, "-i");
                customCommand.add(3, inputPath);
                customCommand.add(4, "-vn");
                customCommand.add(5, "-ar");
                customCommand.add(6, "44100");
                customCommand.add(7, "-ac");
                customCommand.add(8, "2");
                customCommand.add(9, "-ab");
                // At 192 kbit/s, a 3-minute track comes to about 192000 × 180 / 8 ≈ 4.3 MB.
                customCommand.add(10, "192k");
                // -f mp3 fixes the container format explicitly instead of leaving it to the output
                // file name.
                customCommand.add(11, "-f");
                customCommand.add(12, "mp3");
                customCommand.add(13, "-strict");
                customCommand.add(14, "-2");
                customCommand.add(15, outputPath);
                ffmpeg.execute(customCommand, listener);
            } catch (Exception e) {
            }

            return null;
        }
    }

    public VideoToMp3Dialog(mp4tomp3_VideoToMp3Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Uses the audio layout, sets a transparent window background so only the layout's own
     * background shows, and pre-fills and fully selects the name so typing replaces it.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        Drawable background = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(background);
        this.setContentView(R.layout.mp4tomp3_audio_file_name);
        this.cancelButton = this.findViewById(R.id.buttonCancel);
        this.okButton = this.findViewById(R.id.buttonOK);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.fileNameInput = this.findViewById(R.id.edit_file_name);
        this.fileNameInput.requestFocus();
        // Keeps a name already set; otherwise asks MediaFiles for a default and strips any ".mp3"
        // so the field shows a bare name.
        if(this.fileName == null) {
            this.fileName = MediaFiles.getExtension(1).replace(".mp3", "");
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
     * not fail. Only the button references are cleared, because onClick still reads the name field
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

                // Example: " my track " trims to "my track" and loses its inner space to become
                // "mytrack", which createFileName(…, 1) turns into the stored file name.
                this.fileName = this.fileNameInput.getText().toString();
                this.fileName = this.fileName.trim();
                this.fileName = this.fileName.replace(" ", "");
                if(this.fileName.length() >= 1) {
                    this.fileName = MediaFiles.createFileName(this.fileName, 1);
                    // A name already taken among the audio files is rejected after the dialog has
                    // closed, and fileName goes back to null.
                    if(MediaFiles.audioExists(this.fileName)) {
                        Toast.makeText(this.activity, "File name already existed", Toast.LENGTH_LONG).show();
                        this.fileName = null;
                        return;
                    }
                    // From here on, fileName is the full path that the task writes to and the scan
                    // listener opens.
                    this.fileName = StoragePaths.audioDir + File.separator + this.fileName;
                    try {
                        // Reserving the path first gives a failed run a file to delete in
                        // onPostExecute; a failed create is only logged, and the task still
                        // starts.
                        new File(this.fileName).createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    new VideoToMp3Task().execute(new Void[0]);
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
