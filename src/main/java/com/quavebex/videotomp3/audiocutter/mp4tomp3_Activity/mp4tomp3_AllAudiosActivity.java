package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.adapter.AudioListAdapter;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.util.MediaItems;

import java.util.ArrayList;

/**
 * Lists the audio files found under external storage. With "audioCheck" true a chosen file goes
 * to the cutter, otherwise to mp4tomp3_ReplaceSoundActivity.selectedAudioPath.
 */
public class mp4tomp3_AllAudiosActivity extends AppCompatActivity {
    ArrayList<MediaItem> mediaList;
    View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_all_audios);
        emptyText = findViewById(R.id.txtEmpty);
        mediaList = MediaItems.describe(MediaItems.find(Environment.getExternalStorageDirectory(), ".mp3", ".wav", ".m4a", ".aac", ".ogg", ".amr"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AudioListAdapter(this, mediaList, getIntent().getBooleanExtra("audioCheck", false)));
        onAudioListChanged();
    }

    /**
     * Called by the adapter after it renamed or removed an entry: shows the empty line once the
     * list has none.
     */
    public void onAudioListChanged() {
        emptyText.setVisibility(mediaList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
