/*
 * Runs the app's main menu screen for turning videos into MP3. At start it checks storage
 * permissions, and once none are pending, initViews creates the working folders and wires eight
 * menu buttons. Those buttons open the browsing screens, and selectedTab records which of four
 * video entries was picked. At the same time it loads a Facebook native ad, falls back to an AdMob
 * native ad if that fails, and starts interstitial loads through InterstitialAds. A Checkout
 * billing session is created in the constructor, started with its purchase flow and inventory in
 * onCreate, fed store results by onActivityResult, and stopped in onDestroy. A remove-ads purchase
 * records a flag in MyApplication, and onCreate, onResume, the dialogs and the ad loaders read
 * that flag to hide the more-apps row and skip ad loading.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.util.StoragePaths;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

public class mp4tomp3_MainActivity extends AppCompatActivity
        implements android.view.View.OnClickListener {

    /**
     * Static, so the value outlives this instance and needs no instance to read. onClick writes 1,
     * 2, 3 or 4 into it just before opening the all-videos screen, so it must be set before that
     * start.
     */
    public static int selectedTab = 1;
    /**
     * Checkout session bound to the Billing object held by MyApplication. It is final and built in
     * the constructor, started in onCreate, fed results in onActivityResult and stopped in
     * onDestroy.
     */
    public final ActivityCheckout adController;
    final String logTag = mp4tomp3_MainActivity.class.getSimpleName();
    public NativeAd facebookAd;
    public LinearLayout myVideosButton;
    public LinearLayout myImagesButton;
    public LinearLayout myAudiosButton;
    public LinearLayout allAudiosButton;
    /**
     * Labels such as "Read Files." added in onCreate for each permission that checkPermission
     * reports as false. Here they only decide which branch makes the request and are not shown to
     * the user.
     */
    public ArrayList<String> permissionMessages;
    /**
     * Every storage permission that checkPermission found not granted. This list is sent with
     * request code 124, both from onCreate and again from the "Yes" button of the permission
     * dialog.
     */
    public ArrayList<String> pendingPermissions;
    /**
     * onResume re-checks the storage permissions only while this is true.
     */
    public boolean permissionRequested;
    /**
     * One builder created in onCreate and reused for the retry dialog in
     * onRequestPermissionsResult. Each reuse overwrites its message and both buttons.
     */
    public AlertDialog.Builder dialogBuilder;
    FrameLayout hybridAdContainer;
    NativeAdLayout nativeAdContainer;
    LinearLayout moreAppsLayout;
    LinearLayout nativeAdView;
    Button removeAdButton;
    int screenWidth;
    int screenHeight;
    /**
     * Design height of the native ad area, in pixels of a 1280-pixel-high reference screen. It
     * starts at 330 and is set to 0 once ads are removed; resizeHybridAdContainer and
     * populateUnifiedNativeAdView scale it to the real screen.
     */
    public int adHeight;

    /**
     * Runs before onCreate, so it sets only state that needs no views. The Checkout session is
     * built here from the Billing instance fetched through MyApplication.getInstance().
     */
    public mp4tomp3_MainActivity() {
        permissionRequested = false;
        Billing licenseChecker = MyApplication.getInstance().licenseChecker;
        adController = Checkout.forActivity(this, licenseChecker);
        screenWidth = 0;
        screenHeight = 0;
        adHeight = 330;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mp4tomp3_activity_main);
        dialogBuilder = new AlertDialog.Builder(this);
        permissionMessages = new ArrayList<String>();
        pendingPermissions = new ArrayList<String>();
        permissionRequested = false;
        // Runtime storage permissions exist only from API 23. Below that they are granted at
        // install time, so the menu is set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission adds the permission to pendingPermissions whenever it is missing. It
            // returns false only when it is missing and no rationale is due. For example, on a
            // first launch with nothing granted, both labels are added and both permissions are
            // pending.
            if (!this.checkPermission(this.pendingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                this.permissionMessages.add("Read Files.");
            }
            if (!this.checkPermission(this.pendingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.permissionMessages.add("Write Files.");
            }
            // Whether or not any labels were collected, the same pending list is requested under
            // code 124. The answer arrives in onRequestPermissionsResult, which decides whether
            // initViews runs.
            if (this.pendingPermissions.size() > 0) {
                if (this.permissionMessages.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        this.requestPermissions(this.pendingPermissions.toArray(new String[this.pendingPermissions.size()]), 124);
                    }
                } else {
                    this.requestPermissions(this.pendingPermissions.toArray(new String[this.pendingPermissions.size()]), 124);
                }
            } else {
                this.initViews();
            }
        } else {
            this.initViews();
        }
        (findViewById(R.id.more1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final android.view.View view) {
                // Tries the store app's market scheme first. If no app handles it,
                // ActivityNotFoundException is caught and the same listing opens as a web page.
                try {
                    mp4tomp3_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.otherapp.one")));
                } catch (final ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    mp4tomp3_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.otherapp.one")));
                }
            }
        });
        (findViewById(R.id.more2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final android.view.View view) {
                try {
                    // Same store-app-then-web fallback, for the second listing.
                    mp4tomp3_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.otherapp.two")));
                } catch (final ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    mp4tomp3_MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.otherapp.two")));
                }
            }
        });
        (findViewById(R.id.more3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final android.view.View view) {
                // The third tile opens the same remove-ads dialog as removeAdButton.
                mp4tomp3_MainActivity.this.showRemoveAdsDialog(mp4tomp3_MainActivity.this);
            }
        });
        // Screen width and height are kept in InterstitialAds; inflateFacebookNativeAd later
        // scales the Facebook media height from screenHeight.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        InterstitialAds.screenWidth = metrics.widthPixels;
        InterstitialAds.screenHeight = metrics.heightPixels;
        // The placement id comes from resources. The listener below must be attached before loadAd
        // so that the load and error callbacks are received.
        facebookAd = new NativeAd(mp4tomp3_MainActivity.this, getResources().getString(R.string.facebook_ad_native));

        facebookAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError e) {
                // Fall back to an AdMob native ad
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Called only after a successful Facebook load, so the Facebook layout is inflated
                // only when there is an ad to show.
                inflateFacebookNativeAd(facebookAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Starts the Facebook native load. Loads for both interstitial networks are started right
        // after, without waiting for it.
        facebookAd.loadAd();
        InterstitialAds.loadAdmobInterstitial(this);
        InterstitialAds.loadFacebookInterstitial(this);

        // The session is started before the purchase flow and the inventory are created from it.
        adController.start();
        InterstitialAds.resetAdState();
        // PurchaseCallback receives the results of this default purchase flow.
        // startRemoveAdsPurchase replaces the flow with its own listener.
        adController.createPurchaseFlow(new PurchaseCallback());
        // Assigned here even though the field is declared further down, which Java allows for
        // instance fields.
        billingClient = adController.makeInventory();
        Inventory client = billingClient;
        Inventory.Request params = Inventory.Request.create();
        // The request asks for all existing purchases plus the details of the one in-app product
        // whose id is the skuproduct string; "inapp" is the in-app product type. The result goes
        // to SkuDetailsListener.
        params.loadAllPurchases();
        String skuproduct = "" + getResources().getString(R.string.skuproduct);
        params.loadSkus("inapp", skuproduct);
        client.load(params, new SkuDetailsListener());
        removeAdButton = (Button) findViewById(R.id.removeadbutton);
        removeAdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showRemoveAdsDialog(mp4tomp3_MainActivity.this);
            }
        });
        moreAppsLayout = (LinearLayout) findViewById(R.id.moreapps);
        // With ads already removed, the more-apps row is hidden and the remove-ad button shown.
        // Pressing that button then only shows a toast, because showRemoveAdsDialog checks the
        // same flag first.
        if (MyApplication.isRemoveAd()) {
            moreAppsLayout.setVisibility(View.GONE);
            removeAdButton.setVisibility(View.VISIBLE);
        }

        // nextInt(2) returns 0 or 1. If isCheck() is false the interstitial is always shown.
        // Otherwise a 1 shows the interstitial and a 0 shows the remove-ads dialog, so with i = 0
        // and isCheck() true the dialog appears.
        Random rand = new Random();
        int i = rand.nextInt(2);
        if (i == 1 || !MyApplication.isCheck()) {
            InterstitialAds.showInterstitialAd(mp4tomp3_MainActivity.this);
        } else {
            showRemoveAdsDialog(mp4tomp3_MainActivity.this);
        }
    }

    private Inventory billingClient;

    /**
     * Shows a toast if ads are already removed. Otherwise it builds a cancelable dialog whose
     * positive button starts the purchase; the negative button only closes it. The passed context
     * is used for the builder and its resources, while the toast uses this activity.
     */
    public final void showRemoveAdsDialog(Context context) {

        if (MyApplication.isRemoveAd()) {

            Toast.makeText(mp4tomp3_MainActivity.this, "Remove Ads successfully", Toast.LENGTH_SHORT).show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setMessage("" + context.getResources().getString(R.string.removepermenatly));
            builder.setPositiveButton("OK,Lets go",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRemoveAdsPurchase();
                        }
                    });
            builder.setNegativeButton("Cancle",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            // An exception from create or show is printed, not thrown, so a failed dialog does not
            // end onCreate or the click handler.
            try {
                AlertDialog alert11 = builder.create();
                alert11.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts an in-app purchase of the skuproduct item with no developer payload. The store
     * answers through onActivityResult, which forwards to adController and from there to this
     * listener. It handles results the same way as PurchaseCallback.
     */
    private void startRemoveAdsPurchase() {
        // Checkout keeps one purchase flow per request code, and onCreate created the default one.
        adController.destroyPurchaseFlow();
        adController.startPurchaseFlow(ProductTypes.IN_APP, getResources().getString(R.string.skuproduct), null, new EmptyRequestListener<Purchase>() {

            @Override
            public void onSuccess(Purchase result) {
                InterstitialAds.resetAdState();
                MyApplication.setRemoveAd();
                Toast.makeText(getApplicationContext(), "Ads removed successfully", Toast.LENGTH_SHORT).show();
                // Only the more-apps row is hidden here; removeAdButton is made visible by
                // onCreate or onResume.
                if (MyApplication.isRemoveAd()) {

                    moreAppsLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(int response, Exception e) {
                InterstitialAds.resetAdState();
                // Same treatment of response 7 as in PurchaseCallback: the purchase counts as
                // complete and the remove-ads flag is set.
                if (response == 7) {
                    MyApplication.setRemoveAd();
                    Toast.makeText(getApplicationContext(), "Ads removed successfully", Toast.LENGTH_SHORT).show();
                    if (MyApplication.isRemoveAd()) {

                        moreAppsLayout.setVisibility(View.GONE);

                    }
                } else {
                    // Every other response code, including a user cancel, ends here without
                    // changing the flag.
                    Toast.makeText(getApplicationContext(), "Purchase cancelled," + "Please try again", Toast.LENGTH_SHORT).show();
                }

            }

        });
    }

    /**
     * The store answers a purchase through this activity's result, which Checkout's purchase flow
     * has to receive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops the Checkout session before the activity is torn down, which ends the lifecycle
        // begun by start() in onCreate.
        adController.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A missing write permission closes the screen. With write granted, initViews runs only if
        // read is also granted; with write granted and read missing, nothing happens.
        if (this.permissionRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                }
            }
        }
        // Runs on every resume, so a remove-ads flag set while away from this screen takes effect
        // on return.
        if (MyApplication.isRemoveAd()) {

            moreAppsLayout.setVisibility(View.GONE);
            removeAdButton.setVisibility(View.VISIBLE);

        }

        super.onResume();
    }

    /**
     * Adds the permission to the list whenever it is not granted.
     * Returns true if it is granted or a rationale should be shown.
     */
    private boolean checkPermission(
            List<String> permissions, String permission) {
        // Below API 23 this adds nothing and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            // Missing but with a rationale due: the permission is still added and true is
            // returned. For example, after one earlier denial, WRITE is pending but no label is
            // recorded for it.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays true unless it is checked below on API 23 and up.
        boolean showRationale = true;
        if (requestCode == 124) {
            // Both storage permissions default to granted, so a permission missing from the
            // result arrays counts as granted. For example, if only WRITE was requested, READ is
            // taken as granted.
            Map hashMap = new HashMap<>();
            hashMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            hashMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // The result arrays are parallel; each entry overwrites its default, so only
            // permissions that were actually asked about can turn a value into denied.
            for (int i = 0; i < permissions.length; i++) {
                hashMap.put(permissions[i], grantResults[i]);
            }
            // Both storage permissions granted, so the menu is set up and the method returns
            // before any dialog.
            if (((Integer) hashMap.get(Manifest.permission.READ_EXTERNAL_STORAGE)).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer) hashMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)).intValue() == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission is Granted.", Toast.LENGTH_SHORT).show();
                initViews();
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first requested permission is checked. A false value after a denial
                // means the system will no longer show its prompt, so the only route left is the
                // Settings screen.
                showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!showRationale) {
                    // This dialog cannot be dismissed by tapping outside. Both buttons finish the
                    // activity: Settings first opens this app's details page, and Cancel simply
                    // closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Storage permission is require to video to mp3.Settings screen.\n\nSelect Permissions -> Enable permission");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri fromParts = Uri.fromParts("package", mp4tomp3_MainActivity.this.getPackageName(), null);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(fromParts);
                            mp4tomp3_MainActivity.this.startActivity(intent);
                            mp4tomp3_MainActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mp4tomp3_MainActivity.this.finish();
                        }
                    });
                    builder.show();
                    return;
                }
            }
            // Reached when a rationale is still due or below API 23. "Yes" asks again for the same
            // pending list under code 124, which leads back into this method; "No" closes the
            // screen.
            dialogBuilder.setMessage("Storage Permission Is Require To Make Videos From Photos.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mp4tomp3_MainActivity.this.requestPermissions(mp4tomp3_MainActivity.this.pendingPermissions.toArray(new String[mp4tomp3_MainActivity.this.pendingPermissions.size()]), 124);
                    }
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                    mp4tomp3_MainActivity.this.finish();
                }
            });
            // The title is set on the built dialog, not the builder, so the shared builder keeps
            // no title for later uses.
            final AlertDialog alert = mp4tomp3_MainActivity.this.dialogBuilder.create();
            alert.setTitle("Permission Required");
            alert.show();
        } else {
            // Request codes other than 124 are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        // The folders and listeners are set up only when external storage is mounted. Otherwise
        // the menu buttons get no click handlers. mkdir creates only the last path element, so
        // repeated calls leave existing folders as they are.
        if (StoragePaths.isExternalStorageMounted()) {
            (new File(StoragePaths.rootDir)).mkdir();
            (new File(StoragePaths.tempDir)).mkdir();
            (new File(StoragePaths.videoDir)).mkdir();
            (new File(StoragePaths.imageDir)).mkdir();
            (new File(StoragePaths.audioDir)).mkdir();

            // btnF1 to btnF4 are the four video entries and btnF5 to btnF8 the named shortcuts.
            // All eight send their clicks to this activity's onClick.
            this.categoryButton1 = (LinearLayout) this.findViewById(R.id.btnF1);
            this.categoryButton2 = (LinearLayout) this.findViewById(R.id.btnF2);
            this.categoryButton3 = (LinearLayout) this.findViewById(R.id.btnF3);
            this.categoryButton4 = (LinearLayout) this.findViewById(R.id.btnF4);
            this.allAudiosButton = (LinearLayout) this.findViewById(R.id.btnF5);
            this.myAudiosButton = (LinearLayout) this.findViewById(R.id.btnF6);
            this.myVideosButton = (LinearLayout) this.findViewById(R.id.btnF7);
            this.myImagesButton = (LinearLayout) this.findViewById(R.id.btnF8);
            this.categoryButton4.setOnClickListener(this);
            this.categoryButton2.setOnClickListener(this);
            this.categoryButton3.setOnClickListener(this);
            this.categoryButton1.setOnClickListener(this);
            this.allAudiosButton.setOnClickListener(this);
            this.myAudiosButton.setOnClickListener(this);
            this.myVideosButton.setOnClickListener(this);
            this.myImagesButton.setOnClickListener(this);
        }
    }

    public LinearLayout categoryButton1;
    public LinearLayout categoryButton2;
    public LinearLayout categoryButton3;
    public LinearLayout categoryButton4;

    @Override
    public void onClick(View view) {
        // The four video entries open the same activity and differ only in the selectedTab value
        // written first. btnF5 passes an extra, and the rest open their screen with no data.
        switch (view.getId()) {
            case R.id.btnF1:
                selectedTab = 1;
                this.openActivity(mp4tomp3_AllVideosActivity.class);
                return;
            case R.id.btnF2:
                selectedTab = 2;
                this.openActivity(mp4tomp3_AllVideosActivity.class);
                return;
            case R.id.btnF3:
                selectedTab = 3;
                this.openActivity(mp4tomp3_AllVideosActivity.class);
                return;
            case R.id.btnF4:
                selectedTab = 4;
                this.openActivity(mp4tomp3_AllVideosActivity.class);
                return;
            case R.id.btnF5:
                // The intent is built with the application context but started from this activity,
                // so it needs no new-task flag.
                Intent intent = new Intent(this.getApplicationContext(), mp4tomp3_AllAudiosActivity.class);
                intent.putExtra("audioCheck", true);
                this.startActivity(intent);
                return;
            case R.id.btnF6:
                this.openActivity(mp4tomp3_MyAudiosActivity.class);
                return;
            case R.id.btnF7:
                this.openActivity(mp4tomp3_MyVideosActivity.class);
                break;
            case R.id.btnF8:
                this.openActivity(mp4tomp3_MyImagesActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The Facebook interstitial is asked to show first, then the exit dialog opens. The
        // superclass is not called, so Back alone never closes the screen; only "Yes" finishes it.
        InterstitialAds.showFacebookInterstitial(mp4tomp3_MainActivity.this);


        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Exit Alert");
        alertDialog.setMessage("Are You Sure Want To Exit?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final android.content.DialogInterface dialog, final int which) {
                mp4tomp3_MainActivity.this.finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final android.content.DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Builds an explicit intent from the application context and starts it from this activity.
     */
    private void openActivity(Class activityClass) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), activityClass);
        startActivity(intent);
    }

    /**
     * Returns early with adHeight set to 0 when ads are removed. Otherwise it stores the screen
     * size and scales adHeight to the real screen with integer math: a 1920-pixel-high screen with
     * adHeight 330 gives 1920*330/1280 = 495 pixels.
     */
    private void resizeHybridAdContainer() {
        if (MyApplication.isRemoveAd()) {
            adHeight = 0;
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        hybridAdContainer = (FrameLayout) findViewById(R.id.hybridads);
        // Heights are given for a 1280 pixel high reference screen
        ((FrameLayout.LayoutParams) hybridAdContainer.getLayoutParams()).height = screenHeight * adHeight / 1280;
    }

    /**
     * Runs only from the Facebook error callback. It does nothing once ads are removed, and
     * otherwise requests one unified native ad whose video assets start muted.
     */
    private void loadAdmobNativeAd() {
        if (MyApplication.isRemoveAd()) {
            adHeight = 0;
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Must run before populateUnifiedNativeAdView, because it sets screenHeight and
                // hybridAdContainer. With screenHeight still 0, the media height computed there
                // would be 0.
                resizeHybridAdContainer();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Replaces any earlier ad so the container holds only the newest one.
                hybridAdContainer.removeAllViews();
                hybridAdContainer.addView(adView);
            }
        });
        builder.withAdListener(new AdListener() {
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        // The loader is built and fires a single request; the loaded listener above handles the
        // result.
        builder.withAdListener(new AdListener() {
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Clears any earlier view binding of the ad first. It then inflates the Facebook layout with
     * attach set to false, adds it to native_ad_container itself, and puts the AdChoices view at
     * index 0 of ad_choices_container. The media height uses the screen height stored in onCreate:
     * 1920*200/1280 = 300 pixels on a 1920-pixel-high screen.
     */
    private void inflateFacebookNativeAd(NativeAd ad) {
        ad.unregisterView();
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(mp4tomp3_MainActivity.this);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mp4tomp3_MainActivity.this, ad, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        ((LinearLayout.LayoutParams) nativeAdMedia.getLayoutParams()).height = InterstitialAds.screenHeight * 200 / 1280;

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Only the call-to-action button goes in the clickable list; the media view and icon are
        // passed to registerViewForInteraction separately.
        List<View> nativeAdViews = new ArrayList<>();
        nativeAdViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        ad.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, nativeAdViews);
    }

    /**
     * Video ads go into the media view and image ads into the image view, each with the same
     * scaled height. An adHeight of 300 or less gives height 0. With 330, (int)(330/2.7) = 122,
     * and on a 1920-pixel-high screen 122*1920/1280 = 183 pixels.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        VideoController videoController = ad.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media);
        ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
        int mediaHeight = (adHeight <= 300 ? 0 : (int) (adHeight / 2.7)) * screenHeight / 1280;
        ((LinearLayout.LayoutParams) mediaView.getLayoutParams()).height = mediaHeight;
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).height = mediaHeight;
        // Video content uses the media view and hides the image view. Otherwise the image view is
        // registered and shows the first image, if the list has one.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
            videoController.getAspectRatio();
        } else {
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        // The icon and advertiser assets may be null; their views are hidden then, so no empty
        // slot is left.
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is attached last, after every asset view has been registered and filled.
        adView.setNativeAd(ad);
    }

    /**
     * Listener of the default purchase flow created in onCreate. It handles results the same way
     * as the listener in startRemoveAdsPurchase.
     */
    final class PurchaseCallback extends EmptyRequestListener<Purchase> {
        private PurchaseCallback() {
        }

        @Override
        public final void onError(int response, Exception e) {
            new StringBuilder("on error = response =").append(response).append(" e = ").append(e.getMessage());
            InterstitialAds.resetAdState();
            // 7: the item is already owned
            if (response == 7) {
                MyApplication.setRemoveAd();
                Toast.makeText(mp4tomp3_MainActivity.this.getApplicationContext(), "Ads removed successfully", Toast.LENGTH_SHORT).show();
                if (MyApplication.isRemoveAd()) {
                    moreAppsLayout.setVisibility(View.GONE);
                }
                return;
            }
            // Any response other than 7 leaves the flag unset and shows a retry toast.
            Toast.makeText(mp4tomp3_MainActivity.this.getApplicationContext(), "Purchase cancelled,Please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onSuccess(Purchase obj) {
            InterstitialAds.resetAdState();
            MyApplication.setRemoveAd();
            Toast.makeText(mp4tomp3_MainActivity.this.getApplicationContext(), "Ads removed successfully", Toast.LENGTH_SHORT).show();
            if (MyApplication.isRemoveAd()) {
                moreAppsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the inventory requested in onCreate. The loaded products are not inspected; the
     * only effect is calling InterstitialAds.resetAdState.
     */
    final class SkuDetailsListener implements Inventory.Callback {
        private SkuDetailsListener() {
        }

        @Override
        public final void onLoaded(Inventory.Products result) {

            InterstitialAds.resetAdState();
        }
    }
}
