/*
 * Robolectric tests that drive AppCcActivity the way the game's scripts would, through the stubbed
 * JsbBridgeWrapper. send dispatches an event to the native side and then drains the main looper.
 * ask also listens for a reply name and polls for up to about two seconds, so answers from
 * background threads still arrive. Replies come back wrapped in single quotes, and a null value
 * arrives as 'null', as the assertions show.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsbBridgeTest {

    /**
     * Maps each reply name to the last argument received under it. ask clears its key first, so an
     * older reply is never taken for a new one.
     */
    private final Map<String, String> received = new HashMap<>();

    private ActivityController<AppCcActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so JsbBridge.start has run
        // before any event is sent.
        return Robolectric.buildActivity(AppCcActivity.class, intent).setup();
    }

    private AppCcActivity launch() {
        return launch(null).get();
    }

    /** Plays the script: sends event with msg and runs what the app posts to its main thread. */
    private void send(String event, String msg) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative(event, msg);
        // Runs the tasks posted to the main thread, so replies made there have arrived when send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends event and returns what comes back to the script under reply, waiting for a background thread. */
    private String ask(String event, String reply) throws InterruptedException {
        received.remove(reply);
        listen(reply);
        send(event, "");
        // Up to 200 rounds of 10 ms for replies from background threads, such as the one GetGIDFun
        // starts. If nothing comes back, received.get returns null.
        for (int i = 0; i < 200 && !received.containsKey(reply); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.get(reply);
    }

    private void listen(String reply) {
        JsbBridgeWrapper.getInstance().addNativeEventListener(reply, arg -> received.put(reply, arg));
    }

    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void deviceIdAndPackageName() throws Exception {
        AppCcActivity activity = launch();
        // Setting the id after launch still works, because GetDeviceIDFun reads it at call time.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        assertEquals("'abc123'", ask("GetDeviceIDFun", "GetDeviceID"));
        assertEquals("'com.cocos.game'", ask("GetPkgPackNameFun", "GetPkgName"));
    }

    @Test
    public void deepLink() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("com.cocos.game://open?id=42")));
        assertEquals("'com.cocos.game://open?id=42'", ask("GetdeepLinkStrFun", "GetdeepLinkID"));
        // The event name differs from the activity's method name, and both deep link requests
        // answer under the same reply name.
        assertEquals("'42'", ask("GetDeepLinkIDStrFun", "GetdeepLinkID"));
        launch();
        // A launch without data makes the id reply 'null'.
        assertEquals("'null'", ask("GetDeepLinkIDStrFun", "GetdeepLinkID"));
    }

    @Test
    public void attributionAndAdvertisingIds() throws Exception {
        launch();
        // Thirty-six hex digits and dashes is the UUID form that the AppsFlyerLib and
        // AdvertisingIdClient stubs produce.
        assertTrue(ask("GetAFIDStrFun", "GetAFID").matches("'[0-9a-f-]{36}'"));
        assertTrue(ask("GetGIDStrFun", "GetGID").matches("'[0-9a-f-]{36}'"));
    }

    @Test
    public void pushTokenAndTappedNotification() throws Exception {
        ActivityController<AppCcActivity> controller = launch(new Intent().putExtra("title", "gift"));
        assertTrue(ask("GetFCMToken", "GetFCMToken").matches("'[0-9a-f-]{36}'"));
        assertEquals("'gift'", ask("GetNotifyPushId", "GetNotifyPushId"));
        // The new intent reaches onNewIntent, and setIntent there is what turns the answer into
        // 'bonus'.
        controller.newIntent(new Intent().putExtra("title", "bonus"));
        assertEquals("'bonus'", ask("GetNotifyPushId", "GetNotifyPushId"));
    }

    @Test
    public void mediaVolume() throws Exception {
        AppCcActivity activity = launch();
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        assertEquals("'7'", ask("GetMediaVolume", "GetMediaVolume"));
    }

    @Test
    public void savePicture() throws Exception {
        AppCcActivity activity = launch();
        File shot = new File(activity.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // send drains the main looper, so the copy has finished by the time the file is read back.
        send("SavePic", shot.getPath());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        assertEquals(3, Files.readAllBytes(saved.toPath()).length);

        // A missing source copies nothing and logs under the AppCcActivity tag with its path.
        send("SavePic", new File(activity.getCacheDir(), "missing.png").getPath());
        assertFalse(new File(saved.getParentFile(), "missing.png").exists());
        assertTrue(logged("AppCcActivity", "missing.png"));
    }

    @Test
    public void orientation() {
        AppCcActivity activity = launch();
        send("SetOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        send("SetOrientation", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void reportMessageFollowsReportEnable() {
        launch();
        send("ReportMessage", "level_up");
        // The AppsFlyerLib stub logs "logEvent" plus the event name, so the log stands in for a
        // sent event.
        assertTrue(logged("AppsFlyerLib", "logEvent level_up"));
        send("setReportEnable", "false");
        send("ReportMessage", "level_two");
        assertFalse(logged("AppsFlyerLib", "logEvent level_two"));
        send("setReportEnable", "true");
        send("ReportMessage", "level_three");
        assertTrue(logged("AppsFlyerLib", "logEvent level_three"));
    }

    @Test
    public void crashReport() {
        launch();
        // Calls JsbBridge directly with two arguments, rather than through a script event.
        JsbBridge.crashReport("player7", "boom");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(item -> item.msg.contains("player7") && item.throwable.getMessage().equals("boom")));
    }

    @Test
    public void localeChangeOnlyWhenTheLanguageChanges() {
        AppCcActivity activity = launch();
        // A copy of the current configuration, so only the locale differs.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(Locale.FRENCH);
        listen("localeChange");
        activity.onConfigurationChanged(config);
        assertEquals("'fr'", received.remove("localeChange"));
        // The reply from the first change was removed above, so a null here proves the unchanged
        // language sent nothing.
        activity.onConfigurationChanged(config);
        assertNull(received.get("localeChange"));
    }

    @Test
    public void pushMessageAndNewToken() {
        launch();
        AppMessagingService service = Robolectric.setupService(AppMessagingService.class);
        listen("ReportMessage");
        listen("GetFCMToken");
        // No activity request is involved: the service calls JsbBridge itself. The "sale" title
        // comes back under the ReportMessage reply name.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "sale")));
        service.onNewToken("token9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("'sale'", received.get("ReportMessage"));
        assertEquals("'token9'", received.get("GetFCMToken"));
    }
}
