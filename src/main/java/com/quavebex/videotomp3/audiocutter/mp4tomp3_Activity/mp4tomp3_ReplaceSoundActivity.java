package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.dialog.ReplaceSoundDialog;

import java.io.File;

/**
 * Plays the video chosen in the picker, lets the user choose an audio in the audio list and opens
 * ReplaceSoundDialog, which puts that audio under the video.
 */
public class mp4tomp3_ReplaceSoundActivity extends AppCompatActivity {
    /**
     * Set by AudioListAdapter when the user uses an audio, and cleared by ReplaceSoundDialog once
     * ffmpeg has read it.
     */
    public static String selectedAudioPath;
    private TextView audioName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mp4tomp3_replace_sound);
        VideoView videoView = this.findViewById(R.id.videoView);
        videoView.setVideoPath(mp4tomp3_ExtractImageActivity.selectedVideoPath);
        videoView.start();
        this.audioName = this.findViewById(R.id.txtAudioName);
        this.findViewById(R.id.btnSelectAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // audioCheck false: the list's use/save sets selectedAudioPath and finishes.
                Intent intent = new Intent(mp4tomp3_ReplaceSoundActivity.this, mp4tomp3_AllAudiosActivity.class);
                intent.putExtra("audioCheck", false);
                mp4tomp3_ReplaceSoundActivity.this.startActivity(intent);
            }
        });
        this.findViewById(R.id.btnReplaceSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (selectedAudioPath == null) {
                    Toast.makeText(mp4tomp3_ReplaceSoundActivity.this, "Please select an audio first", Toast.LENGTH_SHORT).show();
                } else {
                    new ReplaceSoundDialog(mp4tomp3_ReplaceSoundActivity.this).show();
                }
            }
        });
    }

    /**
     * Runs again when the audio list finishes, so the name of the audio just chosen shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.audioName.setText(selectedAudioPath == null ? "No audio selected" : new File(selectedAudioPath).getName());
    }
}
