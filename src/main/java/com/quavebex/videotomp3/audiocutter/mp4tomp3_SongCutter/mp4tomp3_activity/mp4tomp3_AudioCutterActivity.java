/*
 * Lets the user choose a start and end point on the waveform of one audio file, preview that range
 * with a MediaPlayer, and save it as a new file. Once storage permission is granted,
 * initAudioSource resolves the path, initViews builds the layout, a 100 ms timer keeps the time
 * fields current, and loadSoundFile decodes the file on one thread while another thread prepares
 * the player. Selection, scroll and bounds are waveform pixel positions shared by the touch and
 * key callbacks, the timer and updateDisplay. FileNameDialog writes the chosen frames on a
 * background thread, copies the result to the audio folder and opens the list and player screens.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.util.MediaFiles;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MusicPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FileUtils;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.soundfile.SoundFile;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view.LoadingDialog;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view.mp4tomp3_CircularSeekBar;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view.mp4tomp3_MarkerView;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_view.mp4tomp3_WaveformView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so the marker and waveform views report touches, drags, key
 * moves and layout passes back to this activity. Most handlers change the shared position fields
 * and then call updateDisplay, which pushes them back into the views.
 */
public class mp4tomp3_AudioCutterActivity extends AppCompatActivity implements mp4tomp3_MarkerView.MarkerListener, mp4tomp3_WaveformView.WaveformListener {
    String fileTitle;
    private Toolbar toolbar;
    private String errorMessage;
    SharedPreferences defaultPrefs;
    private ImageView resetIcon;

    /**
     * Reused by onRequestPermissionsResult to build the dialog that explains why storage access is
     * needed.
     */
    public  AlertDialog.Builder dialogBuilder;
    /**
     * Holds labels only for permissions that are missing and for which no rationale should be
     * shown. pendingPermissions holds every missing permission and is sent again when the user
     * agrees to retry.
     */
    public ArrayList<String> permissionMessages;
    public ArrayList<String> pendingPermissions;
    public boolean permissionPending = false;
    /**
     * Request code given to startActivityForResult when the app settings screen is opened from the
     * permission dialog.
     */
    int permissionRequestCode = 101;

    private ImageButton ffwdButton;
    Drawable leftMarkerDrawable;
    Drawable rightMarkerDrawable;

    private TextView saveButton;

    private LinearLayout resetLayout;
    mp4tomp3_WaveformView waveformView;
    /**
     * Pixels per dp from the display metrics. It scales the marker offsets and margins and is
     * passed to the waveform view.
     */
    private float screenDensity;
    /**
     * Measured width of the waveform view in pixels, refreshed on each layout callback. Half of it
     * is subtracted from a position to put that position in the middle of the view.
     */
    private int viewWidth;
    private TextView infoText;
    /**
     * Kept in a field so initViews can put the file details back after the layout is rebuilt on a
     * configuration change.
     */
    private String infoMessage = "";

    private TextView startText;
    private TextView endText;
    private TextView durationText;
    private ImageButton zoomOutButton;
    private ImageButton zoomInButton;

    private ImageButton playButton;
    private ImageButton rewButton;
    private Dialog progressDialog;
    LinearLayout editorLayout;
    /**
     * Selection bounds in waveform pixel units at the current zoom. They become milliseconds or
     * seconds only through the waveform view's conversion methods.
     */
    int startPos;
    int endPos;
    /**
     * Largest pixel position of the loaded waveform, and the upper bound used by clampPosition. It
     * stays 0 until a decoded file is bound to the view.
     */
    int maxPos;
    /**
     * Pixel position shown at the left edge of the waveform view. updateDisplay moves it a step at
     * a time toward targetOffset, which gives the smooth scrolling.
     */
    int scrollOffset;
    int targetOffset;
    /**
     * Pixel shifts derived from fixed dp values in initViews so each marker graphic lines up with
     * the position it marks.
     */
    private int endMarkerOffset;
    private int startMarkerOffset;
    /**
     * Time in milliseconds of the last progress update sent to the loading dialog, used to send at
     * most one update per 100 ms.
     */
    private long lastProgressTime;
    /**
     * True while a finger is down on the waveform or a marker. It stops updateDisplay from easing
     * the scroll and stops setTargetOffset from changing the target.
     */
    private boolean touchDragging;
    private float touchStartX;
    private long touchStartTime;
    /**
     * Scroll offset and marker positions captured when a touch begins, so each drag step is
     * computed from these and the total finger movement rather than accumulated.
     */
    private int dragScrollStart;
    private int dragStartMarkerPos;
    private int dragEndStart;
    /**
     * Remaining fling speed. updateDisplay scrolls by one thirtieth of it per call and lowers its
     * size by 80 each time until it reaches 0.
     */
    private int flingVelocity;
    private int topMarginPx;
    private int bottomMarginPx;
    /**
     * Current preview range in player milliseconds, set by startPlayback and checked by seek, skip
     * and tap handling.
     */
    private int playStartPos;
    private int playEndPos;
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    private MediaPlayer mediaPlayer;
    private boolean playing;
    /**
     * Result of the seek test, written by the thread that prepares the player.
     */
    private boolean seekTableReady;
    /**
     * Set while a marker is being moved by key steps. onWaveformLaidOut then redraws only for
     * playback or a fling, and onUserScrollEnd or onMarkerReleased clears it.
     */
    private boolean userScrolling;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    private AlertDialog alertDialog;
    /**
     * Decoding thread, joined in onDestroy before the player is released.
     */
    private Thread loadThread;
    /**
     * True while decoding should continue. The progress listener returns this value, and onDestroy
     * clears it before waiting on the threads.
     */
    private boolean loading;
    private Thread seekTestThread;
    /**
     * When set and loading has been cleared, the decoding thread finishes the activity instead of
     * binding the waveform.
     */
    private boolean finishRequested;
    private Thread cutThread;
    LinearLayout bottomButtonLayout;
    /**
     * Created on the main thread in initAudioSource, so runnables that background threads post
     * here run on the UI thread.
     */
    private Handler handler;
    private boolean helpShown;
    private LoadingDialog savingDialog;
    /**
     * Runs on the handler every 100 ms to mirror the selection into the start, end and duration
     * fields.
     */
    private Runnable updateTimerTask = new Runnable() {
        @Override
        public final void run() {
            // A field is rewritten only when its value changed and the user is not editing it, so
            // typing into a focused field is never overwritten.
            if (startPos != lastStartDisplayed && !startText.hasFocus()) {
                startText.setText(formatTime(startPos));
                lastStartDisplayed = startPos;
            }
            if (endPos != lastEndDisplayed && !endText.hasFocus()) {
                endText.setText(formatTime(endPos));
                lastEndDisplayed = endPos;
            }
            // Duration is taken from the two rounded display strings rather than from raw pixels,
            // so it agrees with the numbers shown in the start and end fields.
            if (!formatTime(startPos).contentEquals("") || !formatTime(endPos).contentEquals("")) {
                float end = Float.parseFloat(formatTime(endPos));
                float start = Float.parseFloat(formatTime(startPos));
                String time = "" + (end - start);
                // Float subtraction can leave long tails, such as 9.249999 for 12.50 - 3.25.
                // Strings longer than 5 characters are rounded to hundredths, giving "9.25".
                if (time.length() > 5) {
                    durationText.setText(formatSeconds(end - start));
                } else {
                    durationText.setText(time);
                }
            }
            // It reposts itself, so the refresh keeps running until onDestroy removes it.
            handler.postDelayed(updateTimerTask, 100);
        }
    };
    /**
     * Artist and title come from SongMetadata and form the window title and the loading dialog
     * text.
     */
    private String artistName;
    private String songTitle;
    private SoundFile soundFile;
    private File audioFile;
    private String fileExtension;
    /**
     * Last values written to the start and end fields; -1 forces the timer to rewrite both after
     * the layout is rebuilt or a file is loaded.
     */
    private int lastStartDisplayed;
    private int lastEndDisplayed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogBuilder = new AlertDialog.Builder(this);
        permissionMessages = new ArrayList<String>();
        pendingPermissions = new ArrayList<String>();
        permissionPending = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are checked so pendingPermissions ends up with every missing one,
            // whatever the return value.
            if (!collectMissingPermission(pendingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionMessages.add("Read Files.");
            }
            if (!collectMissingPermission(pendingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionMessages.add("Write Files.");
            }
            // Both branches send the same request with code 124, so any missing permission leads
            // to a request whether or not a rationale is due.
            if (pendingPermissions.size() > 0) {
                if (permissionMessages.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 124);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 124);
                }
            } else {
                initAudioSource();
            }
        } else {
            initAudioSource();
        }
    }

    @Override
    public void onResume() {
        // With a pending flag set, a missing write permission closes the screen, and granted write
        // and read permissions build the editor.
        if (this.permissionPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.finish();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initAudioSource();
            }
        }
        super.onResume();
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and Android says no rationale should be shown; in every other case it returns true.
     */
    private boolean collectMissingPermission(List<String> missingPermissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
                if (!shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 124 is the storage request made in onCreate and in the retry dialog; any other code
        // goes to the base class.
        if (requestCode == 124) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Both permissions start as granted, so one that was not part of this request, because
            // it was already held, does not count as a denial.
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            int counter = 0;
            for (String s : permissions) {
                // Results are paired with permission names by index, overwriting the defaults
                // above.
                perms.put(permissions[counter], grantResults[counter]);
                counter = counter + 1;
            }
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission is Granted.", Toast.LENGTH_SHORT).show();
                initAudioSource();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("Storage permission is require to video to mp3.Settings screen.\n\nSelect Permissions -> Enable permission");
                dialog.setCancelable(false);
                dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Opens this app's details page in system settings, built from a
                        // "package:" URI of the running package.
                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(myAppSettings, permissionRequestCode);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else {
                // A plain denial: Yes asks for all pending permissions again and No closes the
                // activity.
                dialogBuilder.setMessage("Storage Permission Is Require To Make Videos From Photos.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 124);
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog alert = dialogBuilder.create();
                alert.setTitle("Permission Required");
                alert.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Sets up the editor once permission is available: resets the player and thread state, finds
     * the file path from the intent, builds the views, starts the display timer and begins
     * decoding.
     */
    private void initAudioSource() {
        userPrefs = getSharedPreferences("userPref", MODE_PRIVATE);
        prefsEditor = userPrefs.edit();

        this.leftMarkerDrawable = getResources().getDrawable(R.drawable.marker_left);
        this.rightMarkerDrawable = getResources().getDrawable(R.drawable.marker_right);
        this.mediaPlayer = null;
        this.playing = false;
        this.alertDialog = null;
        this.loadThread = null;
        this.seekTestThread = null;
        this.cutThread = null;
        Intent intent = getIntent();
        if (intent.getData() != null) {
            try {
                this.filePath = getPathFromUri(intent.getData());
            } catch (Exception e) {
                if (intent.getData() != null) {
                    this.filePath = intent.getData().toString().replace("file://", "");
                } else {
                    Toast.makeText(getApplicationContext(), "Audio File Not Found...", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                // Without data the path must come from the "audiofilepath" extra; a missing extras
                // bundle throws and is reported by a toast.
                this.filePath = getIntent().getExtras().getString("audiofilepath");
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(getApplicationContext(), "Audio File Not Found...", Toast.LENGTH_LONG).show();
            }
        }

        if (this.filePath != null) {
            // Text after the last slash becomes the toolbar title, so "/x/song.mp3" gives
            // "song.mp3"; a path without a slash is used whole.
            fileTitle = this.filePath.substring(this.filePath.lastIndexOf("/") + 1);
            this.soundFile = null;
            this.userScrolling = false;
            // The handler must exist before initViews and the timer, since the click handlers and
            // updateDisplay post to it.
            this.handler = new Handler();
            initViews();
            this.handler.postDelayed(this.updateTimerTask, 100);
            // The value "record" builds the editor without decoding any file.
            if (!this.filePath.equals("record")) {
                loadSoundFile();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Audio File Not Found...", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Blocks until the thread ends, with no timeout. A null or finished thread returns at once,
     * and an interruption ends the wait quietly.
     */
    private static void joinThread(Thread toWait) {
        if (toWait != null && toWait.isAlive()) {
            try {
                toWait.join();
            } catch (InterruptedException e) {
            }
        }
    }


    @Override
    public void onDestroy() {
        // Clearing loading first makes the progress listener return false, and only then does the
        // activity wait for the threads, before the dialog and player are released.
        this.loading = false;
        joinThread(this.loadThread);
        joinThread(this.seekTestThread);
        joinThread(this.cutThread);
        this.loadThread = null;
        this.seekTestThread = null;
        this.cutThread = null;
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        // The player is stopped only when it is playing, then released in every case, so a paused
        // player is released without a stop.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        // The display timer reposts itself, so it is removed here.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.updateTimerTask);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The zoom level is read before initViews replaces the layout with a new waveform view,
        // and restored in the delayed runnable.
        final int saveZoomLevel = this.waveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        initViews();
        // After 500 ms the start marker gets focus and the view is centred on it, then zoom and
        // density are applied to the new waveform view and the display is redrawn.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                startMarker.requestFocus();
                onMarkerReleased(startMarker);
                waveformView.setZoomLevel(saveZoomLevel);
                waveformView.applyDensity(screenDensity);
                updateDisplay();
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Space plays from the start marker.
            case KeyEvent.KEYCODE_SPACE:
                startPlayback(startPos);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onWaveformLaidOut() {
        this.viewWidth = this.waveformView.getMeasuredWidth();
        // Key-driven marker moves set userScrolling, so the easing redraw is skipped until the
        // move ends.
        if (this.targetOffset == this.scrollOffset || this.userScrolling) {
            if (this.playing) {
                updateDisplay();
            } else if (this.flingVelocity != 0) {
                updateDisplay();
            }
        } else {
            updateDisplay();
        }
    }

    @Override
    public final void onScrollStart(float x) {
        this.touchDragging = true;
        this.touchStartX = x;
        this.dragScrollStart = this.scrollOffset;
        this.flingVelocity = 0;
        // Nanoseconds divided by 1,000,000 give milliseconds, the unit compared with the 300 ms
        // tap limit.
        this.touchStartTime = System.nanoTime() / 1000000;
    }

    @Override
    public final void onScroll(float x) {
        // Moving the finger left scrolls forward: a start offset of 200 and a finger moving from x
        // 500 to 420 gives 280, clamped to the range 0 to maxPos.
        this.scrollOffset = clampPosition((int) (this.dragScrollStart + (this.touchStartX - x)));
        updateDisplay();
    }

    @Override
    public final void onScrollEnd() {
        this.touchDragging = false;
        this.targetOffset = this.scrollOffset;
        // A touch shorter than 300 ms counts as a tap, and a tap works on the pixel under the
        // finger.
        if (System.nanoTime() / 1000000 - this.touchStartTime < 300) {
            if (this.playing) {
                // The tapped pixel is the scroll offset plus the x of the touch, for example 300 +
                // 120 = 420, converted to milliseconds.
                int seekMsec = this.waveformView.pixelsToMillisecs((int) (this.scrollOffset + this.touchStartX));
                // While playing, a tap inside the preview range seeks there and a tap outside it
                // stops playback.
                if (seekMsec < this.playStartPos || seekMsec >= this.playEndPos) {
                    stopPlayback();
                    return;
                } else {
                    this.mediaPlayer.seekTo(seekMsec);
                    return;
                }
            }
            // When not playing, a tap starts a preview from the tapped pixel, and startPlayback
            // picks where it ends.
            startPlayback((int) (this.scrollOffset + this.touchStartX));
        }
    }

    @Override
    public final void onFling(float velocity) {
        this.touchDragging = false;
        this.targetOffset = this.scrollOffset;
        // The velocity is negated so that a leftward swipe scrolls forward, in the same direction
        // as onScroll; updateDisplay then decays it.
        this.flingVelocity = (int) (-velocity);
        updateDisplay();
    }

    @Override
    public final void onMarkerTouchStart(float x) {
        this.touchDragging = true;
        this.touchStartX = x;
        this.dragStartMarkerPos = this.startPos;
        this.dragEndStart = this.endPos;
    }

    @Override
    public final void onMarkerDrag(mp4tomp3_MarkerView marker, float x) {
        float delta = x - this.touchStartX;
        // Dragging the start marker shifts the whole selection: start 100 and end 400 with a delta
        // of 50 become 150 and 450. Each end is clamped on its own, so near maxPos the selection
        // gets shorter.
        if (marker == this.startMarker) {
            this.startPos = clampPosition((int) (this.dragStartMarkerPos + delta));
            this.endPos = clampPosition((int) (this.dragEndStart + delta));
        } else {
            this.endPos = clampPosition((int) (this.dragEndStart + delta));
            // Dragging the end marker moves only the end, and it cannot be dragged below the
            // start.
            if (this.endPos < this.startPos) {
                this.endPos = this.startPos;
            }
        }
        updateDisplay();
    }

    @Override
    public final void onMarkerDragEnd(mp4tomp3_MarkerView marker) {
        this.touchDragging = false;
        if (marker == this.startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public final void onMarkerMovedLeft(mp4tomp3_MarkerView marker, int delta) {
        this.userScrolling = true;
        if (marker == this.startMarker) {
            // The end moves by the distance the start really moved after clamping: start 10 moved
            // left by 30 stops at 0, so the end moves only 10.
            int oldStart = this.startPos;
            this.startPos = clampPosition(this.startPos - delta);
            this.endPos = clampPosition(this.endPos - (oldStart - this.startPos));
            scrollToStartMarker();
        }
        if (marker == this.endMarker) {
            // When both markers sit at the same position, moving the end marker left carries the
            // start with it.
            if (this.endPos == this.startPos) {
                this.startPos = clampPosition(this.startPos - delta);
                this.endPos = this.startPos;
            } else {
                this.endPos = clampPosition(this.endPos - delta);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void onMarkerMovedRight(mp4tomp3_MarkerView marker, int delta) {
        this.userScrolling = true;
        if (marker == this.startMarker) {
            int oldStart = this.startPos;
            // Moving the start right caps it at maxPos, then shifts the end by the same actual
            // distance, also capped, so the selection keeps its length until it reaches the end of
            // the file.
            this.startPos += delta;
            if (this.startPos > this.maxPos) {
                this.startPos = this.maxPos;
            }
            this.endPos += this.startPos - oldStart;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
            scrollToStartMarker();
        }
        if (marker == this.endMarker) {
            this.endPos += delta;
            if (this.endPos > this.maxPos) {
                this.endPos = this.maxPos;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void onUserScrollEnd() {
        this.userScrolling = false;
        updateDisplay();
    }

    @Override
    public final void onMarkerReleased(mp4tomp3_MarkerView marker) {
        this.userScrolling = false;
        if (marker == this.startMarker) {
            setTargetOffset(this.startPos - (this.viewWidth / 2));
        } else {
            setTargetOffset(this.endPos - (this.viewWidth / 2));
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                mp4tomp3_AudioCutterActivity.this.updateDisplay();
            }
        }, 100);
    }

    private mp4tomp3_MarkerView startMarker;
    private mp4tomp3_MarkerView endMarker;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public final void onAudioFocusChange(int audioFocusMode) {
            mp4tomp3_AudioCutterActivity.this.getSystemService(Context.AUDIO_SERVICE);
        }
    };

    /**
     * Builds and wires the editor layout. It runs on first setup and again after each
     * configuration change, so it resets maxPos and the shown-value markers and binds an already
     * decoded file to the new waveform view.
     */
    private void initViews() {
        setContentView(R.layout.mp4tomp3_activity_audio_cutter);
        this.editorLayout = findViewById(R.id.editor);

        bottomButtonLayout = findViewById(R.id.BottomButtonLayout);

        this.waveformView = findViewById(R.id.waveform);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenDensity = metrics.density;
        // Offsets and margins are dp values turned into pixels: a density of 2.0 gives 92 and 96
        // px marker offsets and 20 px margins.
        this.startMarkerOffset = (int) (46.0f * this.screenDensity);
        this.endMarkerOffset = (int) (48.0f * this.screenDensity);
        this.topMarginPx = (int) (this.screenDensity * 10.0f);
        this.bottomMarginPx = (int) (this.screenDensity * 10.0f);

        startText = findViewById(R.id.starttext);
        // One watcher serves both time fields and acts only on the field that has focus.
        startText.addTextChangedListener(this.timeTextWatcher);

        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(this.timeTextWatcher);

        durationText = findViewById(R.id.lenghtofcuttedsong);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this.playListener);

        rewButton = findViewById(R.id.rew);
        rewButton.setOnClickListener(this.rewListener);

        ffwdButton = findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(this.ffwdListener);

        zoomInButton = findViewById(R.id.ZoomIn);
        zoomOutButton = findViewById(R.id.ZoomOut);

        // After zooming, the waveform view owns the rescaled positions, so start, end, bound and
        // offset are copied back and the target is set to the new offset so the view does not ease
        // away.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveformView.zoomIn();
                startPos = waveformView.getStart();
                endPos = waveformView.getEnd();
                maxPos = waveformView.maxPos();
                scrollOffset = waveformView.getOffset();
                targetOffset = scrollOffset;
                updateDisplay();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waveformView.zoomOut();
                startPos = waveformView.getStart();
                endPos = waveformView.getEnd();
                maxPos = waveformView.maxPos();
                scrollOffset = waveformView.getOffset();
                targetOffset = scrollOffset;
                updateDisplay();
            }
        });

        // These two buttons act only during playback; see markStartListener and markEndListener.
        findViewById(R.id.mark_start).setOnClickListener(this.markStartListener);
        findViewById(R.id.mark_end).setOnClickListener(this.markEndListener);


        updatePlayButton();
        this.waveformView = findViewById(R.id.waveform);
        this.waveformView.setListener(this);

        this.infoText = findViewById(R.id.info);
        this.infoText.setText(this.infoMessage);
        this.saveButton = findViewById(R.id.save);

        this.resetLayout = findViewById(R.id.reset);
        // A running preview is stopped before the file name dialog opens.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    stopPlayback();
                }
                new FileNameDialog(mp4tomp3_AudioCutterActivity.this).show();
            }
        });
        // The reset layout and the reset icon do the same thing: markers go back to 0 and 35
        // seconds and the view eases back to the start of the file.
        this.resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMarkers();
                targetOffset = 0;
                updateDisplay();
            }
        });

        // Zero until a decoded file is bound, so clampPosition pins positions to 0 before loading
        // finishes.
        maxPos = 0;
        lastStartDisplayed = -1;
        lastEndDisplayed = -1;
        if (this.soundFile != null) {
            this.waveformView.setSoundFile(this.soundFile);
            this.waveformView.applyDensity(this.screenDensity);
            maxPos = this.waveformView.maxPos();
        }

        // Markers are made focusable, which is needed for the requestFocus calls made by the skip
        // buttons and after a configuration change.
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1.0f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1.0f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_backdefault);

        toolbar.setTitle(fileTitle);
        toolbar.setNavigationIcon(R.drawable.ic_backdefault);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resetIcon = findViewById(R.id.reseticon);
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMarkers();
                targetOffset = 0;
                updateDisplay();
            }
        });
    }

    /**
     * Starts loading: sets the title from the file's metadata, shows a progress dialog, then
     * starts two threads, one that runs the seek test and prepares the player, and one that
     * decodes the file and binds it to the waveform.
     */
    private void loadSoundFile() {
        this.audioFile = new File(this.filePath);
        this.fileExtension = getExtension(this.filePath);

        SongMetadata song = new SongMetadata(this, filePath);
        this.songTitle = song.title;
        this.artistName = song.artist;

        // The subtitle is the song title, followed by " - " and the artist only when an artist is
        // known, as in "Song - Artist".
        String subTitle = this.songTitle;
        if (this.artistName != null && this.artistName.length() > 0) {
            subTitle = subTitle + " - " + this.artistName;
        }
        setTitle(subTitle);
        this.lastProgressTime = System.nanoTime() / 1000000;
        this.loading = true;
        this.finishRequested = false;
        // The dialog cannot be cancelled, so it stays up until the decoding thread dismisses it.
        this.progressDialog = new Dialog(this, R.style.NewDialog);
        progressDialog.setContentView(R.layout.mp4tomp3_progress_dialog);
        progressDialog.setCancelable(false);
        mp4tomp3_CircularSeekBar seekBar = this.progressDialog.findViewById(R.id.seekbarDialog);
        TextView songTextView = this.progressDialog.findViewById(R.id.SongNameDialog);
        songTextView.setText(subTitle);

        SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            @Override
            public final boolean reportProgress(double fractionComplete) {
                long now = System.nanoTime() / 1000000;
                // Updates reach the UI thread at most once per 100 ms: a fraction of 0.4 on a seek
                // bar with a maximum of 100 shows 40.
                if (now - lastProgressTime > 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            double max = seekBar.getMax();
                            seekBar.setProgress((int) (max * fractionComplete));
                        }
                    });
                    lastProgressTime = now;
                }
                // Returning loading lets onDestroy signal the decoder, by clearing the flag, that
                // loading should stop.
                return loading;
            }
        };
        this.progressDialog.show();
        this.seekTableReady = false;

        // The player is assigned to mediaPlayer only after prepare succeeds; until then
        // mediaPlayer stays null and startPlayback does nothing.
        new Thread() {
            @Override
            public final void run() {
                // The seek test reads the activity's private preferences, and its result is stored
                // in seekTableReady.
                seekTableReady = SeekTestHelper.runSeekTest(getPreferences(MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    mediaPlayer = player;
                } catch (IOException e) {
                    // A player that cannot be opened or prepared leads to the failure dialog, and
                    // its OK button closes the activity.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            showResultDialog(e, getResources().getText(R.string.read_error));
                        }
                    });
                    return;
                }
            }
        }.start();
        // Kept in loadThread so onDestroy can wait for decoding to end.
        this.loadThread = new Thread() {
            @Override
            public final void run() {
                try {
                    soundFile = SoundFile.create(audioFile.getAbsolutePath(), listener);
                    // A null result is treated as an unsupported file, and the message is chosen
                    // from the name: "song" without a dot gives the no-extension text, and
                    // "a.b.wma" gives the bad-extension text followed by "wma".
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        String[] components = audioFile.getName().toLowerCase().split("\\.");
                        String message = components.length < 2 ? getResources().getString(R.string.no_extension_error) : getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                showResultDialog(new Exception(), message);
                            }
                        });
                        return;
                    }
                    progressDialog.dismiss();
                    // Binding is skipped when loading was cleared while decoding ran.
                    if (loading) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                waveformView.setSoundFile(soundFile);
                                waveformView.applyDensity(screenDensity);
                                maxPos = waveformView.maxPos();
                                lastStartDisplayed = -1;
                                lastEndDisplayed = -1;
                                touchDragging = false;
                                scrollOffset = 0;
                                targetOffset = 0;
                                flingVelocity = 0;
                                // New markers cover 0 to 35 seconds, and the end is cut to maxPos
                                // for shorter files.
                                resetMarkers();
                                if (endPos > maxPos) {
                                    endPos = maxPos;
                                }
                                // The info line reads file type, sample rate in Hz, average
                                // bitrate in kbps and total length, for example "MP3, 44100 Hz,
                                // 128 kbps, 215.40" followed by the seconds label.
                                infoMessage = soundFile.getFiletype() + ", " + soundFile.getSampleRate() + " Hz, "
                                        + soundFile.getAvgBitrateKbps() + " kbps, " + formatTime(maxPos) + " "
                                        + getResources().getString(R.string.time_seconds);
                                infoText.setText(infoMessage);
                                updateDisplay();
                                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mp4tomp3_AudioCutterActivity.this);
                                // The "helpPref" flag is set to true the first time a file loads,
                                // so later loads find it already set.
                                helpShown = defaultPrefs.getBoolean("helpPref", false);
                                if (!helpShown) {
                                    SharedPreferences.Editor edit = defaultPrefs.edit();
                                    edit.putBoolean("helpPref", true);
                                    edit.commit();
                                }
                            }
                        });
                    } else if (finishRequested) {
                        finish();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    // The error text is shown in the info line and in a failure dialog that closes
                    // the activity on OK.
                    errorMessage = e.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            infoText.setText(errorMessage);
                        }
                    });
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            showResultDialog(e, getResources().getText(R.string.read_error));
                        }
                    });
                }
            }
        };
        this.loadThread.start();
    }

    private static String getExtension(String filename) {
        if (filename != null && filename.lastIndexOf('.') >= 0) {
            // The extension includes the dot: "/a/b.mp3" gives ".mp3". A null name, or one
            // without a dot, yields ".mp3".
            return filename.substring(filename.lastIndexOf('.'), filename.length());
        }
        return ".mp3";
    }

    /**
     * Turns typed seconds into pixel positions. Only the focused field is parsed, and the timer
     * never writes a focused field, so typing and the timer do not feed each other; text that is
     * not a number is ignored.
     */
    private TextWatcher timeTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (startText.hasFocus()) {
                try {
                    startPos = waveformView.secondsToPixels(Double.parseDouble(startText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
            if (endText.hasFocus()) {
                try {
                    endPos = waveformView.secondsToPixels(Double.parseDouble(endText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e2) {
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private String filePath;

    /**
     * While playing, skips 5000 ms ahead, capped at the end of the preview range; when stopped,
     * focuses the end marker and centres the view on it.
     */
    private View.OnClickListener ffwdListener = new View.OnClickListener() {
        @Override
        public final void onClick(View sender) {
            if (playing) {
                int newPos = mediaPlayer.getCurrentPosition() + 5000;
                if (newPos > playEndPos) {
                    newPos = playEndPos;
                }
                mediaPlayer.seekTo(newPos);
                return;
            }
            endMarker.requestFocus();
            onMarkerReleased(endMarker);
        }
    };
    private View.OnClickListener markEndListener = new View.OnClickListener() {
        @Override
        public final void onClick(View sender) {
            if (playing) {
                // During playback the end marker moves to the current play position and the
                // preview stops; with nothing playing the click does nothing.
                endPos = waveformView.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateDisplay();
                stopPlayback();
            }
        }
    };
    private View.OnClickListener markStartListener = new View.OnClickListener() {
        @Override
        public final void onClick(View sender) {
            if (playing) {
                // During playback the start marker moves to the current play position and playback
                // continues; with nothing playing the click does nothing.
                startPos = waveformView.millisecsToPixels(mediaPlayer.getCurrentPosition());
                updateDisplay();
            }
        }
    };

    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public final void onClick(View sender) {
            // This requests music-stream focus and starts playback only when the request is
            // granted.
            if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                startPlayback(startPos);
            }
        }
    };


    /**
     * While playing, goes back 5000 ms, but not before the start of the preview range; when
     * stopped, focuses the start marker and centres the view on it.
     */
    private View.OnClickListener rewListener = new View.OnClickListener() {
        @Override
        public final void onClick(View sender) {
            if (playing) {
                int newPos = mediaPlayer.getCurrentPosition() - 5000;
                if (newPos < playStartPos) {
                    newPos = playStartPos;
                }
                mediaPlayer.seekTo(newPos);
                return;
            }
            startMarker.requestFocus();
            onMarkerReleased(startMarker);
        }
    };

    /**
     * Synchronized with startPlayback and stopPlayback. It follows playback, advances a fling or
     * eases the scroll, copies the selection into the waveform view and places both markers.
     */
    final synchronized void updateDisplay() {
        // While playing, the view targets the play cursor at its centre: a cursor at pixel 900 in
        // a 400 px view gives a target of 700. Playback stops once the player reaches playEndPos.
        if (playing) {
            int now = mediaPlayer.getCurrentPosition();
            int frames = waveformView.millisecsToPixels(now);
            waveformView.setPlayback(frames);
            setTargetOffset(frames - (viewWidth / 2));
            if (now >= playEndPos) {
                stopPlayback();
            }
        }

        if (!touchDragging) {
            if (this.flingVelocity != 0) {
                // A fling of 400 scrolls 13, 10, 8, 5 and then 2 pixels on successive calls as the
                // speed falls by 80 each time, reaching 0 once it is 80 or less.
                int offsetDelta = this.flingVelocity / 30;
                if (this.flingVelocity > 80) {
                    this.flingVelocity -= 80;
                } else if (this.flingVelocity < -80) {
                    this.flingVelocity += 80;
                } else {
                    this.flingVelocity = 0;
                }
                this.scrollOffset += offsetDelta;
                // A fling stops when it reaches either end; the offset cannot put the view centre
                // past maxPos nor go below 0, and the target follows the offset.
                if (this.scrollOffset + (this.viewWidth / 2) > this.maxPos) {
                    this.scrollOffset = this.maxPos - (this.viewWidth / 2);
                    this.flingVelocity = 0;
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.flingVelocity = 0;
                }
                this.targetOffset = this.scrollOffset;
            } else {
                int delta = this.targetOffset - this.scrollOffset;
                // Without a fling, the offset moves a tenth of the distance to its target while
                // that distance is over 10 pixels, otherwise one pixel per call: 200 pixels away
                // moves 20.
                int offsetDelta2 = delta > 10 ? delta / 10 : delta > 0 ? 1 : delta < -10 ? delta / 10 : delta < 0 ? -1 : 0;
                this.scrollOffset += offsetDelta2;
            }
        }

        // The waveform view draws the selection and scroll from these fields, and invalidate asks
        // it to redraw.
        this.waveformView.selectionStart = this.startPos;
        this.waveformView.selectionEnd = this.endPos;
        this.waveformView.offset = this.scrollOffset;
        this.waveformView.invalidate();

        // Content descriptions carry the marker times for accessibility services.
        this.startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatTime(this.startPos));
        this.endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatTime(this.endPos));

        // The start marker's left edge sits startMarkerOffset pixels left of its position: start
        // 500, offset 300 and density 2.0 give 500 - 300 - 92 = 108.
        int startX = (this.startPos - this.scrollOffset) - this.startMarkerOffset;
        if (startX + this.startMarker.getWidth() < 0) {
            if (this.startMarkerVisible) {
                this.startMarker.setAlpha(0.0f);
                this.startMarkerVisible = false;
            }
            startX = 0;
        } else if (!this.startMarkerVisible) {
            // A marker scrolled fully off the left edge is made transparent and pinned at x 0; it
            // is shown again through a posted runnable once it comes back into view.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    startMarkerVisible = true;
                    startMarker.setAlpha(1.0f);
                }
            }, 0);
        }

        // The end marker's right edge is placed endMarkerOffset pixels to the right of its
        // position, so its own width is subtracted first.
        int endX = ((this.endPos - this.scrollOffset) - this.endMarker.getWidth()) + this.endMarkerOffset;
        if (endX + this.endMarker.getWidth() < 0) {
            if (this.endMarkerVisible) {
                this.endMarker.setAlpha(0.0f);
                this.endMarkerVisible = false;
            }
            endX = 0;
        } else if (!this.endMarkerVisible) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    endMarkerVisible = true;
                    endMarker.setAlpha(1.0f);
                }
            }, 0);
        }

        // Left and top margins place the start marker over the waveform; negative right and bottom
        // margins, the size of the marker, keep the layout from shrinking it at the edges.
        RelativeLayout.LayoutParams startLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startLp.setMargins(startX, this.topMarginPx, -this.startMarker.getWidth(), -this.startMarker.getHeight());
        this.startMarker.setLayoutParams(startLp);

        RelativeLayout.LayoutParams endLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The end marker sits at the bottom of the waveform, bottomMarginPx above its lower edge.
        endLp.setMargins(endX, (this.waveformView.getMeasuredHeight() - this.endMarker.getHeight()) - this.bottomMarginPx, -this.startMarker.getWidth(), -this.startMarker.getHeight());
        this.endMarker.setLayoutParams(endLp);
    }

    /**
     * Shows the pause icon and the stop description while playing, and the play icon and
     * description otherwise.
     */
    private void updatePlayButton() {
        if (this.playing) {
            this.playButton.setImageResource(R.drawable.ic_paus);
            this.playButton.setContentDescription(getResources().getText(R.string.stop));
            return;
        }
        this.playButton.setImageResource(R.drawable.ic_play1);
        this.playButton.setContentDescription(getResources().getText(R.string.play));
    }

    /**
     * Default selection is 0 to 35 seconds, converted to pixels at the current zoom.
     */
    private void resetMarkers() {
        this.startPos = this.waveformView.secondsToPixels(0.0d);
        this.endPos = this.waveformView.secondsToPixels(35.0d);
    }

    /**
     * Keeps a pixel position within 0 to maxPos; while maxPos is still 0, every position becomes
     * 0.
     */
    private int clampPosition(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > this.maxPos) {
            return this.maxPos;
        }
        return pos;
    }

    private void scrollToStartMarker() {
        scrollToPosition(this.startPos - (this.viewWidth / 2));
    }

    private void scrollToEndMarker() {
        scrollToPosition(this.endPos - (this.viewWidth / 2));
    }

    /**
     * Sets the target and redraws at once, so the easing toward the new target begins on this
     * call.
     */
    private void scrollToPosition(int pos) {
        setTargetOffset(pos);
        updateDisplay();
    }

    /**
     * Ignored while a finger is down. Otherwise the target is clamped so the view centre does not
     * pass maxPos and the offset is not negative: maxPos 1000 and width 400 allow at most 800. A
     * file shorter than half the view pins the target at 0.
     */
    private void setTargetOffset(int targetOffset) {
        if (!this.touchDragging) {
            this.targetOffset = targetOffset;
            if (this.targetOffset + (this.viewWidth / 2) > this.maxPos) {
                this.targetOffset = this.maxPos - (this.viewWidth / 2);
            }
            if (this.targetOffset < 0) {
                this.targetOffset = 0;
            }
        }
    }

    /**
     * Returns an empty string until the waveform view is initialized; otherwise seconds with two
     * decimals.
     */
    private String formatTime(int pixels) {
        if (this.waveformView == null || !this.waveformView.initialized) {
            return "";
        }
        return formatSeconds(this.waveformView.pixelsToSeconds(pixels));
    }

    private static String formatSeconds(double time) {
        int whole = (int) time;
        double d = whole;
        // Rounds to hundredths: 3.456 has whole part 3 and remainder (45.6 + 0.5) cut to 46,
        // giving "3.46". A remainder under 10 gets a leading zero, so 3.07 gives "3.07".
        int remainder = (int) (100.0d * (time - d) + 0.5d);
        // Rounding can reach 100, as 2.999 gives 99.9 + 0.5 cut to 100, so the whole part becomes
        // 3 and the remainder 0, giving "3.00".
        if (remainder >= 100) {
            whole++;
            remainder -= 100;
            if (remainder < 10) {
                remainder *= 10;
            }
        }
        if (remainder < 10) {
            return whole + ".0" + remainder;
        }
        return whole + "." + remainder;
    }


    /**
     * Pauses rather than stops, so the player stays prepared and startPlayback can seek and start
     * it again. Passing -1 to setPlayback goes with clearing the playing state.
     */
    private synchronized void stopPlayback() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            // A player that has not started or has just finished is not paused, but the state and
            // the button are still reset.
            this.mediaPlayer.pause();
        }
        this.waveformView.setPlayback(-1);
        this.playing = false;
        updatePlayButton();
    }

    /**
     * Toggles the preview: a call while playing stops it, and a call with no prepared player does
     * nothing.
     */
    private synchronized void startPlayback(int offset) {
        if (this.playing) {
            stopPlayback();
        } else if (this.mediaPlayer != null) {
            try {
                this.playStartPos = this.waveformView.pixelsToMillisecs(offset);
                // The end of the preview depends on where it starts. With start 200 and end 600,
                // starting at 100 stops at 200, starting at 700 plays to the end of the file, and
                // starting at 300 stops at 600.
                if (offset < this.startPos) {
                    this.playEndPos = this.waveformView.pixelsToMillisecs(this.startPos);
                } else if (offset > this.endPos) {
                    this.playEndPos = this.waveformView.pixelsToMillisecs(this.maxPos);
                } else {
                    this.playEndPos = this.waveformView.pixelsToMillisecs(this.endPos);
                }
                // Reaching the end of the file stops the preview the same way as reaching
                // playEndPos.
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        stopPlayback();
                    }
                });
                // playing is set before starting so that the updateDisplay call below already
                // follows the play cursor.
                this.playing = true;
                this.mediaPlayer.seekTo(this.playStartPos);
                this.mediaPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                // A failed start opens the failure dialog, whose OK button closes the activity.
                showResultDialog(e, getResources().getText(R.string.play_error));
            }
        }
    }


    private void showResultDialog(Exception exception, CharSequence message) {
        CharSequence title;
        // Any non-null exception gives a failure title and result code RESULT_CANCELED. Either
        // way, OK closes the activity.
        if (exception != null) {
            title = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.alert_title_success);
        }
        // Errors while building or showing the dialog are printed and otherwise ignored.
        try {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "_data" column of the first row returned for the URI. A missing column throws, and
     * initAudioSource catches that and falls back to the URI text.
     */
    private String getPathFromUri(Uri contentUri) {
        String mediaColumn = "_data";
        Cursor cursor = managedQuery(contentUri, new String[]{mediaColumn}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(mediaColumn);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Asks for an output name and runs the save. It reads the activity's selection, sound file and
     * handler directly, so it is created only from the activity's save button.
     */
    public final class FileNameDialog extends Dialog implements View.OnClickListener {
        private mp4tomp3_AudioCutterActivity audioCutter;
        private String fileName;
        private EditText fileNameInput;
        private Button cancelButton;
        private Button okButton;
        private InputMethodManager inputMethodManager;

        public FileNameDialog(mp4tomp3_AudioCutterActivity audioCutter) {
            super(audioCutter);
            this.audioCutter = audioCutter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.mp4tomp3_audio_file_name);
            cancelButton = findViewById(R.id.buttonCancel);
            okButton = findViewById(R.id.buttonOK);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            fileNameInput = findViewById(R.id.edit_file_name);
            fileNameInput.requestFocus();
            // The default name is the MediaFiles value with ".mp3" removed; the whole text is
            // selected so typing replaces it.
            if (fileName == null) {
                fileName = MediaFiles.getExtension(1).replace(".mp3", "");
            }
            fileNameInput.setText(fileName);
            fileNameInput.setSelection(0, fileName.length());
            inputMethodManager = (InputMethodManager) audioCutter.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is forced open so the name can be typed at once.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        @Override
        public void onBackPressed() {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void dismiss() {
            try {
                if (isShowing()) {
                    super.dismiss();
                }
            } catch (Exception ignored) {
            }
            // The button references are dropped after dismissing, even when the dialog was not
            // showing.
            okButton = null;
            cancelButton = null;
        }

        @Override
        public void onClick(View v) {
            File imageDir;
            File videoDir;
            File audioDir;
            // The keyboard is toggled back on any click, before the buttons are told apart.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            switch (v.getId()) {
                case R.id.buttonCancel: {
                    try {
                        if (isShowing()) {
                            dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
                case R.id.buttonOK: {
                    // Every storage folder is created with mkdir, which makes one level only, so
                    // the root folder is created before the folders below it.
                    final File mFolder = new File(StoragePaths.rootDir);
                    mFolder.mkdir();
                    final File mTempFolder = new File(StoragePaths.tempDir);
                    mTempFolder.mkdir();
                    videoDir = new File(StoragePaths.videoDir);
                    videoDir.mkdir();
                    imageDir = new File(StoragePaths.imageDir);
                    imageDir.mkdir();
                    audioDir = new File(StoragePaths.audioDir);
                    audioDir.mkdir();
                    // A blank or all-space name shows an error on the field and keeps the dialog
                    // open.
                    if (fileNameInput.getText().toString().trim().isEmpty()) {
                        fileNameInput.setError("Invalid Input");
                    } else {
                        try {
                            // If dismissing throws, the save is abandoned.
                            if (isShowing()) {
                                dismiss();
                            }
                        } catch (Exception ignored) {
                            return;
                        }
                        fileName = fileNameInput.getText().toString();
                        fileName = fileName.trim();
                        // Spaces are removed, not only trimmed: "My Song 1" becomes "MySong1".
                        fileName = fileName.replace(" ", "");
                        if (fileName.length() > 0) {
                            int fileType = 1;
                            fileName = MediaFiles.createFileName(fileName, fileType);
                            // An existing name only shows a toast; nothing is written and the
                            // dialog is already closed.
                            if (MediaFiles.audioExists(fileName)) {
                                Toast.makeText(audioCutter, "File name already existed",
                                        Toast.LENGTH_LONG).show();
                                fileName = null;
                            } else {
                                // The cut is first written into the root folder and moved to the
                                // audio folder after a successful read-back.
                                fileName = StoragePaths.rootDir + File.separator + fileName;
                                File file = new File(fileName);
                                try {
                                    file.createNewFile();
                                } catch (IOException io) {
                                    io.printStackTrace();
                                }
                                System.out.println("file path==="+ fileName);
                                // Pixel positions become seconds and then frames, so the saved
                                // range matches the selection at whatever zoom is current.
                                final double startTime =
                                        waveformView.pixelsToSeconds(startPos);
                                final double endTime =
                                        waveformView.pixelsToSeconds(endPos);
                                final int startFrame =
                                        waveformView.secondsToFrames(startTime);
                                final int endFrame =
                                        waveformView.secondsToFrames(endTime);

                                // A non-cancelable dialog with a 90 by 90 pixel white spinner
                                // stays up while the file is written.
                                savingDialog = new LoadingDialog(getContext());
                                savingDialog.setTitle("");
                                savingDialog.setCancelable(false);
                                savingDialog.setOnCancelListener(null);
                                ProgressBar progressBar = new ProgressBar(getContext());

                                progressBar.getIndeterminateDrawable().setColorFilter(getContext()
                                        .getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                                RelativeLayout.LayoutParams params =
                                        new RelativeLayout.LayoutParams(90, 90);
                                savingDialog.addContentView(progressBar,
                                        params);
                                savingDialog.show();
                                // Writing and reading back run off the UI thread; the copy, the
                                // toasts and the new screens are posted back through the
                                // activity's handler.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        final File outFile = new File(fileName);
                                        try {
                                            // Writes endFrame - startFrame frames starting at
                                            // startFrame; for example frames 1000 to 4000 write
                                            // 3000 frames.
                                            soundFile.writeFile(outFile,
                                                    startFrame,
                                                    endFrame - startFrame
                                            );
                                            // The written file is read back and the result is
                                            // discarded. If that throws, the catch below skips the
                                            // copy and the success screens and reports the failure.
                                            SoundFile.create(fileName, new SoundFile.ProgressListener() {
                                                @Override
                                                public boolean reportProgress(double completionFraction) {
                                                    return true;
                                                }
                                            });
                                            // Reached only when both the write and the read-back
                                            // returned without throwing.
                                            savingDialog.dismiss();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Target path in the audio folder, keeping the file
                                                    // name chosen above.
                                                    String pathTo = StoragePaths.audioDir + "/" + outFile.getName();
                                                    // Copy the cut file into the audio folder, then delete the source
                                                    boolean copied = false;
                                                    try {
                                                        Context context = getContext();
                                                        FileChannel sourceChannel = null;
                                                        FileChannel targetChannel = null;
                                                        BufferedInputStream inputStream = null;
                                                        try {
                                                            File sourceFile = new File(outFile.getPath());
                                                            // Channels are opened only for a readable source and
                                                            // a writable target; if either is missing nothing is
                                                            // copied and copied stays false.
                                                            if (FileUtils.isReadable(sourceFile)) {
                                                                inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
                                                                sourceChannel = new RandomAccessFile(sourceFile, "r").getChannel();
                                                            }
                                                            File targetFile = new File(pathTo);
                                                            if (FileUtils.isWritable(targetFile)) {
                                                                targetChannel = new RandomAccessFile(targetFile, "rw").getChannel();
                                                            }
                                                            if (sourceChannel != null && targetChannel != null) {
                                                                FileUtils.ChannelWrapper readable = new FileUtils.ChannelWrapper(sourceChannel);
                                                                // Copies the whole written file, from position 0 for
                                                                // its full length, into the target file.
                                                                targetChannel.transferFrom(readable, 0L, outFile.length());
                                                                copied = true;
                                                            }
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            // The new exception is caught by the outer catch
                                                            // below after the finally block has run, so copied
                                                            // stays false and the failure toast is shown.
                                                            throw new IOException();
                                                        } finally {
                                                            try {
                                                                if (sourceChannel != null) {
                                                                    sourceChannel.close();
                                                                }
                                                                if (targetChannel != null) {
                                                                    targetChannel.close();
                                                                }
                                                                if (inputStream != null) {
                                                                    inputStream.close();
                                                                }
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Only a finished copy removes the file in the root
                                                            // folder and has the target path scanned; a failed
                                                            // one keeps the cut where it was written.
                                                            if (copied) {
                                                                outFile.delete();
                                                                FileUtils.notifyMediaScanner(pathTo, context);
                                                            }
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // A failed copy shows a toast and stays on this
                                                    // screen; the cut remains in the root folder.
                                                    if (!copied) {
                                                        Toast.makeText(mp4tomp3_AudioCutterActivity.this, "Audio Cutter Failed...", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    Toast.makeText(mp4tomp3_AudioCutterActivity.this, "Successfully Audio Cutter...", Toast.LENGTH_LONG).show();
                                                    // On success the audio list screen is started, then
                                                    // a player screen is started with the new file as
                                                    // the only list item, at position 0.
                                                    Intent intent = new Intent(mp4tomp3_AudioCutterActivity.this, mp4tomp3_MyAudiosActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    ArrayList<MediaItem> audioList = new ArrayList<>();
                                                    File audioFile = new File(pathTo);
                                                    MediaItem item = new MediaItem();
                                                    item.filePath = audioFile.getAbsolutePath();
                                                    item.label = audioFile.getName();
                                                    audioList.add(item);
                                                    Intent playIntent = new Intent(mp4tomp3_AudioCutterActivity.this, mp4tomp3_MusicPlayActivity.class);
                                                    playIntent.putExtra("audiolist", audioList);
                                                    playIntent.putExtra("audioposition", 0);
                                                    startActivity(playIntent);
                                                    finish();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The saving dialog closes and the user is told, on
                                            // this screen.
                                            savingDialog.dismiss();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mp4tomp3_AudioCutterActivity.this, "Audio Cutter Failed...", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }.start();
                            }
                        } else {
                            // A name made only of spaces is rejected here, once the spaces are
                            // removed.
                            Toast.makeText(audioCutter, "Please enter a file name", Toast.LENGTH_LONG).show();
                            fileName = null;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
