/*
 * Forwards Firebase push events to JsbBridge. A new token goes through the same callback as
 * GetFCMToken, and a message passes only its "title" data value, or null when that key is absent.
 */
package com.cocos.game;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        JsbBridge.GetFCMTokenCallBack(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        JsbBridge.MessageReceivedCallBack(message.getData().get("title"));
    }
}
