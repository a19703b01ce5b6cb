// Stand-in for the Cocos engine's script bridge, which can't run here. The native half is what
// JsbBridge uses; the script half is what the game's scripts use, and what a test plays.
package com.cocos.lib;

import java.util.HashMap;
import java.util.Map;

public class JsbBridgeWrapper {

    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();

    private final Map<String, OnScriptEventListener> nativeListeners = new HashMap<>();
    private final Map<String, OnScriptEventListener> scriptListeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        // Each event name keeps only its latest listener here, unlike the Cocos class, which keeps
        // a list per name and calls every listener added.
        nativeListeners.put(eventName, listener);
    }

    public void dispatchEventToScript(String eventName, String arg) {
        dispatch(scriptListeners, eventName, arg);
    }

    public void addNativeEventListener(String eventName, OnScriptEventListener listener) {
        scriptListeners.put(eventName, listener);
    }

    public void dispatchEventToNative(String eventName, String arg) {
        dispatch(nativeListeners, eventName, arg);
    }

    private static void dispatch(Map<String, OnScriptEventListener> listeners, String eventName, String arg) {
        OnScriptEventListener listener = listeners.get(eventName);
        if (listener != null) {
            listener.onScriptEvent(arg);
        }
    }
}
