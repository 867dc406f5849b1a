/*
 * Each test writes its media into the external storage that setUp mounts, opens the cutter with an
 * intent carrying the file path, and polls until the cutter's background work shows up before
 * acting through its views. Results are checked through toasts, dialogs, started intents, files on
 * disk and shadow player state. The frame-walk test compares SoundFile's frame count with the
 * audio packets that ffprobe lists, first on the whole file and then on a copy cut off inside a
 * frame.
 */
package com.quavebex.videotomp3.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MusicPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity.mp4tomp3_AudioCutterActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.soundfile.SoundFile;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The audio cutter on mp3 files made by Debian's ffmpeg: loading, marking and saving, a blank name,
 * a file that is not audio, and SoundFile's frame walk.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * Runs before each test; storage is mounted and both storage permissions granted before any
     * cutter is opened, because the cutter reads the source and writes the cut there.
     */
    @Before
    public void setUp() {
        TestMedia.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // StoragePaths is fixed once per JVM, possibly under an earlier test's storage folder
        new File(StoragePaths.rootDir).getParentFile().mkdirs();
    }

    private static File mp3(String name) throws Exception {
        return TestMedia.makeAudio(new File(Environment.getExternalStorageDirectory(), name), 10);
    }

    private static ActivityController<mp4tomp3_AudioCutterActivity> open(File file) {
        // Robolectric's shadow player only accepts data sources it has media info for, so the path
        // is registered first with a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mp4tomp3_AudioCutterActivity.class);
        // The cutter takes the source path from the "audiofilepath" extra.
        intent.putExtra("audiofilepath", file.getPath());
        // setup() takes the activity through create, start and resume, so the loader has started
        // once this returns.
        return Robolectric.buildActivity(mp4tomp3_AudioCutterActivity.class, intent).setup();
    }

    /**
     * Opens the file in the cutter and waits for the loader to fill the info line.
     */
    private static mp4tomp3_AudioCutterActivity load(File file) throws Exception {
        mp4tomp3_AudioCutterActivity activity = open(file).get();
        TextView info = activity.findViewById(R.id.info);
        // The info line stays empty until loading ends; its prefix matches SoundFile's file type
        // "MP3" and a 44100 Hz sample rate.
        TestMedia.waitFor(20, () -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("MP3, 44100 Hz, "));
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Presses save and enters the name in FileNameDialog.
     */
    private static EditText save(Activity activity, String name) {
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_file_name);
        input.setText(name);
        // Returning the name field lets a caller check the error set on it when the name is
        // refused.
        dialog.findViewById(R.id.buttonOK).performClick();
        return input;
    }

    @Test
    public void savesTheSelectionAsANewMp3() throws Exception {
        mp4tomp3_AudioCutterActivity activity = load(mp3("song.mp3"));
        // Selecting 2.00 to 6.00 seconds should give a cut of about 4 seconds.
        type(activity, R.id.starttext, "2.00");
        type(activity, R.id.endtext, "6.00");
        save(activity, "cut");
        // The cutter finishes itself only after a successful save, so this waits for the save to
        // end.
        TestMedia.waitFor(20, activity::isFinishing);

        // the started activities come back last first
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_MyAudiosActivity.class.getName(), list.getComponent().getClassName());
        MediaItem item = ((ArrayList<MediaItem>) play.getSerializableExtra("audiolist")).get(0);
        // Saved names are "AUD", the typed name, 14 digits and ".mp3".
        assertTrue(item.label, item.label.matches("AUDcut\\d{14}\\.mp3"));
        assertEquals(new File(StoragePaths.audioDir, item.label).getPath(), item.filePath);
        // With the failure case below, where the cut stays in rootDir, this shows the cut is
        // written to rootDir first and then moved into audioDir.
        assertFalse(new File(StoragePaths.rootDir, item.label).exists());
        double seconds = Double.parseDouble(TestMedia.probe(new File(item.filePath), "format=duration"));
        // within two frames of 1152 samples
        assertEquals(4.0, seconds, 2 * 1152 / 44100.0);
    }

    @Test
    public void aSaveThatFailsIsReportedOnTheCutter() throws Exception {
        // The source goes after loading, so writing the cut fails.
        File gone = mp3("gone.mp3");
        mp4tomp3_AudioCutterActivity activity = load(gone);
        // Deleting after loading leaves SoundFile with frames whose offsets point into a file that
        // no longer exists, so writing the cut fails.
        assertTrue(gone.delete());
        save(activity, "lost");
        TestMedia.waitFor(20, () -> "Audio Cutter Failed...".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the name dialog is closed but the cutter stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // A file stands where the audio folder goes, so the cut can't be copied there.
        File audioDir = new File(StoragePaths.audioDir);
        // The folder is emptied and removed, and an empty file takes its path, so the copy into
        // audioDir fails while the cut in rootDir is still written.
        MediaListsTest.clear(audioDir);
        audioDir.delete();
        Files.write(audioDir.toPath(), new byte[0]);
        try {
            activity = load(mp3("kept.mp3"));
            ShadowToast.reset();
            save(activity, "kept");
            TestMedia.waitFor(20, () -> "Audio Cutter Failed...".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
            // No player or list screen is started after a failed copy.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(TestMedia.names(new File(StoragePaths.rootDir)).stream().anyMatch(name -> name.matches("AUDkept\\d{14}\\.mp3")));
        } finally {
            // Because StoragePaths stays fixed for the whole JVM, the folder is restored for later
            // tests.
            audioDir.delete();
            audioDir.mkdir();
        }
    }

    @Test
    public void closingTheCutterReleasesItsPlayerAndStopsItsTimer() throws Exception {
        ActivityController<mp4tomp3_AudioCutterActivity> cutter = open(mp3("closed.mp3"));
        // The player is made on a thread of its own, and the screen keeps it in this field.
        Field field = mp4tomp3_AudioCutterActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        TestMedia.waitFor(20, () -> field.get(cutter.get()) != null);
        MediaPlayer player = (MediaPlayer) field.get(cutter.get());
        // Taking the activity through pause, stop and destroy is what should release the player
        // and cancel any repeating updates.
        cutter.pause().stop().destroy();
        // Idling the main looper for a second runs any callbacks that were still posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A shadow player reaches END only after release() is called on it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Duration.ZERO means nothing is left scheduled on the main looper, so no timer keeps
        // posting itself.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        // A name made only of spaces counts as blank.
        EditText input = save(load(mp3("blank.mp3")), "  ");
        assertEquals("Invalid Input", String.valueOf(input.getError()));
        // The dialog stays open so that the name can be corrected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nonAudioFileGivesTheBadExtensionDialog() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(text.toPath(), "not audio".getBytes());
        mp4tomp3_AudioCutterActivity activity = open(text).get();
        // The expected message is the bad-extension text, a space and the file's extension.
        String expected = activity.getString(R.string.bad_extension_error) + " txt";
        TestMedia.waitFor(20, () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && expected.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
        // create refuses any name not ending in ".mp3" before reading a byte.
        assertNull(SoundFile.create(text.getPath(), fraction -> true));

        File bare = new File(Environment.getExternalStorageDirectory(), "notes");
        Files.write(bare.toPath(), "not audio".getBytes());
        // A name with no dot at all gets the no-extension message instead.
        String noExtension = open(bare).get().getString(R.string.no_extension_error);
        TestMedia.waitFor(20, () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && noExtension.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
    }

    @Test
    public void frameWalkSkipsTheId3TagAndStopsAtTheLastWholeFrame() throws Exception {
        File tagged = new File(Environment.getExternalStorageDirectory(), "tagged.mp3");
        // The -id3v2_version and title options make ffmpeg put an ID3v2 tag in front of the audio,
        // so the tag-skipping loop in readFile runs.
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=10",
                "-id3v2_version", "3", "-metadata", "title=Tagged", tagged.getPath());
        assertEquals("ID3", new String(Files.readAllBytes(tagged.toPath()), 0, 3));
        // "size,pos" of each audio packet, as ffprobe finds them
        String[] packets = TestMedia.run("ffprobe", "-v", "error", "-show_entries", "packet=size,pos",
                "-of", "csv=p=0", tagged.getPath()).trim().split("\\s+");
        // SoundFile leaves out Xing, Info and VBRI frames, so its count covers audio frames only,
        // the same as ffprobe's packet list.
        assertEquals(packets.length, SoundFile.create(tagged.getPath(), fraction -> true).getNumFrames());

        String[] middle = packets[packets.length / 2].split(",");
        // The file is cut halfway into the middle packet; a packet at pos 10000 with size 418
        // gives a cut at 10209.
        long cut = Long.parseLong(middle[1]) + Long.parseLong(middle[0]) / 2;
        try (RandomAccessFile file = new RandomAccessFile(tagged, "rw")) {
            file.setLength(cut);
        }
        int wholeFrames = 0;
        for (String packet : packets) {
            String[] p = packet.split(",");
            // A packet counts only when it ends at or before the cut, so the middle packet and
            // every later one drop out.
            wholeFrames += Long.parseLong(p[1]) + Long.parseLong(p[0]) <= cut ? 1 : 0;
        }
        // readFile stops when a frame's remaining bytes can't all be read, so the partial frame is
        // not counted.
        assertEquals(wholeFrames, SoundFile.create(tagged.getPath(), fraction -> true).getNumFrames());
    }
}
