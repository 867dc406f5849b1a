package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import androidx.appcompat.app.AppCompatActivity;

public class mp4tomp3_MyVideosActivity extends AppCompatActivity {
    public void onVideoListChanged() {
    }
}
