/*
 * Robolectric tests that drive the main screen as a user would: the storage permission request and
 * its denial dialog, the eight feature buttons and the screens they start, the remove-ads purchase
 * path, ad loading, the rating dialog and the exit prompt. Most tests build the activity through
 * startGranted, which grants both storage permissions before setup() and then drains the main
 * looper so posted work has run before anything is asserted. Results are read back from
 * Robolectric shadows: the last permission request, the latest toast and alert dialog, and the
 * queue of started intents. Some tests also read or set static state, such as the main screen's
 * selectedTab and the remove-ads flag on MyApplication.
 */
package com.quavebex.videotomp3.audiocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.InterstitialAds;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_AllAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_AllVideosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MainActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyAudiosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyImagesActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity.mp4tomp3_MyVideosActivity;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions, granted as a pair; the request test expects the activity's own
     * request to hold the same count, two.
     */
    private static final String[] STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Before
    public void setUp() {
        // Runs before every test in this class; the same call opens the setUp of the other two
        // test classes.
        TestMedia.mountStorage();
    }

    private mp4tomp3_MainActivity startGranted() {
        // Granting before the activity is built means onCreate already finds both permissions
        // held, so these tests start past the request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        mp4tomp3_MainActivity activity = Robolectric.buildActivity(mp4tomp3_MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so callers assert against a
        // settled screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void asksForStorageAndWiresTheButtonsOnlyOnceGranted() {
        // Built without a grant, so setup() leaves the activity waiting on its permission request.
        mp4tomp3_MainActivity activity = Robolectric.buildActivity(mp4tomp3_MainActivity.class).setup().get();
        // The shadow records the most recent requestPermissions call; its code, 124, is passed
        // back below so the result reaches the same handler.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // No click listener on the first button before the grant shows that the buttons are wired
        // only after permission is given.
        assertFalse(activity.findViewById(R.id.btnF1).hasOnClickListeners());

        // The shadow grant keeps the application's permission state in line with the all-granted
        // result array passed next (PERMISSION_GRANTED is 0, so new int[2] grants both).
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(124, request.requestedPermissions, new int[2]);
        assertEquals("Permission is Granted.", ShadowToast.getTextOfLatestToast());
        // The last button, btnF8, now has a listener, so the wiring ran in the grant path.
        assertTrue(activity.findViewById(R.id.btnF8).hasOnClickListeners());
    }

    @Test
    public void deniedStorageLeadsToTheSettingsDialogWhoseCancelFinishes() {
        mp4tomp3_MainActivity activity = Robolectric.buildActivity(mp4tomp3_MainActivity.class).setup().get();
        // -1 is PERMISSION_DENIED for both entries, which leads the activity to its settings
        // dialog.
        activity.onRequestPermissionsResult(124, STORAGE, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is compared, so the rest of its wording is not pinned.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Storage permission is require"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect is checked only after the main looper has run the posted
        // work.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        mp4tomp3_MainActivity activity = startGranted();
        // Buttons one to four all open the same video picker and differ only by the static
        // selectedTab, set to the button's 1-based index: btnF3 gives 3.
        int[] tabs = {R.id.btnF1, R.id.btnF2, R.id.btnF3, R.id.btnF4};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(i + 1, mp4tomp3_MainActivity.selectedTab);
            // getNextStartedActivity removes the intent it returns, so each step checks only the
            // intent from its own click.
            assertEquals(mp4tomp3_AllVideosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btnF5).performClick();
        Intent audios = shadowOf(activity).getNextStartedActivity();
        assertEquals(mp4tomp3_AllAudiosActivity.class.getName(), audios.getComponent().getClassName());
        // The fifth button opens the audio list with audioCheck true, the flag the audio list
        // tests use to choose between cutting and replacing.
        assertTrue(audios.getBooleanExtra("audioCheck", false));
        // Buttons six to eight map in order onto the three My screens.
        Class<?>[] screens = {mp4tomp3_MyAudiosActivity.class, mp4tomp3_MyVideosActivity.class, mp4tomp3_MyImagesActivity.class};
        int[] buttons = {R.id.btnF6, R.id.btnF7, R.id.btnF8};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void removeAdsPurchaseWithoutAStoreIsCancelled() throws Exception {
        mp4tomp3_MainActivity activity = startGranted();
        // more3 opens the remove-ads offer, whose message must equal the removepermenatly string
        // resource.
        activity.findViewById(R.id.more3).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.removepermenatly), shadowOf(offer).getMessage().toString());
        // Accepting starts a purchase; with no store under Robolectric it ends in the cancel
        // toast.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The toast is polled for, with a limit of 20, because the cancel can arrive after further
        // posted work.
        TestMedia.waitFor(20, () -> "Purchase cancelled,Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.isRemoveAd());
        // A cancelled purchase leaves the flag unset and the more-apps view visible, the layout
        // used while ads are on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreapps).getVisibility());
    }

    @Test
    public void theStoresAnswerReachesThePurchaseFlow() {
        mp4tomp3_MainActivity activity = startGranted();
        // 51966 is Checkout's request code; a store answer that is not OK leaves ads in place.
        shadowOf(activity).callOnActivityResult(51966, android.app.Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        // The result is handled through posted work, so the looper must run before the toast is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase cancelled,Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.isRemoveAd());
    }

    @Test
    public void removedAdsReplaceTheOfferAndSwapTheButtons() {
        // Sets the static remove-ads flag before the build, so the screen starts in its ad-free
        // layout.
        MyApplication.setRemoveAd();
        mp4tomp3_MainActivity activity = startGranted();
        assertEquals(View.GONE, activity.findViewById(R.id.moreapps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeadbutton).getVisibility());
        // Clears earlier dialogs so the null check below proves this click opened none.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.removeadbutton).performClick();
        assertEquals("Remove Ads successfully", ShadowToast.getTextOfLatestToast());
        // With ads already removed the button only shows a toast and opens no offer dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adsLoadAndFallBackWithoutFill() throws Exception {
        mp4tomp3_MainActivity activity = startGranted();
        // Both interstitial holders are static fields filled while the screen starts; the first is
        // built but not yet loaded.
        assertNotNull(InterstitialAds.interstitialAd);
        assertNotNull(InterstitialAds.facebookInterstitial);
        assertFalse(InterstitialAds.interstitialAd.isLoaded());
        // The Facebook native ad fails here; the AdMob fallback does not fill either, so both
        // ad containers stay empty.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        // Zero children in both containers means neither ad path added a view after 30 seconds of
        // looper time.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.hybridads)).getChildCount());
    }

    @Test
    public void rateDialogOkOpensTheStorePage() {
        mp4tomp3_MainActivity activity = startGranted();
        ShadowAlertDialog.reset();
        // showInterstitialAd is called until some dialog appears, at most 500 times, since the
        // rating dialog shows only after a number of calls.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            InterstitialAds.showInterstitialAd(activity);
        }
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Give us some stars!!!", shadowOf(rate).getMessage().toString());
        // OK opens a view intent for the store listing and sets the marked check flag on
        // MyApplication.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the tail of the URI is compared, the details?id= query with this package's name, so
        // scheme and host are not pinned.
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertTrue(MyApplication.isMarkedCheck());
    }

    @Test
    public void backAsksBeforeExiting() {
        mp4tomp3_MainActivity activity = startGranted();
        // The first back press only prompts; the activity must not be finishing yet.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure Want To Exit?", shadowOf(exit).getMessage().toString());
        assertFalse(activity.isFinishing());
        // Yes confirms the exit, and the finish is seen once the looper has run.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
