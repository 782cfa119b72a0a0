/*
 * Turns each incoming Firebase data message into a system notification that opens TopActivity, and
 * stores refreshed push tokens. onMessageReceived copies the message's data map into a Bundle,
 * takes the message text and novel_id from it, and posts one notification. The notification's tap
 * intent carries that novel_id and a notification flag. Any exception while building or posting
 * the notification is swallowed, so a bad message produces no notification and no crash.
 */
package jp.co.draredex.novelchan.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.TopActivity;

public class FirebaseIntentService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        try {
            System.out.println("push");
            // message and novel_id are null when the payload lacks those keys; a null novel_id is
            // still put on the intent.
            String message = extras.getString("message");
            String portia="novel_id";
            String documento = extras.getString(portia);

            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent notificationIntent=new Intent(this,TopActivity.class);
            notificationIntent.putExtra("notification",true);
            notificationIntent.putExtra("novel_id",documento);
            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // overwrites its extras with the latest novel_id.
            int reqID = 1;
            final PendingIntent actionIntent =
                    PendingIntent.getActivity(this, reqID,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Channels exist only from Android O; re-creating the existing "novel" channel on
            // every message keeps its importance and the user's settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("novel", "プッシュ通知", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(notificationChannel);
            }

            final Notification.Builder builder = new Notification.Builder(this);

            builder.setContentIntent(actionIntent);
            builder.setSmallIcon(R.drawable.android_icon);
            builder.setContentTitle("のべるちゃん");
            builder.setContentText(message);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);

            // From O onward the channel's importance governs the alert, so this priority only
            // affects older versions.
            builder.setPriority(Notification.PRIORITY_HIGH);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                builder.setChannelId("novel");
            }


            // A fixed id of 0 means each new push replaces the previous notification instead of
            // adding another.
            int notificationID = 0;
            manager.notify(notificationID, builder.build());

        }catch(Exception e){

        }

    }

    @Override
    public void onNewToken(String s) {
        // Hands each new registration token to PushRegistration for storage.
        PushRegistration.storeRegistrationId(this, s);
    }

}
