/*
 * Serializable record of a media file's paths, label, duration, thumbnail path and size, all
 * stored as strings.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Default;

import java.io.Serializable;

public final class MediaItem
        implements Serializable {
    public String filePath;
    public String label;
    public String path;
    public String duration;
    public String thumbnailPath;
    public String size;
}
