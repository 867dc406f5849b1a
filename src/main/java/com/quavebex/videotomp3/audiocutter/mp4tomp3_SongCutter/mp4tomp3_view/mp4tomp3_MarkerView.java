package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end marker over the waveform. Touches drag it; when it has focus, the left and
 * right arrow keys move it, faster the longer a key is held, and the centre key lets it go.
 */
public class mp4tomp3_MarkerView extends ImageView {

    /**
     * Told about drags and key moves of a marker. Touch positions are raw screen x values, since
     * the marker itself moves under the finger.
     */
    public interface MarkerListener {
        void onMarkerTouchStart(float x);

        void onMarkerDrag(mp4tomp3_MarkerView marker, float x);

        void onMarkerDragEnd(mp4tomp3_MarkerView marker);

        void onMarkerMovedLeft(mp4tomp3_MarkerView marker, int delta);

        void onMarkerMovedRight(mp4tomp3_MarkerView marker, int delta);

        void onUserScrollEnd();

        void onMarkerReleased(mp4tomp3_MarkerView marker);
    }

    private MarkerListener listener;

    public mp4tomp3_MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.onMarkerTouchStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerDragEnd(this);
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key repeats; the step grows with the square root of the repeat count.
        int delta = (int) Math.sqrt(1 + event.getRepeatCount());
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerMovedLeft(this, delta);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerMovedRight(this, delta);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                listener.onMarkerReleased(this);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.onUserScrollEnd();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
