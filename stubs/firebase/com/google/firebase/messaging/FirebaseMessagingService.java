// Stand-in for Google's Firebase SDK, which cannot run here (no Google token or push service).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the string extras of each intent started at this service (action
 * com.google.firebase.MESSAGING_EVENT in the manifest) to onMessageReceived as a message.
 */
public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    // Not bound to, only started.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
