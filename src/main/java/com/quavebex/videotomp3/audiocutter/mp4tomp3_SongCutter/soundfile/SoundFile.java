package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * An MP3 file read as a list of MPEG audio frames (Layer III). Nothing is decoded: each frame keeps
 * its offset and size in the file, and a gain taken from the global_gain fields of its side info.
 */
public class SoundFile {

    /**
     * Called while the file is read. Returning false stops the reading.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Bitrates in kbps by bitrate index; row 0 is MPEG1 Layer III, row 1 MPEG2 and 2.5 Layer III.
     * Index 0 (free format) and 15 (bad) are 0.
     */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};

    /**
     * Sample rates in Hz of MPEG1; MPEG2 halves them and MPEG2.5 quarters them.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private File inputFile;
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    private int[] frameOffsets = new int[1024];
    private int[] frameLens = new int[1024];
    private int[] frameGains = new int[1024];
    private long totalBytes;

    private SoundFile() {
    }

    /**
     * Reads the frames of an MP3 file. Returns null when the name does not end in ".mp3" or no
     * valid frame is found. A stop asked by the listener returns the frames read so far.
     */
    public static SoundFile create(String path, ProgressListener progressListener)
            throws IOException {
        File file = new File(path);
        if (!file.getName().toLowerCase().endsWith(".mp3")) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.inputFile = file;
        if (!soundFile.readFile(progressListener)) {
            return soundFile;
        }
        return soundFile.numFrames > 0 ? soundFile : null;
    }

    public String getFiletype() {
        return "MP3";
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * One gain per frame, 0 for a silent frame and up to 255 (the largest global_gain).
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getAvgBitrateKbps() {
        if (numFrames == 0) {
            return 0;
        }
        // bytes * 8 bits over the duration numFrames * samplesPerFrame / sampleRate seconds
        return (int) Math.round(totalBytes * 8.0 * sampleRate / ((double) numFrames * samplesPerFrame * 1000));
    }

    /**
     * Copies numFrames frames from startFrame on into outputFile, which is then an MP3 file of its
     * own.
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        RandomAccessFile in = new RandomAccessFile(inputFile, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[4096];
            for (int i = startFrame; i < startFrame + numFrames && i < this.numFrames; i++) {
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, frameLens[i]);
                out.write(buffer, 0, frameLens[i]);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Walks the file frame by frame: an ID3v2 tag at the start is skipped, and bytes that do not
     * start a valid frame are skipped one at a time until one does. A Xing, Info or VBRI frame
     * holds no audio and is not counted. Reading ends at the last whole frame. Returns false when
     * the listener stops it.
     */
    private boolean readFile(ProgressListener progressListener) throws IOException {
        long fileSize = inputFile.length();
        InputStream in = new BufferedInputStream(new FileInputStream(inputFile));
        try {
            byte[] frame = new byte[4096];
            int pos = 0;
            // An ID3v2 header is "ID3", version (2), flags, and a size of 4 x 7 bits that leaves
            // out the 10-byte header and the footer (flag 0x10).
            int have = readFully(in, frame, 0, 10);
            while (have == 10 && frame[0] == 'I' && frame[1] == 'D' && frame[2] == '3') {
                int size = ((frame[6] & 0x7f) << 21) | ((frame[7] & 0x7f) << 14) | ((frame[8] & 0x7f) << 7) | (frame[9] & 0x7f);
                size += (frame[5] & 0x10) != 0 ? 10 : 0;
                pos += 10 + size;
                // skip can stop short at the end of the stream's buffer, so it is repeated
                long skipped;
                for (long left = size; left > 0 && (skipped = in.skip(left)) > 0; ) {
                    left -= skipped;
                }
                have = readFully(in, frame, 0, 10);
            }
            while (have >= 4) {
                int length = frameLength(frame);
                if (length == 0) {
                    // not a frame header: move on by one byte
                    System.arraycopy(frame, 1, frame, 0, have - 1);
                    have = have - 1 + readFully(in, frame, have - 1, 1);
                    pos++;
                    continue;
                }
                if (readFully(in, frame, have, length - have) < length - have) {
                    break;
                }
                if (!isInfoFrame(frame)) {
                    addFrame(pos, length, frameGain(frame));
                    if (!progressListener.reportProgress((double) (pos + length) / fileSize)) {
                        return false;
                    }
                }
                pos += length;
                have = readFully(in, frame, 0, 4);
            }
        } finally {
            in.close();
        }
        return true;
    }

    private static int readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
        int done = 0;
        while (done < count) {
            int n = in.read(buffer, offset + done, count - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    private void addFrame(int offset, int length, int gain) {
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameLens = Arrays.copyOf(frameLens, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameLens[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
        totalBytes += length;
    }

    /**
     * Returns the length in bytes of the Layer III frame whose 4-byte header starts the buffer, or
     * 0 when it is not a valid header. The first valid frame sets the sample rate and samples per
     * frame.
     */
    private int frameLength(byte[] h) {
        // 11 sync bits, then version (0 MPEG2.5, 1 reserved, 2 MPEG2, 3 MPEG1) and layer (1 = III)
        int version = (h[1] >> 3) & 3;
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0 || version == 1 || ((h[1] >> 1) & 3) != 1) {
            return 0;
        }
        int bitrate = BITRATES[version == 3 ? 0 : 1][(h[2] >> 4) & 15];
        int rateIndex = (h[2] >> 2) & 3;
        if (bitrate == 0 || rateIndex == 3) {
            return 0;
        }
        int rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        if (numFrames == 0) {
            sampleRate = rate;
            samplesPerFrame = version == 3 ? 1152 : 576;
        }
        // 144 (MPEG1) or 72 bytes per kbps per kHz, plus one padding byte when the bit is set
        return (version == 3 ? 144 : 72) * bitrate * 1000 / rate + ((h[2] >> 1) & 1);
    }

    /**
     * The side info starts after the header and the 2-byte CRC, if the protection bit (0 = CRC)
     * asks for it.
     */
    private static int sideInfoStart(byte[] h) {
        return (h[1] & 1) == 0 ? 6 : 4;
    }

    /**
     * A Xing or Info tag sits right after the side info, VBRI at byte 36.
     */
    private static boolean isInfoFrame(byte[] f) {
        boolean mpeg1 = ((f[1] >> 3) & 3) == 3;
        boolean mono = ((f[3] >> 6) & 3) == 3;
        int at = 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        String tag = new String(f, at, 4);
        return tag.equals("Xing") || tag.equals("Info") || new String(f, 36, 4).equals("VBRI");
    }

    /**
     * The largest global_gain of the frame's granules and channels. A granule that codes no bits
     * (part2_3_length 0) is silent and counts 0.
     */
    private static int frameGain(byte[] f) {
        boolean mpeg1 = ((f[1] >> 3) & 3) == 3;
        int channels = ((f[3] >> 6) & 3) == 3 ? 1 : 2;
        int granules = mpeg1 ? 2 : 1;
        // main_data_begin, private bits and scfsi come before the first granule; each granule
        // and channel takes 59 bits in MPEG1 and 63 in MPEG2
        int bit = mpeg1 ? 9 + (channels == 1 ? 5 : 3) + 4 * channels : 8 + channels;
        int blockBits = mpeg1 ? 59 : 63;
        int start = sideInfoStart(f) * 8;
        int gain = 0;
        for (int i = 0; i < granules * channels; i++) {
            int block = start + bit + i * blockBits;
            if (readBits(f, block, 12) != 0) {
                gain = Math.max(gain, readBits(f, block + 21, 8));
            }
        }
        return gain;
    }

    private static int readBits(byte[] data, int bitOffset, int count) {
        int value = 0;
        for (int i = bitOffset; i < bitOffset + count; i++) {
            value = (value << 1) | ((data[i >> 3] >> (7 - (i & 7))) & 1);
        }
        return value;
    }
}
