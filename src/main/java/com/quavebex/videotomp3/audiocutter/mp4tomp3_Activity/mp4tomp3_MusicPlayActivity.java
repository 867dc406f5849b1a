/*
 * Plays a list of audio files one at a time with a single MediaPlayer. onCreate reads the list and
 * the start index from the intent and calls play, which swaps in a fresh player for the current
 * item. The buttons either step the index with wrap-around and replay, or toggle pause while
 * keeping the icon in step; onDestroy frees the player.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.util.ArrayList;

/**
 * Plays the MediaItem at "audioposition" of the "audiolist" extra (label is the file name,
 * filePath the path). Previous and next move within the list, wrapping round at its ends.
 */
public class mp4tomp3_MusicPlayActivity extends AppCompatActivity implements View.OnClickListener {
    private ArrayList<MediaItem> audioList;
    private int position;
    /**
     * Replaced on each track change and released in onDestroy; play assigns it during onCreate, so
     * it is set before any click.
     */
    private MediaPlayer player;
    private TextView nameText;
    private ImageButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4tomp3_music_play);
        this.audioList = (ArrayList<MediaItem>) getIntent().getSerializableExtra("audiolist");
        this.position = getIntent().getIntExtra("audioposition", 0);
        this.nameText = findViewById(R.id.audio_name);
        this.playPauseButton = findViewById(R.id.button_play_pause);
        this.playPauseButton.setOnClickListener(this);
        findViewById(R.id.button_previous).setOnClickListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);
        play();
    }

    /**
     * Releases the current player and starts a new one on the item at position.
     */
    private void play() {
        if (this.player != null) {
            // The old player is released first, so the previous track stops and its resources are
            // freed before the next one starts.
            this.player.release();
        }
        MediaItem item = this.audioList.get(this.position);
        this.nameText.setText(item.label);
        this.player = new MediaPlayer();
        try {
            this.player.setDataSource(item.filePath);
            // prepare blocks until the file is ready; a missing or unreadable file throws and
            // lands in the catch.
            this.player.prepare();
            this.player.start();
            this.playPauseButton.setImageResource(R.drawable.btn_pause);
        } catch (Exception e) {
            // On failure the icon shows play, and a long toast reports the error.
            this.playPauseButton.setImageResource(R.drawable.btn_play);
            Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        int size = this.audioList.size();
        switch (view.getId()) {
            case R.id.button_previous:
                // Adding size keeps the left side non-negative, since Java's % keeps the
                // dividend's sign: with 5 items, position 0 gives (0+4)%5 = 4, the last item.
                this.position = (this.position + size - 1) % size;
                play();
                break;
            case R.id.button_next:
                // From the last item, index 4 of 5, (4+1)%5 wraps back to 0.
                this.position = (this.position + 1) % size;
                play();
                break;
            case R.id.button_play_pause:
                if (this.player.isPlaying()) {
                    this.player.pause();
                    this.playPauseButton.setImageResource(R.drawable.btn_play);
                } else {
                    this.player.start();
                    this.playPauseButton.setImageResource(R.drawable.btn_pause);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        this.player.release();
        super.onDestroy();
    }
}
