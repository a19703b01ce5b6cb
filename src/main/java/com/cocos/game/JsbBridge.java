/*
 * Bridges script code and the Android activity in both directions through the engine's
 * JsbBridgeWrapper singleton. start stores the activity and registers one listener per script
 * event name; each listener goes to a public entry method, then to a private handler that logs and
 * calls a method on the activity. Results go back the other way through the CallBack methods,
 * which hop to the UI thread and dispatch a script event with the value wrapped in single quotes.
 * All paths share the static mActivity, so start must run before any event or callback is handled.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

public class JsbBridge {

    /**
     * Tag for every log line written here, whether it comes through logFun or from the direct
     * Log.d calls.
     */
    private static final String TAG = "JsbBridge";

    /**
     * Only logFun checks this flag, so it silences the handler traces but not the start and
     * MessageReceivedCallBack logging.
     */
    private static boolean isDebug = true;

    /**
     * Set only by start and null until then; every handler and callback dereferences it.
     */
    private static AppCcActivity mActivity = null;

    /**
     * Listener target for the script event "GetDeviceIDFun". msg is only logged; the id is not
     * returned here but comes back later through GetDeviceIDCallBack.
     */
    public static void getDeviceId(final String msg) {
        handleGetDeviceId(msg);
    }

    /**
     * Posts to the UI thread and dispatches "GetDeviceID" with the id in single quotes, so abc
     * reaches the script as 'abc'; this needs start to have set mActivity.
     */
    public static void  GetDeviceIDCallBack(String strID){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetDeviceID", "'" + strID + "'");
            }
        });
    }

    public static void getDeepLinkString(final String msg) {
        handleGetDeepLinkString(msg);
    }

    /**
     * Dispatches under "GetMediaVolume", the same name start listens on, so one event name carries
     * both the script's request and the reply.
     */
    public static void GetMediaVolumeCallBack(String volume){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetMediaVolume", "'"+volume+"'");
            }
        });
    }

    /**
     * Reply for the deep link id, dispatched as "GetdeepLinkID" with the value quoted.
     */
    public static void  GetdeepLinkIDCallBack(String strID){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetdeepLinkID", "'" + strID + "'");
            }
        });
    }

    /**
     * Reply carrying the id requested through the "GetAFIDStrFun" event, sent back as "GetAFID".
     */
    public static void  GetAFIDCallBack(String afID){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetAFID", "'" + afID + "'");
            }
        });
    }

    /**
     * Reply for the package name requested through "GetPkgPackNameFun", sent back as "GetPkgName".
     */
    public static void  GetPkgNameCallBack(String pkgName){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetPkgName", "'" + pkgName + "'");
            }
        });
    }

    /**
     * Reply for the value requested through "GetGIDStrFun", sent back as "GetGID".
     */
    public static void  GetGIDCallBack(String gid){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetGID", "'" + gid + "'");
            }
        });
    }

    public static void  GetFCMTokenCallBack(String fcmToken){
        // If start has not run, the token is dropped without any log or retry.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetFCMToken", "'" + fcmToken + "'");
            }
        });
    }

    /**
     * Pushes a language change to the script as "localeChange"; the guard makes a call before
     * start a silent no-op.
     */
    public static void localeChange(String lang){
        if (mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsbBridgeWrapper.getInstance().dispatchEventToScript("localeChange", "'" + lang +"'");
            }
        });
    }

    /**
     * Sends the tapped notification's title under "GetNotifyPushId", the same name the script uses
     * to ask through getNotifyPushId.
     */
    public static void  TapedNotifyCallBack(String title){
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("GetNotifyPushId", "'" + title + "'");
            }
        });
    }

    public static void  MessageReceivedCallBack(String title){
        // These lines log before the null check, so even a dropped message leaves an entry in the
        // log. They use Log.d directly, so isDebug does not silence them.
        Log.d(TAG, "MessageReceivedCallBack: jbw = " + JsbBridgeWrapper.getInstance());
        Log.d(TAG, "MessageReceivedCallBack: mActivity = " + mActivity);

        // The message is logged above but not forwarded when start has not run yet.
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // calling the JS method
                JsbBridgeWrapper.getInstance().dispatchEventToScript("ReportMessage", "'" + title + "'");
            }
        });
    }

    /**
     * Every private handler follows this pattern: trace through logFun, then one call on the
     * activity on whatever thread delivered the event.
     */
    private static void handleGetDeviceId(String msg){
        logFun("##GetDeviceIDFun" + msg);
        mActivity.GetDeviceIDFun();
    }

    private static void handleGetDeepLinkString(String msg) {
        logFun("##GetdeepLinkStrFun" + msg);
        mActivity.GetdeepLinkStrFun();
    }

    /**
     * Entry for the script event "GetAFIDStrFun"; the result returns through GetAFIDCallBack.
     */
    public static void getAppsFlyerId(final String msg) {
        handleGetAppsFlyerId(msg);
    }

    private static void handleGetAppsFlyerId(String msg) {
        logFun("##GetAFIDStrFun" + msg);
        mActivity.GetAppflyerIDFun();
    }

    /**
     * Entry for "GetPkgPackNameFun"; the result returns through GetPkgNameCallBack.
     */
    public static void getPkgPackName(final String msg) {
        handleGetPkgPackName(msg);
    }

    private static void handleGetPkgPackName(String msg) {
        logFun("##GetPkgPackName" + msg);
        mActivity.GetPkgPackNameFun();
    }

    /**
     * Entry for "GetGIDStrFun"; the result returns through GetGIDCallBack.
     */
    public static void getGid(final String msg) {
        handleGetGid(msg);
    }

    private static void handleGetGid(String msg) {
        logFun("####GetGIDStrFun" + msg);
        mActivity.GetGIDFun();
    }

    /**
     * Entry for "GetDeepLinkIDStrFun"; the result returns through GetdeepLinkIDCallBack.
     */
    public static void getDeepLinkId(final String msg) {
        handleGetDeepLinkId(msg);
    }

    private static void handleGetDeepLinkId(String msg) {
        logFun("####GetDeepLinkIDStrFun" + msg);
        mActivity.GetdeepLinkIDFun();
    }

    public static void savePicture(final String msg) {
        handleSavePicture(msg);
    }

    /**
     * Unlike the getter handlers, this one passes the script's msg on to the activity as the
     * request payload.
     */
    private static void handleSavePicture(String msg)
    {
        logFun("####Save picture " + msg);
        mActivity.savePicture(msg);
    }

    public static void setOrientation(final String msg) {
        handleSetOrientation(msg);
    }

    /**
     * Passes msg through unchanged, so the activity decides what orientation strings it accepts.
     */
    private static void handleSetOrientation(String msg)
    {
        logFun("####SetOrientation " + msg);
        mActivity.setOrientation(msg);
    }

    public static void notifyVolumeChanged(final String msg) {
        handleNotifyVolumeChanged(msg);
    }

    /**
     * Reached from the script event "GetMediaVolume"; msg is only logged and onVolumeChanged takes
     * no argument.
     */
    private static void handleNotifyVolumeChanged(String msg) {
        logFun("####onVolumeChanged " + msg);
        mActivity.onVolumeChanged();
    }

    public static void getFcmToken(final String msg) {
        handleGetFcmToken(msg);
    }

    /**
     * Reached from the script event "GetFCMToken"; the token comes back through
     * GetFCMTokenCallBack under the same name.
     */
    private static void handleGetFcmToken(String msg) {
        logFun("####GetFCMToken " + msg);
        mActivity.GetFCMToken();
    }

    public static void reportMessage(final String msg) {
        handleReportMessage(msg);
    }

    /**
     * Passes the script's msg on to the activity, unlike MessageReceivedCallBack, which carries a
     * title the other way under the same "ReportMessage" name.
     */
    private static void handleReportMessage(String msg) {
        logFun("####onReportMessage " + msg);
        mActivity.reportMsg(msg);
    }

    public static void getNotifyPushId(final String msg) {
        handleGetNotifyPushId(msg);
    }

    private static void handleGetNotifyPushId(String msg) {
        logFun("####GetNotifyPushId " + msg);
        mActivity.GetNotifyPushId();
    }

    public static void setReportEnable(final String msg) {
        handleSetReportEnable(msg);
    }

    /**
     * msg goes to the activity as is, so any parsing of the enable flag happens there.
     */
    private static void handleSetReportEnable(String msg) {
        logFun("####setReportEnable " + msg);
        mActivity.setReportEnable(msg);
    }

    /**
     * Not registered in start, so this is reached only by a direct Java call; mActivity is read
     * again inside run, at the time the UI thread executes it.
     */
    public static void crashReport(final String userId, final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.crashReport(userId, msg);
            }
        });
    }

    /**
     * Every request handler routes its trace through this method, so turning isDebug off silences
     * all of them at once.
     */
    public static void logFun(String msg)
    {
        // Checked on every call, so changing isDebug takes effect on the next trace.
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void start(AppCcActivity activity){
        // Assigned before any listener is added, so a script event that fires during registration
        // already finds the activity.
        mActivity = activity;
        JsbBridgeWrapper jbw = JsbBridgeWrapper.getInstance();

        Log.d(TAG, "JsbBridge start");

        // Each listener is keyed by the exact event name the script sends and passes msg to the
        // matching entry method.
        jbw.addScriptEventListener("GetDeviceIDFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                getDeviceId(msg);
            }
        });

        jbw.addScriptEventListener("GetdeepLinkStrFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                getDeepLinkString(msg);
            }
        });

        jbw.addScriptEventListener("GetAFIDStrFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getAppsFlyerId(msg);
            }
        });

        jbw.addScriptEventListener("GetPkgPackNameFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getPkgPackName(msg);
            }
        });

        jbw.addScriptEventListener("GetGIDStrFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getGid(msg);
            }
        });

        jbw.addScriptEventListener("GetDeepLinkIDStrFun", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getDeepLinkId(msg);
            }
        });

        jbw.addScriptEventListener("SavePic", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.savePicture(msg);
            }
        });

        jbw.addScriptEventListener("SetOrientation", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.setOrientation(msg);
            }
        });

        // Request side of the "GetMediaVolume" round trip; the reply uses the same name through
        // GetMediaVolumeCallBack.
        jbw.addScriptEventListener("GetMediaVolume", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.notifyVolumeChanged(msg);
            }
        });

        jbw.addScriptEventListener("GetFCMToken", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getFcmToken(msg);
            }
        });

        jbw.addScriptEventListener("GetNotifyPushId", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.getNotifyPushId(msg);
            }
        });

        jbw.addScriptEventListener("ReportMessage", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.reportMessage(msg);
            }
        });

        // The only registered name that starts with a lower-case letter, so the script must send
        // it exactly this way.
        jbw.addScriptEventListener("setReportEnable", new JsbBridgeWrapper.OnScriptEventListener() {
            @Override
            public void onScriptEvent(String msg) {
                JsbBridge.setReportEnable(msg);
            }
        });
    }
}
