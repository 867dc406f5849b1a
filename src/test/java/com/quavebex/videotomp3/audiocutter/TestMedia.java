package com.quavebex.videotomp3.audiocutter;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers: mounted storage, media made with Debian's ffmpeg, ffprobe reads, waiting. */
public final class TestMedia {

    /** A device with its storage mounted, as the app expects. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A small mp4 with a test picture and a sine tone, made under external storage. */
    public static File makeVideo(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest",
                "-c:v", "mpeg4", "-c:a", "aac", file.getAbsolutePath());
        return file;
    }

    /** A sine tone of the given length, encoded by the file name's extension. */
    public static File makeAudio(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ar", "44100", file.getAbsolutePath());
        return file;
    }

    /** ffprobe's value of one entry, such as "format=duration" or "stream=codec_type". */
    public static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1",
                file.getAbsolutePath()).trim();
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        if (process.waitFor() != 0) {
            throw new AssertionError(Arrays.toString(command) + " failed: " + out);
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    public static List<String> names(File dir) {
        List<String> names = new ArrayList<>();
        String[] list = dir.list();
        if (list != null) {
            names.addAll(Arrays.asList(list));
        }
        return names;
    }
}
