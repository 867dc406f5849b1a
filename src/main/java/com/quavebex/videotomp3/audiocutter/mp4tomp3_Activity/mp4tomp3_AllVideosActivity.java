package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.util.MediaItems;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists by name the video files found under external storage. A tap stores the file's path in
 * mp4tomp3_ExtractImageActivity.selectedVideoPath and opens the screen of
 * mp4tomp3_MainActivity.selectedTab.
 */
public class mp4tomp3_AllVideosActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The screens of selectedTab 1 to 4, in that order.
     */
    private static final Class[] TAB_SCREENS = {mp4tomp3_VideoToMp3Activity.class, mp4tomp3_RemoveSoundActivity.class,
            mp4tomp3_ReplaceSoundActivity.class, mp4tomp3_ExtractImageActivity.class};
    private ArrayList<File> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_all_videos);
        this.videos = MediaItems.find(Environment.getExternalStorageDirectory(), ".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov");
        ArrayList<String> names = new ArrayList<String>();
        for (File video : this.videos) {
            names.add(video.getName());
        }
        ListView listView = findViewById(R.id.video_list);
        // The empty view shows in place of the list when no video was found.
        listView.setEmptyView(findViewById(R.id.no_videos));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mp4tomp3_ExtractImageActivity.selectedVideoPath = this.videos.get(position).getAbsolutePath();
        startActivity(new Intent(this, TAB_SCREENS[mp4tomp3_MainActivity.selectedTab - 1]));
    }
}
