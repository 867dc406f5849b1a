package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * The title and artist of an audio file. The title falls back to the file name without its
 * extension and the artist to "" when the file's tags lack them or cannot be read.
 */
public class SongMetadata {
    public String title;
    public String artist;

    public SongMetadata(Activity activity, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (title == null || title.isEmpty()) {
            title = new File(path).getName();
            if (title.lastIndexOf('.') > 0) {
                title = title.substring(0, title.lastIndexOf('.'));
            }
        }
        if (artist == null) {
            artist = "";
        }
    }
}
