package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the image at "position" of "list" (FileInfo), with its name as the title, and steps to
 * the previous and next image of the list.
 */
public class mp4tomp3_PhotoViewActivity extends AppCompatActivity {
    ArrayList<FileInfo> imageList;
    int position;
    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_photo_view);
        imageList = (ArrayList<FileInfo>) getIntent().getSerializableExtra("list");
        photoView = (ImageView) findViewById(R.id.photo_view);
        findViewById(R.id.photo_previous).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show(position - 1);
            }
        });
        findViewById(R.id.photo_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show(position + 1);
            }
        });
        show(getIntent().getIntExtra("position", 0));
    }

    // Shows the image at index; an index outside the list leaves the current one
    void show(int index) {
        if (index < 0 || index >= imageList.size()) {
            return;
        }
        position = index;
        setTitle(imageList.get(index).name);
        Glide.with(this).load(Uri.fromFile(new File(imageList.get(index).path))).placeholder(R.drawable.my_image_logo).into(photoView);
    }
}
