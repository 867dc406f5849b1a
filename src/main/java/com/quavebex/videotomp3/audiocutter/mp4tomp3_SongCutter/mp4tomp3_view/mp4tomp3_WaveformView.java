package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.soundfile.SoundFile;

/**
 * Draws the frame gains of a SoundFile, one line per pixel column, with the selection in another
 * colour and the playback position as a vertical line. Positions are in pixels at the current
 * zoom level, counted from the start of the file; offset is the position at the left edge.
 */
public class mp4tomp3_WaveformView extends View {

    /**
     * Told about touches on the waveform and about each draw.
     */
    public interface WaveformListener {
        void onWaveformLaidOut();

        void onScrollStart(float x);

        void onScroll(float x);

        void onScrollEnd();

        void onFling(float velocity);
    }

    /**
     * Pixels per frame at each zoom level, from zoomed out to zoomed in.
     */
    private static final double[] ZOOM_FACTORS = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};

    public int selectionStart;
    public int selectionEnd;
    public int offset;
    /**
     * Set once a sound file is there to convert positions with.
     */
    public boolean initialized;

    private int zoomLevel = 3;
    private int numFrames;
    private int sampleRate;
    private int samplesPerFrame;
    /**
     * Line heights per frame, 0 to 1.
     */
    private double[] heights;
    private int playbackPos = -1;
    private WaveformListener listener;
    private final GestureDetector gestureDetector;
    private final Paint wavePaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();

    public mp4tomp3_WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.rgb(0x3f, 0x9f, 0xe0));
        playbackPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * The gains are scaled so that the quietest sounding frame and the loudest one span the
     * height; silent frames (gain 0) draw nothing.
     */
    public void setSoundFile(SoundFile soundFile) {
        numFrames = soundFile.getNumFrames();
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int[] gains = soundFile.getFrameGains();
        int min = 255;
        int max = 0;
        for (int i = 0; i < numFrames; i++) {
            if (gains[i] > 0) {
                min = Math.min(min, gains[i]);
                max = Math.max(max, gains[i]);
            }
        }
        heights = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            heights[i] = gains[i] == 0 ? 0 : (gains[i] - min + 1.0) / (max - min + 1);
        }
        initialized = true;
    }

    /**
     * Line widths follow the screen density.
     */
    public void applyDensity(float density) {
        wavePaint.setStrokeWidth(density);
        selectedPaint.setStrokeWidth(density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Rescales the selection to the new level and keeps the time at the centre of the view where
     * it was.
     */
    public void setZoomLevel(int level) {
        double ratio = ZOOM_FACTORS[level] / ZOOM_FACTORS[zoomLevel];
        zoomLevel = level;
        selectionStart = (int) (selectionStart * ratio);
        selectionEnd = (int) (selectionEnd * ratio);
        int half = getMeasuredWidth() / 2;
        offset = Math.max(0, (int) ((offset + half) * ratio) - half);
        invalidate();
    }

    public void zoomIn() {
        if (zoomLevel < ZOOM_FACTORS.length - 1) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (zoomLevel > 0) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    /**
     * The position of the end of the file.
     */
    public int maxPos() {
        return (int) (numFrames * ZOOM_FACTORS[zoomLevel]);
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * -1 hides the playback line.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public double pixelsToSeconds(int pixels) {
        return pixels * (double) samplesPerFrame / (sampleRate * ZOOM_FACTORS[zoomLevel]);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * sampleRate * ZOOM_FACTORS[zoomLevel] / samplesPerFrame + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onScrollEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights != null) {
            int width = getMeasuredWidth();
            int centre = getMeasuredHeight() / 2;
            int max = maxPos();
            for (int x = Math.max(0, -offset); x < width && offset + x < max; x++) {
                int pos = offset + x;
                float h = (float) (heights[(int) (pos / ZOOM_FACTORS[zoomLevel])] * centre);
                Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : wavePaint;
                canvas.drawLine(x, centre - h, x, centre + h, paint);
            }
            if (playbackPos >= offset && playbackPos < offset + width) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, 2 * centre, playbackPaint);
            }
        }
        listener.onWaveformLaidOut();
    }
}
