/*
 * Fills imageList in onCreate with one FileInfo per file in imageDir ending in .png, .jpg or
 * .jpeg, holding the absolute path and the name, and hands the list to ImageAdapter in a GridView.
 * After a removal the adapter calls onListChanged, and the empty text follows the list's size.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.adapter.ImageAdapter;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FileInfo;
import com.quavebex.videotomp3.audiocutter.util.MediaItems;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images the app saved in StoragePaths.imageDir in a grid.
 */
public class mp4tomp3_MyImagesActivity extends AppCompatActivity {
    /**
     * Created with the field, so it exists and is empty before onCreate adds to it; the adapter
     * gets this same object.
     */
    ArrayList<FileInfo> imageList = new ArrayList<FileInfo>();
    View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_my_images);
        emptyText = findViewById(R.id.txtEmpty);
        for (File file : MediaItems.find(new File(StoragePaths.imageDir), ".png", ".jpg", ".jpeg")) {
            FileInfo info = new FileInfo();
            info.path = file.getAbsolutePath();
            info.name = file.getName();
            imageList.add(info);
        }
        ((GridView) findViewById(R.id.grid_images)).setAdapter(new ImageAdapter(this, imageList));
        // Sets the empty text for the starting list before any change.
        onListChanged();
    }

    /**
     * Called by the adapter after it removed an entry: shows the empty line once the list has
     * none.
     */
    public void onListChanged() {
        emptyText.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
