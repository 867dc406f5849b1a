/*
 * Robolectric tests that pick a video and run the conversion screens on real media made by
 * TestMedia, checking the files written to the app's audio and video folders and the player that
 * opens next. Screens pass their input through static fields: the main screen's selectedTab
 * decides where the picker goes, and ExtractImageActivity.selectedVideoPath and
 * ReplaceSoundActivity.selectedAudioPath hold the chosen files, so tests set these before building
 * a screen. Conversion results are awaited by polling TestMedia.waitFor for the screen to finish
 * or for a failure toast. The two players are checked through Robolectric's MediaPlayer and
 * VideoView shadows.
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
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_AllVideosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ExtractImageActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MainActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MusicPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_RemoveSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_ReplaceSoundActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoPlayActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_VideoToMp3Activity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MediaItem;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Picking a video, Video to MP3, Remove Sound and the two players, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PickAndConvertTest {

    @Before
    public void setUp() {
        TestMedia.mountStorage();
    }

    @Test
    public void pickerListsVideosAndOpensTheScreenOfEachTab() throws Exception {
        // With no video on storage the picker shows its empty view.
        ListView empty = Robolectric.buildActivity(mp4tomp3_AllVideosActivity.class).setup().get().findViewById(R.id.video_list);
        assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());

        // One video is made and reused for all four tabs.
        File video = TestMedia.makeVideo("clip.mp4", 1);
        Class<?>[] screens = {mp4tomp3_VideoToMp3Activity.class, mp4tomp3_RemoveSoundActivity.class,
                mp4tomp3_ReplaceSoundActivity.class, mp4tomp3_ExtractImageActivity.class};
        // selectedTab 1 to 4 maps to screens[tab - 1]: 1 opens Video to MP3 and 4 opens Extract
        // Image.
        for (int tab = 1; tab <= 4; tab++) {
            mp4tomp3_MainActivity.selectedTab = tab;
            // Reset each time so the check below proves this tap set the path.
            mp4tomp3_ExtractImageActivity.selectedVideoPath = null;
            Activity picker = Robolectric.buildActivity(mp4tomp3_AllVideosActivity.class).setup().get();
            ListView list = picker.findViewById(R.id.video_list);
            // A hidden empty view and one item named clip.mp4 show the video was found; list items
            // are file names.
            assertEquals(View.GONE, list.getEmptyView().getVisibility());
            assertEquals(1, list.getCount());
            assertEquals("clip.mp4", list.getItemAtPosition(0));
            shadowOf(list).performItemClick(0);
            assertEquals(screens[tab - 1].getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
            // Every tab stores the absolute path in the same static field, whatever screen it
            // opens.
            assertEquals(video.getAbsolutePath(), mp4tomp3_ExtractImageActivity.selectedVideoPath);
        }
    }

    @Test
    public void videoToMp3WritesTheAudioAndOpensTheMusicPlayer() throws Exception {
        // A 3 second video, matched by the duration check below with 0.3 s of tolerance.
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("clip.mp4", 3).getAbsolutePath();
        Activity screen = Robolectric.buildActivity(mp4tomp3_VideoToMp3Activity.class).setup().get();
        // confirm types song, presses OK and waits for the screen to finish.
        Intent next = confirm(screen, "song");
        assertEquals(mp4tomp3_MusicPlayActivity.class.getName(), next.getComponent().getClassName());
        // The played item is looked up in the list extra by the position extra.
        MediaItem item = ((ArrayList<MediaItem>) next.getSerializableExtra("audiolist")).get(next.getIntExtra("audioposition", -1));
        File mp3 = new File(item.filePath);
        assertEquals(new File(StoragePaths.audioDir), mp3.getParentFile());
        // The name is AUD, the typed name, 14 digits, then .mp3.
        assertTrue(mp3.getName(), mp3.getName().matches("AUDsong\\d{14}\\.mp3"));
        assertEquals(mp3.getName(), item.label);
        // The written file is probed: one audio stream, about 3.0 s long, at a 192000 bit rate.
        assertEquals("audio", TestMedia.probe(mp3, "stream=codec_type"));
        assertEquals(3.0, Double.parseDouble(TestMedia.probe(mp3, "format=duration")), 0.3);
        assertEquals("192000", TestMedia.probe(mp3, "stream=bit_rate"));
    }

    @Test
    public void aVideoThatFfmpegCannotReadIsReportedAndLeavesNoFile() throws Exception {
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // Plain text saved under a .mp4 name, which the conversion cannot read.
        Files.write(broken.toPath(), "not a video".getBytes());
        mp4tomp3_ExtractImageActivity.selectedVideoPath = broken.getAbsolutePath();
        // Replace Sound also needs an audio path, set once for all three screens.
        mp4tomp3_ReplaceSoundActivity.selectedAudioPath = TestMedia.makeAudio(
                new File(Environment.getExternalStorageDirectory(), "tone.mp3"), 1).getAbsolutePath();
        // Each row holds the screen class, the button that opens the name dialog, the expected
        // failure toast and the output folder that must stay unchanged.
        Object[][] screens = {
                {mp4tomp3_VideoToMp3Activity.class, R.id.button_start, "Video To Mp3 Convert Failed...", StoragePaths.audioDir},
                {mp4tomp3_RemoveSoundActivity.class, R.id.button_start, "Remove Sound Failed...", StoragePaths.videoDir},
                {mp4tomp3_ReplaceSoundActivity.class, R.id.btnReplaceSound, "Replace Sound Failed...", StoragePaths.videoDir}};
        for (Object[] screen : screens) {
            File folder = new File((String) screen[3]);
            // Names in the folder before the run; an equal list afterwards means no partial file
            // was left.
            List<String> before = TestMedia.names(folder);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            activity.findViewById((Integer) screen[1]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit_file_name)).setText("bad");
            // OK with a valid name starts the conversion.
            dialog.findViewById(R.id.buttonOK).performClick();
            // Polled, with a limit of 60, until this screen's failure toast appears.
            TestMedia.waitFor(60, () -> screen[2].equals(ShadowToast.getTextOfLatestToast()));
            // On failure the dialog closes, but the screen stays open and starts nothing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(before, TestMedia.names(folder));
        }
    }

    @Test
    public void aBlankNameIsRefused() throws Exception {
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("clip.mp4", 1).getAbsolutePath();
        Activity screen = Robolectric.buildActivity(mp4tomp3_VideoToMp3Activity.class).setup().get();
        screen.findViewById(R.id.button_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_file_name);
        // Spaces only count as blank: the field gets the Invalid input error and the dialog stays
        // open.
        name.setText("   ");
        dialog.findViewById(R.id.buttonOK).performClick();
        // String.valueOf keeps the comparison from throwing if getError returns null.
        assertEquals("Invalid input", String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void removeSoundWritesASilentVideoAndOpensTheVideoPlayer() throws Exception {
        mp4tomp3_ExtractImageActivity.selectedVideoPath = TestMedia.makeVideo("clip.mp4", 2).getAbsolutePath();
        Activity screen = Robolectric.buildActivity(mp4tomp3_RemoveSoundActivity.class).setup().get();
        Intent next = confirm(screen, "mute");
        assertEquals(mp4tomp3_VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        // The video player gets the output path under videoposition.
        File mp4 = new File(next.getStringExtra("videoposition"));
        assertEquals(new File(StoragePaths.videoDir), mp4.getParentFile());
        // The name is VID, the typed name, 14 digits, then .mp4, in the video folder.
        assertTrue(mp4.getName(), mp4.getName().matches("VIDmute\\d{14}\\.mp4"));
        assertEquals("video", TestMedia.probe(mp4, "stream=codec_type"));
    }

    @Test
    public void musicPlayerPlaysTheChosenItemAndSteps() throws Exception {
        ArrayList<MediaItem> list = new ArrayList<>();
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            File file = TestMedia.makeAudio(new File(StoragePaths.audioDir, name), 1);
            // Each path gets a 1000 ms duration with no preparation delay so the shadow
            // MediaPlayer can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            MediaItem item = new MediaItem();
            item.label = name;
            item.filePath = file.getAbsolutePath();
            list.add(item);
        }
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is created, so last(players) is the one the screen made
        // most recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The player starts at index 1, b.mp3.
        Intent intent = new Intent().putExtra("audiolist", list).putExtra("audioposition", 1);
        Activity player = Robolectric.buildActivity(mp4tomp3_MusicPlayActivity.class, intent).setup().get();
        TextView label = player.findViewById(R.id.audio_name);
        assertPlaying(players, list.get(1), label);

        // Play/pause toggles the current player; the checks read the same last player both times.
        player.findViewById(R.id.button_play_pause).performClick();
        assertFalse(last(players).isPlaying());
        player.findViewById(R.id.button_play_pause).performClick();
        assertTrue(last(players).isPlaying());

        // Next moves from 1 to 2, then two previouses go 2 to 1 to 0, landing on a.mp3.
        player.findViewById(R.id.button_next).performClick();
        assertPlaying(players, list.get(2), label);
        player.findViewById(R.id.button_previous).performClick();
        player.findViewById(R.id.button_previous).performClick();
        assertPlaying(players, list.get(0), label);
    }

    @Test
    public void videoPlayerPlaysThePathUnderItsName() throws Exception {
        File video = TestMedia.makeVideo("clip.mp4", 1);
        Intent intent = new Intent().putExtra("videoposition", video.getAbsolutePath());
        Activity player = Robolectric.buildActivity(mp4tomp3_VideoPlayActivity.class, intent).setup().get();
        // The label shows the file name taken from the end of the path.
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video.getAbsolutePath(), videoView.getVideoPath());
        // START means the view was told to start playing this path.
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    /** Opens the screen's name dialog, types the name, presses OK and waits for the next screen. */
    private static Intent confirm(Activity screen, String name) throws Exception {
        // The start button opens the name dialog that the next steps fill in.
        screen.findViewById(R.id.button_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText(name);
        dialog.findViewById(R.id.buttonOK).performClick();
        // Polled, with a limit of 60, until the screen finishes; the started intent is read only
        // afterwards.
        TestMedia.waitFor(60, screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static MediaPlayer last(List<MediaPlayer> players) {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private static void assertPlaying(List<MediaPlayer> players, MediaItem item, TextView label) {
        assertEquals(item.label, label.getText().toString());
        // The latest player's data source must match the item's path, so it loaded that file.
        assertEquals(DataSource.toDataSource(item.filePath), shadowOf(last(players)).getDataSource());
        assertTrue(last(players).isPlaying());
    }
}
