/*
 * Turns the picked video into still images and lists them. onCreate plays the video whose path is
 * in the static selectedVideoPath and wires the button to a fresh ImageExtractTask. The task shows
 * a progress dialog, runs ffmpeg off the UI thread, collects the new stills by file-name prefix,
 * hands them to the media scanner and posts the dialog's dismissal to the UI thread. It then
 * refills imagePaths so the three-column grid redraws.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FfmpegBinary;
import com.quavebex.videotomp3.audiocutter.ui.adapter.PhotoAdapter;
import com.quavebex.videotomp3.audiocutter.util.MediaFiles;
import com.quavebex.videotomp3.audiocutter.util.ProcessCallbacks;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the video chosen in the picker and, on the button, writes one still a second of it into
 * StoragePaths.imageDir and shows the new stills in a grid.
 */
public class mp4tomp3_ExtractImageActivity extends AppCompatActivity {
    /**
     * Set by the video picker. The three dialogs read it as their input video.
     */
    public static String selectedVideoPath;
    /**
     * Paths of the stills from the latest run, in file-name order; the adapter is built on this
     * list, which each run refills rather than replaces.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mp4tomp3_extract_image);
        VideoView videoView = this.findViewById(R.id.videoView);
        videoView.setVideoPath(selectedVideoPath);
        videoView.start();
        RecyclerView grid = this.findViewById(R.id.recyclerPhotos);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        this.adapter = new PhotoAdapter(this.imagePaths);
        grid.setAdapter(this.adapter);
        this.findViewById(R.id.btnExtractImages).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An AsyncTask can run only once, so each tap builds a new one.
                new ImageExtractTask().execute();
            }
        });
    }

    /**
     * ffmpeg runs in the background. The new stills are handed to the media scanner and the
     * progress dialog is dismissed from there through DialogDismissTask; the grid then shows them.
     */
    final class ImageExtractTask extends AsyncTask<Void, Void, ArrayList<String>> {
        ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            this.progressDialog = new ProgressDialog(mp4tomp3_ExtractImageActivity.this);
            this.progressDialog.setMessage("Images are extracting...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected final ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> stills = new ArrayList<>();
            try {
                // File.mkdir makes one folder level and leaves an existing folder alone, so both
                // calls can run on every extraction.
                new File(StoragePaths.rootDir).mkdir();
                new File(StoragePaths.imageDir).mkdir();
                // IMAGE + timestamp, then ffmpeg's frame number: IMAGE20240101120000001.png
                String prefix = MediaFiles.createFileName("", 0).replace(".png", "");
                FfmpegBinary ffmpeg = new FfmpegBinary(mp4tomp3_ExtractImageActivity.this);
                // ffmpeg's output lines and exit code are ignored; success is judged only by which
                // files end up in imageDir.
                ProcessCallbacks.OutputListener listener = new ProcessCallbacks.OutputListener() {
                    @Override
                    public final void onExit(int exitCode) {
                    }

                    @Override
                    public final void onOutputLine(String line) {
                    }
                };
                // "fps=1" keeps one frame a second, so a 3 s video gives 001 to 003.
                ffmpeg.execute(Arrays.asList(ffmpeg.ffmpegPath, "-y", "-i", selectedVideoPath, "-vf", "fps=1",
                        StoragePaths.imageDir + File.separator + prefix + "%03d.png"), listener);
                // Zero-padded numbers make name order match frame order: prefix001.png sorts
                // before prefix002.png and prefix010.png, up to 999 frames.
                String[] names = new File(StoragePaths.imageDir).list();
                Arrays.sort(names);
                for (String name : names) {
                    // Only names with this run's prefix are kept, which leaves out stills from
                    // other runs in the same folder.
                    if (name.startsWith(prefix)) {
                        stills.add(StoragePaths.imageDir + File.separator + name);
                    }
                }
                // A null MIME-type array lets the scanner infer each type from the file extension.
                MediaScannerConnection.scanFile(mp4tomp3_ExtractImageActivity.this, stills.toArray(new String[0]), null, new MediaScanListener(this));
            } catch (Exception e) {
                // Any failure is printed, and the list gathered so far is returned; it is empty if
                // the error came before the folder was read.
                e.printStackTrace();
            }
            // Posted after the try block, so the dialog is dismissed on the UI thread whether or
            // not the extraction failed.
            mp4tomp3_ExtractImageActivity.this.runOnUiThread(new DialogDismissTask(this));
            return stills;
        }

        @Override
        protected final void onPostExecute(ArrayList<String> stills) {
            // Runs on the UI thread, where the adapter's list may be changed.
            mp4tomp3_ExtractImageActivity.this.imagePaths.clear();
            mp4tomp3_ExtractImageActivity.this.imagePaths.addAll(stills);
            mp4tomp3_ExtractImageActivity.this.adapter.notifyDataSetChanged();
        }
    }
}
