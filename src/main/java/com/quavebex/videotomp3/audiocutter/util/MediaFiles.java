package com.quavebex.videotomp3.audiocutter.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MediaFiles {

    /**
     * The name is resolved under StoragePaths.videoDir, and only a file with exactly that name
     * counts.
     */
    public static boolean videoExists(String name) {
        return new File(StoragePaths.videoDir + File.separator + name).exists();
    }

    public static boolean audioExists(String name) {
        return new File(StoragePaths.audioDir + File.separator + name).exists();
    }

    /**
     * kind selects the kind: 0 is image, 1 is audio, 2 is video. name goes between the prefix and a
     * timestamp that has one-second resolution, so two calls with the same name in the same second
     * return the same name. Any other kind gives "".
     */
    public static String createFileName(String name, int kind) {
        switch (kind) {
            case 0:
                return "IMAGE" + name + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".png";
            case 1:
                return "AUD" + name + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp3";
            case 2:
                return "VID" + name + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
            default:
                return "";
        }
    }

    /**
     * Uses the same kind codes as createFileName, but an unknown code gives null here rather than
     * "".
     */
    public static String getExtension(int kind) {
        switch (kind) {
            case 0:
                return ".png";
            case 1:
                return ".mp3";
            case 2:
                return ".mp4";
            default:
                return null;
        }
    }
}
