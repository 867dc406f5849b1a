/*
 * Robolectric tests for the saved-media lists, the All audios browser and the photo viewer, run on
 * real files written under the app's storage folders. Before each test, setUp empties external
 * storage and the app root directory and registers a stub media-store provider, so every screen
 * sees only the files that test writes with put. Static helpers build screens, force a layout to
 * reach row views, flatten a row's labels into one string and pick popup menu items directly on
 * their listeners. Shared assertion helpers hold the rename, share and delete flows that several
 * screens repeat.
 */
package com.quavebex.videotomp3.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.*;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.FileInfo;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_SongCutter.mp4tomp3_activity.mp4tomp3_AudioCutterActivity;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** My Audios, My Videos, My Images, All audios and the photo viewer, on files put in their folders. */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    /**
     * Path of the external storage root, read in setUp after storage is mounted; tests put files
     * here or in folders below it.
     */
    String sd;

    @Before
    public void setUp() {
        TestMedia.mountStorage();
        sd = Environment.getExternalStorageDirectory().getPath();
        // Both roots are emptied so that files left by an earlier test never show up as extra
        // rows.
        clear(new File(sd));
        clear(new File(StoragePaths.rootDir));
        // Registered before any screen starts, so the screens' media-store calls reach
        // MediaStoreHost.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreHost());
    }

    /** The host's media store: Robolectric's fake throws on a delete by path; a device removes no row. */
    static final class MediaStoreHost extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every operation does nothing: queries and inserts return null, deletes and updates
         * report zero rows.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void emptyFoldersShowTheEmptyLine() {
        // Each of the four list screens is started with nothing on disk and must show its empty
        // line.
        for (Class<? extends Activity> screen : new Class[]{mp4tomp3_AllAudiosActivity.class,
                mp4tomp3_MyAudiosActivity.class, mp4tomp3_MyVideosActivity.class, mp4tomp3_MyImagesActivity.class}) {
            assertEquals(View.VISIBLE, start(screen, null).findViewById(R.id.txtEmpty).getVisibility());
        }
    }

    @Test
    public void myAudiosListPlayAndRename() throws Exception {
        // 1536 bytes is shown as 1.5 KB (1536 / 1024), and 3 << 20 is 3 MiB, shown as 3.0 MB.
        File a = put(StoragePaths.audioDir, "a.mp3", 1536);
        put(StoragePaths.audioDir, "b.mp3", 3 << 20);
        // Only a.mp3 gets a duration: 65000 ms is 65 s, shown as 01:05, while b.mp3 has none and
        // shows 00:00.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        Activity activity = start(mp4tomp3_MyAudiosActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());
        // A row's text joins the file name, the mm:ss duration and the size, separated by spaces.
        assertEquals("a.mp3 01:05 1.5 KB", texts(row(list, 0)));
        assertEquals("b.mp3 00:00 3.0 MB", texts(row(list, 1)));
        row(list, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the tapped row's index, 1, together with the whole list of two items.
        assertEquals(1, play.getIntExtra("audioposition", -1));
        assertEquals(2, ((ArrayList<?>) play.getSerializableExtra("audiolist")).size());
        // Opens the rename dialog for a.mp3, which assertRenames then drives through to c.mp3.
        menu(list, 0, R.id.popup_my_video_rename);
        assertRenames(list, a, "c.mp3", R.id.popup_my_video_share);
    }

    @Test
    public void myAudiosShareAndDelete() throws Exception {
        assertSharesAndDeletes(mp4tomp3_MyAudiosActivity.class, put(StoragePaths.audioDir, "a.mp3", 100));
    }

    @Test
    public void myVideosListPlayAndRename() throws Exception {
        // 2560 bytes shows as 2.5 KB; no duration is registered, so 00:00.
        File v = put(StoragePaths.videoDir, "v.mp4", 2560);
        put(StoragePaths.videoDir, "w.mp4", 10);
        Activity activity = start(mp4tomp3_MyVideosActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        assertEquals("v.mp4 00:00 2.5 KB", texts(row(list, 0)));
        row(list, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The video player receives the file path itself under the videoposition key, not an
        // index.
        assertEquals(v.getPath(), play.getStringExtra("videoposition"));
        menu(list, 0, R.id.popup_my_video_rename);
        assertRenames(list, v, "x.mp4", R.id.popup_my_video_share);
    }

    @Test
    public void myVideosShareAndDelete() throws Exception {
        assertSharesAndDeletes(mp4tomp3_MyVideosActivity.class, put(StoragePaths.videoDir, "v.mp4", 100));
    }

    @Test
    public void myVideosKeepsTheRowOfAFileThatIsNotDeleted() throws Exception {
        File v = put(StoragePaths.videoDir, "v.mp4", 100);
        Activity activity = start(mp4tomp3_MyVideosActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        // A folder that holds a file now stands at the path, and delete() refuses it.
        assertTrue(v.delete());
        // The row still points at v.mp4, which is now a folder holding one file.
        put(v.getPath(), "kept", 1);
        menu(list, 0, R.id.popup_my_video_delete);
        confirmDelete();
        assertEquals("Video Does Not Delete...", ShadowToast.getTextOfLatestToast());
        // A failed delete keeps the row, so the adapter still reports one item.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void myImagesViewShareAndDelete() throws Exception {
        // Two images, p.png then q.jpg in the grid.
        File p = put(StoragePaths.imageDir, "p.png", 100);
        put(StoragePaths.imageDir, "q.jpg", 100);
        Activity activity = start(mp4tomp3_MyImagesActivity.class, null);
        GridView grid = activity.findViewById(R.id.grid_images);
        assertEquals("p.png q.jpg", texts(row(grid, 0)) + " " + texts(row(grid, 1)));
        // imageMenu always targets the first image, so view, share and delete all act on p.png.
        imageMenu(grid, R.id.popup_image_view);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer opens at index 0, the position of p.png.
        assertEquals(0, view.getIntExtra("position", -1));
        imageMenu(grid, R.id.popup_image_share);
        assertShares(activity, p);
        imageMenu(grid, R.id.popup_image_delete);
        confirmDelete();
        assertFalse(p.exists());
        // After the delete the grid holds a single child, q.jpg.
        assertEquals("q.jpg", texts(row(grid, 0)));
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void allAudiosListRenameAndDelete() throws Exception {
        // 4096 + 512 = 4608 bytes is 4.5 KB; tone.wav, at 300 bytes, stays under 1 KB and shows as
        // 300.0 B.
        File song = put(sd + "/Music", "song.mp3", 4096 + 512);
        File tone = put(sd, "tone.wav", 300);
        // notes.txt is not listed: after one delete a single row remains, so the list held only
        // the two audio files.
        put(sd, "notes.txt", 10);
        // audioCheck true is the mode the main screen's fifth button uses.
        Activity activity = start(mp4tomp3_AllAudiosActivity.class, new Intent().putExtra("audioCheck", true));
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        assertEquals("song.mp3 00:00 4.5 KB", texts(row(list, 0)));
        assertEquals("tone.wav 00:00 300.0 B", texts(row(list, 1)));
        // This screen's menu uses the popup_video ids, unlike the popup_my_video ids of the My
        // lists.
        menu(list, 0, R.id.popup_video_rename);
        assertRenames(list, song, "tune.mp3", R.id.popup_video_share);
        menu(list, 1, R.id.popup_video_delete);
        confirmDelete();
        assertFalse(tone.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void allAudiosPlayerDialogSeeksWhilePausedAndStopsOnClose() throws Exception {
        put(sd, "song.mp3", 100);
        put(sd, "tone.mp3", 100);
        Activity activity = start(mp4tomp3_AllAudiosActivity.class, new Intent().putExtra("audioCheck", true));
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        // Tapping a row opens a player dialog holding a VideoView, a play/pause button, a seek bar
        // and a time label.
        row(list, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        VideoView video = dialog.findViewById(R.id.VideoView);
        // With a 10000 ms duration, seek bar progress 50 maps to 5000 ms, the position checked
        // below.
        shadowOf(video).setDuration(10000);
        // The dialog starts playing, so the first tap pauses.
        dialog.findViewById(R.id.play_pause).performClick();
        assertFalse(video.isPlaying());
        SeekBar bar = dialog.findViewById(R.id.player_overlay_seekbar);
        // The adapter is the seek listener, so onStopTrackingTouch is called on it as if the user
        // had lifted the thumb.
        bar.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) list.getAdapter()).onStopTrackingTouch(bar);
        dialog.findViewById(R.id.play_pause).performClick();
        assertTrue(video.isPlaying());
        // A seek made while paused is kept: resuming plays from 5000 ms.
        assertEquals(5000, video.getCurrentPosition());

        // Cancel closes the dialog; the time label is read right after it.
        dialog.findViewById(R.id.buttonCancel).performClick();
        TextView time = dialog.findViewById(R.id.player_overlay_time);
        String shown = time.getText().toString();
        // A later seek and one second of looper time leave the label unchanged, so the periodic
        // time update stopped with the dialog.
        video.seekTo(7000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown, time.getText().toString());

        // The next dialog plays from its start, so its first tap pauses.
        row(list, 1).performClick();
        // The new dialog is fetched again, since the old reference belongs to the closed one.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.play_pause).performClick();
        assertFalse(((VideoView) dialog.findViewById(R.id.VideoView)).isPlaying());
    }

    @Test
    public void allAudiosUseInCutModeOpensTheCutter() throws Exception {
        File song = put(sd, "song.mp3", 100);
        Activity activity = start(mp4tomp3_AllAudiosActivity.class, new Intent().putExtra("audioCheck", true));
        // The use item in cut mode starts the cutter with this file's path and finishes the list.
        menu(activity.findViewById(R.id.recycler_media), 0, R.id.popup_video_use);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_AudioCutterActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(song.getPath(), cut.getStringExtra("audiofilepath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allAudiosSaveInReplaceModeSetsTheSound() throws Exception {
        File song = put(sd, "song.mp3", 100);
        // audioCheck false selects the replace flow, whose player dialog offers Save.
        Activity activity = start(mp4tomp3_AllAudiosActivity.class, new Intent().putExtra("audioCheck", false));
        row(activity.findViewById(R.id.recycler_media), 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonSave).performClick();
        // Save stores the path in ReplaceSoundActivity's static selectedAudioPath and finishes the
        // list.
        assertEquals(song.getPath(), mp4tomp3_ReplaceSoundActivity.selectedAudioPath);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoViewStepsThroughTheList() {
        // The viewer needs only name and path in each FileInfo; the image files themselves are
        // never created.
        ArrayList<FileInfo> images = new ArrayList<FileInfo>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            FileInfo info = new FileInfo();
            info.name = name;
            info.path = StoragePaths.imageDir + "/" + name;
            images.add(info);
        }
        Activity activity = start(mp4tomp3_PhotoViewActivity.class, new Intent().putExtra("list", images).putExtra("position", 1));
        // The title shows the name at the given position, 1.
        assertEquals("b.png", activity.getTitle().toString());
        // From index 1 two nexts end on c.png and three previouses on a.png, so stepping stops at
        // both ends instead of wrapping (a wrap would give a.png, then c.png).
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.photo_next).performClick();
        }
        assertEquals("c.png", activity.getTitle().toString());
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.photo_previous).performClick();
        }
        assertEquals("a.png", activity.getTitle().toString());
    }

    /** Renames row 0 (file) in the open rename dialog: blank, taken, then newName, which it shares. */
    static void assertRenames(RecyclerView list, File file, String newName, int shareId) throws Exception {
        // newName is created first so the second attempt collides; it is deleted before the last
        // OK.
        File renamed = put(file.getParent(), newName, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.rename_edit);
        // A single space counts as blank input.
        edit.setText(" ");
        dialog.findViewById(R.id.rename_ok).performClick();
        assertEquals("Invalid input", edit.getError().toString());
        // The name is typed without its extension and the dialog keeps the old one, so typing c
        // for a.mp3 collides with c.mp3.
        edit.setText(newName.substring(0, newName.lastIndexOf('.')));
        dialog.findViewById(R.id.rename_ok).performClick();
        assertEquals("File name already exists", edit.getError().toString());
        // With the clashing file gone, the same text is accepted on the third OK.
        assertTrue(renamed.delete());
        dialog.findViewById(R.id.rename_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
        assertTrue(renamed.exists());
        // Row 0 now begins with the new name followed by a space.
        assertTrue(texts(row(list, 0)).startsWith(newName + " "));
        menu(list, 0, shareId);
        // The list's context is the activity, which is where the share intent is queued.
        assertShares((Activity) list.getContext(), renamed);
    }

    static void assertShares(Activity activity, File file) {
        // Share opens a chooser wrapping a send intent whose stream extra is the file's file: URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Shares, then deletes, the only file of a My Audios or My Videos list through its menu. */
    static void assertSharesAndDeletes(Class<? extends Activity> screen, File file) {
        // The screen must list only the given file, at row 0.
        Activity activity = start(screen, null);
        RecyclerView list = activity.findViewById(R.id.recycler_media);
        menu(list, 0, R.id.popup_my_video_share);
        assertShares(activity, file);
        menu(list, 0, R.id.popup_my_video_delete);
        confirmDelete();
        assertFalse(file.exists());
        // With the only file gone, row finds no child at position 0 and the empty line shows.
        assertEquals(null, row(list, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
    }

    /** Presses Yes in the delete dialog, which handles it on the main looper. */
    static void confirmDelete() {
        // Reads the latest dialog, so it must be called right after the delete item is picked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row's more button and picks itemId from its menu. */
    static void menu(RecyclerView list, int position, int itemId) {
        // The more button is tapped first, as a user would; the pick then goes straight to the
        // view holder, which is the menu listener, in a RoboMenuItem that carries only the id.
        row(list, position).findViewById(R.id.item_more).performClick();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(new RoboMenuItem(itemId));
    }

    /** Opens the first image's popup menu with its more button and picks itemId. */
    static void imageMenu(GridView grid, int itemId) {
        // Here the adapter, not a holder, receives the menu pick.
        row(grid, 0).findViewById(R.id.image_my_images_more).performClick();
        ((PopupMenu.OnMenuItemClickListener) grid.getAdapter()).onMenuItemClick(new RoboMenuItem(itemId));
    }

    /** Lays the list out and returns the row at position, null when there is none. */
    static View row(ViewGroup list, int position) {
        // Runs posted adapter updates first so the layout reflects the latest data.
        ShadowLooper.idleMainLooper();
        // Measuring and laying out at 480 by 1600 pixels makes the list create its visible
        // children, which getChildAt then returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // getChildAt gives null past the last child, which callers use to detect an empty list.
        return list.getChildAt(position);
    }

    /** The row's texts, joined by spaces. */
    static String texts(View view) {
        // A TextView yields its text, a ViewGroup the joined texts of its children, and any other
        // view an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // A space goes only before a non-empty piece that follows earlier text, so empty
            // labels add no double spaces.
            out.append(out.length() > 0 && !text.isEmpty() ? " " : "").append(text);
        }
        return out.toString();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; draining the looper
        // afterwards runs the work posted meanwhile.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static File put(String dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        // Parent folders are created as needed, which also lets a test put a file under a path
        // like v.mp4 so that it becomes a folder.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly the requested size without writing any content, and
            // resizes a file that already exists.
            out.setLength(bytes);
        }
        return file;
    }

    static void clear(File dir) {
        // listFiles is null for a missing folder or a plain file, which ends the recursion.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            // Children are emptied before their deletion because File.delete refuses a non-empty
            // folder; dir itself is kept.
            files[i].delete();
        }
    }
}
