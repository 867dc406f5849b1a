package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class mp4tomp3_ExtractImageActivity extends AppCompatActivity {
    public static String selectedVideoPath;

    final class ImageExtractTask {
        ProgressDialog progressDialog;
    }
}
