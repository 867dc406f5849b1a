/*
 * Drives the replace-sound and extract-image screens under Robolectric against real media that
 * TestMedia makes with ffmpeg, then checks the results with ffprobe. Each test mounts storage and
 * puts the static video path that both screens read in place before it builds an activity. The
 * replace test carries the picker intent into the audio list, saves a row there and returns to the
 * replace screen. It then confirms the name dialog and follows the resulting player intent to the
 * output file.
 */
package com.quavebex.videotomp3.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.adapter.AudioListAdapter;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_AllAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ExtractImageActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ReplaceSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;
import com.quavebex.videotomp3.audiocutter.util.MediaItems;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReplaceAndExtractTest {

    @Test
    public void replacesTheSoundWithThePickedAudio() throws Exception {
        TestMedia.mountStorage();
        File audio = TestMedia.makeAudio(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), 5);
        // As the video picker does.
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("clip.mp4", 3).getAbsolutePath();
        // The field is static and outlives each test in the same JVM, so it is cleared to give the
        // screen a known empty start.
        mp4tomp3_ReplaceSoundActivity.selectedAudioPath = null;
        ActivityController<mp4tomp3_ReplaceSoundActivity> screen = Robolectric.buildActivity(mp4tomp3_ReplaceSoundActivity.class).setup();
        Activity activity = screen.get();
        activity.findViewById(R.id.btnSelectAudio).performClick();
        // The intent the button fired is replayed into the list activity below, so its extras such
        // as audioCheck arrive as the real launch would deliver them.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_AllAudiosActivity.class.getName(), pick.getComponent().getClassName());

        // In the audio list the user taps the row, then Save in its player dialog.
        screen.pause().stop();
        mp4tomp3_AllAudiosActivity list = Robolectric.buildActivity(mp4tomp3_AllAudiosActivity.class, pick).setup().get();
        // The adapter is fed a one-file list directly; audioCheck falls back to true if the intent
        // lacks it.
        AudioListAdapter adapter = new AudioListAdapter(list, MediaItems.describe(new ArrayList<>(Collections.singletonList(audio))),
                pick.getBooleanExtra("audioCheck", true));
        // onCreateViewHolder needs a parent to inflate the row into, and the RecyclerView needs a
        // layout manager to hold it.
        RecyclerView rows = new RecyclerView(list);
        rows.setLayoutManager(new LinearLayoutManager(list));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.relative111).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonSave).performClick();
        // Save has to finish the list; the later asserts show it also left the chosen path for the
        // replace screen.
        assertTrue(list.isFinishing());
        screen.restart().start().resume();
        assertEquals("tone.mp3", ((TextView) activity.findViewById(R.id.txtAudioName)).getText().toString());

        activity.findViewById(R.id.btnReplaceSound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText("dub");
        dialog.findViewById(R.id.buttonOK).performClick();
        // waitFor keeps idling the main looper, so results posted there, including the scanner
        // shadow's onScanCompleted, are delivered; finishing marks the end.
        TestMedia.waitFor(60, activity::isFinishing);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("videoposition"));
        assertEquals(StoragePaths.videoDir, out.getParent());
        // The name must be "VID", the typed name, exactly 14 digits and ".mp4".
        assertTrue(out.getName(), out.getName().matches("VIDdub\\d{14}\\.mp4"));
        // ffprobe prints one codec_type per stream on its own line, so this demands exactly one
        // video stream followed by one audio stream.
        assertEquals("video\naudio", TestMedia.probe(out, "stream=codec_type"));
        // The 3 s video is the shorter input; -shortest may run on to the end of the last packet.
        double seconds = Double.parseDouble(TestMedia.probe(out, "format=duration"));
        assertTrue(String.valueOf(seconds), seconds > 2.5 && seconds <= 3.1);
        // A successful replace clears the static audio path.
        assertNull(mp4tomp3_ReplaceSoundActivity.selectedAudioPath);
    }

    @Test
    public void refusesToReplaceWithoutAnAudio() throws Exception {
        TestMedia.mountStorage();
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("plain.mp4", 1).getAbsolutePath();
        mp4tomp3_ReplaceSoundActivity.selectedAudioPath = null;
        Activity activity = Robolectric.buildActivity(mp4tomp3_ReplaceSoundActivity.class).setup().get();
        assertEquals("No audio selected", ((TextView) activity.findViewById(R.id.txtAudioName)).getText().toString());
        activity.findViewById(R.id.btnReplaceSound).performClick();
        // With no audio picked the button only toasts, and no name dialog opens.
        assertEquals("Please select an audio first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void extractsOneStillASecondIntoTheGrid() throws Exception {
        TestMedia.mountStorage();
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("three.mp4", 3).getAbsolutePath();
        // The image folder may already hold stills from earlier runs, so only the growth counts: a
        // 3 s video at one still a second adds 3.
        int before = pngs();
        Activity activity = Robolectric.buildActivity(mp4tomp3_ExtractImageActivity.class).setup().get();
        activity.findViewById(R.id.btnExtractImages).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        RecyclerView grid = activity.findViewById(R.id.recyclerPhotos);
        // Extraction finishes off the click, so the test idles until the grid has rows, by which
        // time the progress dialog must be gone.
        TestMedia.waitFor(60, () -> grid.getAdapter().getItemCount() > 0);
        assertFalse(progress.isShowing());
        assertEquals(3, pngs() - before);
        assertEquals(3, grid.getChildCount());
    }

    /**
     * Counts only names ending in ".png"; a missing folder yields an empty list and so 0.
     */
    private static int pngs() {
        int count = 0;
        for (String name : TestMedia.names(new File(StoragePaths.imageDir))) {
            count += name.endsWith(".png") ? 1 : 0;
        }
        return count;
    }
}
