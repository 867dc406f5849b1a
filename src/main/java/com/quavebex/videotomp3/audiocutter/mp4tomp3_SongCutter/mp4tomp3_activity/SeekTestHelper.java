package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Tests whether MediaPlayer lands where it is told to seek.
 */
public class SeekTestHelper {

    /**
     * Plays nothing: it prepares a one-second silent WAV file, seeks to its middle and checks the
     * reported position within 50 ms. The answer is kept in the preferences as "seek_test", so the
     * test runs once.
     */
    static boolean runSeekTest(SharedPreferences prefs) {
        if (prefs.contains("seek_test")) {
            return prefs.getBoolean("seek_test", false);
        }
        boolean ok = false;
        MediaPlayer player = new MediaPlayer();
        File file = null;
        try {
            // a 44-byte header, then 8000 samples of 8-bit mono at 8 kHz; 128 is silence
            ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                    .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
            while (wav.hasRemaining()) {
                wav.put((byte) 128);
            }
            file = File.createTempFile("seektest", ".wav");
            FileOutputStream out = new FileOutputStream(file);
            out.write(wav.array());
            out.close();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.seekTo(500);
            ok = Math.abs(player.getCurrentPosition() - 500) <= 50;
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.release();
        if (file != null) {
            file.delete();
        }
        prefs.edit().putBoolean("seek_test", ok).apply();
        return ok;
    }
}
