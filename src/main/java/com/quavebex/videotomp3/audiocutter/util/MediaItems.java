package com.quavebex.videotomp3.audiocutter.util;

import android.media.MediaMetadataRetriever;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Finds media files and describes them as the adapters read a MediaItem: label is the file name,
 * filePath the full path, duration the duration in milliseconds as text, size the size in bytes as
 * text, and thumbnailPath the path of the thumbnail source (the file itself).
 */
public final class MediaItems {

    /**
     * Walks dir and its folders, in name order, and keeps the files whose names end in one of the
     * given extensions (".mp3", ...), ignoring case. A missing folder gives an empty list.
     */
    public static ArrayList<File> find(File dir, String... extensions) {
        ArrayList<File> found = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files == null) {
            return found;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                found.addAll(find(file, extensions));
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : extensions) {
                if (name.endsWith(extension)) {
                    found.add(file);
                    break;
                }
            }
        }
        return found;
    }

    public static ArrayList<MediaItem> describe(ArrayList<File> files) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        for (File file : files) {
            MediaItem item = new MediaItem();
            item.label = file.getName();
            item.filePath = file.getAbsolutePath();
            item.thumbnailPath = file.getAbsolutePath();
            item.size = String.valueOf(file.length());
            item.duration = "0";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    item.duration = duration;
                }
            } catch (RuntimeException e) {
                // An unreadable file keeps duration 0, which the adapters show as 00:00.
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            items.add(item);
        }
        return items;
    }
}
