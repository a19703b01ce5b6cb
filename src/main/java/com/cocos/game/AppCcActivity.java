/*
 * Answers requests from the game's scripts. onCreate hands the activity to JsbBridge.start, and
 * each public method either reads one value from the device, the current intent or a service and
 * passes it to a JsbBridge callback, or acts on a string argument. Two fields keep state between
 * calls: reportEnable gates reportMsg, and language holds the last seen locale language so that
 * onConfigurationChanged reports only real changes. onNewIntent replaces the stored intent, so the
 * deep link and notification getters read the latest one.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AppCcActivity extends Activity {

    private static final String TAG = "AppCcActivity";

    /**
     * Starts true, so events are reported until setReportEnable is called, and then only while its
     * last argument was exactly "true".
     */
    private boolean reportEnable = true;

    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first locale's language code, for example "en", is the baseline that
        // onConfigurationChanged compares against.
        language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        JsbBridge.start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent. The deep link and
        // notification getters would then answer with stale data, for example "gift" instead of
        // "bonus".
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String lang = newConfig.getLocales().get(0).getLanguage();
        // Going from en to fr calls localeChange once with "fr". A second configuration change
        // that still says fr calls nothing.
        if (!lang.equals(language)) {
            language = lang;
            JsbBridge.localeChange(lang);
        }
    }

    public void GetDeviceIDFun() {
        JsbBridge.GetDeviceIDCallBack(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public void GetPkgPackNameFun() {
        JsbBridge.GetPkgNameCallBack(getPackageName());
    }

    /**
     * Sends the whole URI text, or null when the intent carries no data. It shares the callback
     * with GetdeepLinkIDFun.
     */
    public void GetdeepLinkStrFun() {
        Uri uri = getIntent().getData();
        JsbBridge.GetdeepLinkIDCallBack(uri == null ? null : uri.toString());
    }

    public void GetdeepLinkIDFun() {
        Uri uri = getIntent().getData();
        JsbBridge.GetdeepLinkIDCallBack(uri == null ? null : uri.getQueryParameter("id"));
    }

    public void GetAppflyerIDFun() {
        JsbBridge.GetAFIDCallBack(AppsFlyerLib.getInstance().getAppsFlyerUID(this));
    }

    public void GetGIDFun() {
        // The id is fetched on a new thread, so the callback runs off the main thread. If the
        // fetch fails, the error is only logged and no callback is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsbBridge.GetGIDCallBack(AdvertisingIdClient.getAdvertisingIdInfo(AppCcActivity.this).getId());
                } catch (Exception e) {
                    Log.e(TAG, "GetGIDFun", e);
                }
            }
        }).start();
    }

    public void GetFCMToken() {
        // Only success is handled, so a failed token request leaves the script without any reply.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                JsbBridge.GetFCMTokenCallBack(token);
            }
        });
    }

    public void onVolumeChanged() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The current music stream volume is sent as a decimal string, for example 7 becomes "7".
        JsbBridge.GetMediaVolumeCallBack(String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
    }

    public void GetNotifyPushId() {
        // The "title" extra of the current intent, or null when it is absent.
        JsbBridge.TapedNotifyCallBack(getIntent().getStringExtra("title"));
    }

    /**
     * Copies the file into the public Pictures folder under the same name, replacing any existing
     * file there. If the copy fails, the path is logged and the method returns before the media
     * scan. After a successful copy, the scan makes the file visible to gallery apps.
     */
    public void savePicture(String path) {
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, source.getName());
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "savePicture " + path, e);
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{target.getPath()}, null, null);
    }

    public void setOrientation(String msg) {
        // Any argument other than exactly "landscape", including null, selects sensor portrait.
        setRequestedOrientation("landscape".equals(msg)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void setReportEnable(String msg) {
        // "true".equals also turns reporting off for a null argument, rather than throwing.
        reportEnable = "true".equals(msg);
    }

    public void reportMsg(String msg) {
        if (reportEnable) {
            // Only the event name is sent, with no event values.
            AppsFlyerLib.getInstance().logEvent(this, msg, null);
        }
    }

    /**
     * The user id is set before the exception is recorded, so the report carries it. The id also
     * stays set for later reports.
     */
    public void crashReport(String userId, String msg) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
        FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
    }
}
