/*
 * Reads a file path from the intent, shows the file's name and plays the file at once in a
 * VideoView with playback controls.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;

import java.io.File;

/**
 * Plays the video whose path comes in the "videoposition" extra, with a MediaController, under
 * the file's name.
 */
public class mp4tomp3_VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_video_play);
        // The extra carries a full path; File.getName keeps only its last part for the title, so
        // /a/b/clip.mp4 shows as clip.mp4.
        String path = getIntent().getStringExtra("videoposition");
        ((TextView) findViewById(R.id.video_name)).setText(new File(path).getName());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }
}
