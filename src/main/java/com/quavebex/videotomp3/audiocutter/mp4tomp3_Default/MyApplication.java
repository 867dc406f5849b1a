/*
 * Application subclass whose onCreate publishes the app name and a private preferences file
 * through static fields and starts the Audience Network SDK. The static flag accessors read and
 * write that file through those fields, so none of them may be called before onCreate has run.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Default;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.facebook.ads.AudienceNetworkAds;
import com.quavebex.videotomp3.audiocutter.R;

import org.solovyev.android.checkout.Billing;

public class MyApplication
        extends Application {
    public static String appName;
    static SharedPreferences.Editor prefsEditor;
    public final Billing licenseChecker = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public final String getPublicKey() {
            return "YOUR_LICENSE_KEY";
        }
    });
    private static MyApplication instance;
    static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty VmPolicy builder enables no checks and replaces any VM policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        appName = getString(R.string.app_name);
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        AudienceNetworkAds.initialize(this);
    }

    /**
     * setCheck and markCheck write the same "check" key, and isCheck and isMarkedCheck both read
     * it. "checked" is a separate flag.
     */
    public static void setCheck() {
        prefsEditor.putBoolean("check", true).commit();
    }

    public static boolean isCheck() {
        return prefs.getBoolean("check", false);
    }

    public static void markCheck() {
        prefsEditor.putBoolean("check", true).commit();
    }

    public static boolean isMarkedCheck() {
        return prefs.getBoolean("check", false);
    }

    public static void setChecked() {
        prefsEditor.putBoolean("checked", true).commit();
    }

    public static boolean isChecked() {
        return prefs.getBoolean("checked", false);
    }

    /**
     * The framework constructs the application before calling onCreate, so getInstance returns it
     * even before onCreate runs.
     */
    public MyApplication() {
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setRemoveAd() {
        prefsEditor.putBoolean("RemoveAd", true).commit();
    }

    public static boolean isRemoveAd() {
        return prefs.getBoolean("RemoveAd", false);
    }
}
