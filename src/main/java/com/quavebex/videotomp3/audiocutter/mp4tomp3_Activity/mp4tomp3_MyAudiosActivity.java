/*
 * Builds the list of saved mp3 files once in onCreate. MediaItems.find picks the files ending in
 * .mp3 from audioDir, and MediaItems.describe turns them into the MediaItems that AudioAdapter
 * shows. After a rename or removal the adapter calls onListChanged, and the empty text follows the
 * size of mediaList.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.adapter.AudioAdapter;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.util.MediaItems;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the audios the app saved in StoragePaths.audioDir.
 */
public class mp4tomp3_MyAudiosActivity extends AppCompatActivity {
    /**
     * The list object handed to the adapter; onListChanged reads its size.
     */
    ArrayList<MediaItem> mediaList;
    View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_my_audios);
        emptyText = findViewById(R.id.txtEmpty);
        mediaList = MediaItems.describe(MediaItems.find(new File(StoragePaths.audioDir), ".mp3"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AudioAdapter(this, mediaList));
        // Sets the empty text for the starting list, since nothing else does before the first
        // change.
        onListChanged();
    }

    /**
     * Called by the adapter after it renamed or removed an entry: shows the empty line once the
     * list has none.
     */
    public void onListChanged() {
        emptyText.setVisibility(mediaList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
