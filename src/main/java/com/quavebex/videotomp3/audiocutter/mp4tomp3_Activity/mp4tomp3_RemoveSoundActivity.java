package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.dialog.RemoveSoundDialog;

/**
 * Plays the video chosen in mp4tomp3_AllVideosActivity. The button asks for a name in
 * RemoveSoundDialog, which writes a copy without sound, opens the video player and finishes this
 * screen.
 */
public class mp4tomp3_RemoveSoundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_remove_sound);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(mp4tomp3_ExtractImageActivity.selectedVideoPath);
        videoView.start();
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveSoundDialog(mp4tomp3_RemoveSoundActivity.this).show();
            }
        });
    }
}
