package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.dialog.VideoToMp3Dialog;

/**
 * Plays the video chosen in mp4tomp3_AllVideosActivity. The button asks for a name in
 * VideoToMp3Dialog, which writes the mp3, opens the music player and finishes this screen.
 */
public class mp4tomp3_VideoToMp3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_video_to_mp3);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(mp4tomp3_ExtractImageActivity.selectedVideoPath);
        videoView.start();
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new VideoToMp3Dialog(mp4tomp3_VideoToMp3Activity.this).show();
            }
        });
    }
}
