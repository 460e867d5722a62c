/*
 * Handles each incoming data message in three steps. It saves the title and description through
 * DatabaseHandler, builds an intent for MainActivity that carries both as extras, and posts a
 * notification whose tap sends that intent. The id returned by the database insert is both the
 * PendingIntent request code and the notification id, so messages saved under different ids
 * neither replace each other's notification nor share a pending intent.
 */
package com.evrito.fiber.parameter.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Keeps each pushed message (title, description) for the notification screen and shows it on the
 * app's channel; a tap opens MainActivity with the message as extras.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Only the data payload is read, and a message without a "title" or "description" key
        // gives null here.
        String title = data.get("title");
        String description = data.get("description");
        System.out.println("push message==" + data);
        // The long row id is narrowed to int, because both the request code and the notification
        // id take an int.
        int id = (int) new DatabaseHandler(this).addNotification(title, description);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        // CLEAR_TOP makes a running MainActivity start again with these extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
        // these new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
