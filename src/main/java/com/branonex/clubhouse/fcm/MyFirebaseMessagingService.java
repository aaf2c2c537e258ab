/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications whose tap
 * opens the login or main screen. onMessageReceived takes title, body, type and an optional
 * payload from the data map, or falls back to the notification part, then sendFCMNotification
 * builds and posts the notification. The payload is handed over through the body field, so it must
 * be stored before sendFCMNotification runs. For a room-created message while MainActivity is
 * running, a broadcast goes to the app instead and no notification is posted.
 */
package com.branonex.clubhouse.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonSyntaxException;
import com.branonex.clubhouse.LoginActivity;
import com.branonex.clubhouse.MainActivity;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.MyApplication;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    /**
     * Overwritten with a random id on every notification.
     */
    public int notifyID = 9001;

    public static final String PUSH_NOTIFICATION = "pushNotification";

    String checkNotificationPreference = "";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Data messages take precedence; a message with both a data map and a notification
            // part is handled from the data map only.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "FCM: " + remoteMessage.getData().toString());

                String notificationBody = remoteMessage.getData().get("body");
                String notificationTitle = remoteMessage.getData().get("title");
                String notificationType = remoteMessage.getData().get("type");

                // body is a field that is only overwritten here, so a message without a payload
                // key leaves the payload of an earlier message on this service instance in place.
                if (remoteMessage.getData().containsKey("payload")) {
                    body = remoteMessage.getData().get("payload");
                    Log.e(TAG, "Data Payload " + body);
                }
                sendFCMNotification(notificationTitle, notificationBody, notificationType);
            } else if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
                String text = remoteMessage.getNotification().getBody();
                // Notification-only messages carry an empty type, so they open the main or login
                // screen without a type extra.
                sendFCMNotification(title, text, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MyApplication myApplication;

    private void sendFCMNotification(String title, String message, String type) {
        // Random id from 1000 to 9998 (nextInt(8999) gives 0 to 8998), so a new message usually
        // adds a notification instead of replacing an earlier one; it is also the PendingIntent
        // request code below.
        notifyID = new Random().nextInt(8999) + 1000;
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Pattern in milliseconds: wait 0, vibrate 300, pause 200, vibrate 300, pause 500.
        long[] vibrate = new long[]{0, 300, 200, 300, 500};


        // The same id names the channel created below for Android O and later.
        String channelId = "fcm_default_channel";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);


//        Set Title
        mBuilder.setContentTitle(title);

//        Set text
        mBuilder.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));


        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_camera);
            mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        mBuilder.setSound(defaultSound);
        mBuilder.setVibrate(vibrate);
        // White light, 500 ms on and 500 ms off.
        mBuilder.setLights(Color.WHITE, 500, 500);
        Intent resultIntent = null;
        // Requires the app's Application class to be MyApplication; otherwise the cast throws and
        // the catch in onMessageReceived drops the message.
        myApplication = (MyApplication) getApplicationContext();

        // Without stored user info the tap opens LoginActivity, passing type along only when it is
        // non-empty.
        if (myApplication.getUserInfo() == null) {
            resultIntent = new Intent(this, LoginActivity.class);
            if (!TextUtils.isEmpty(type)) {
                resultIntent.putExtra(AppConstants.NOTIFICATION_TYPE, type);
            }
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            // A data message without a "type" key opens the main screen like any other type.
            if (AppConstants.Notifications.ROOM_CREATED.equals(type)){
                if (MainActivity.isAlive){
                    // The running app is told directly; no notification is shown
                    Intent intent = new Intent(AppConstants.BroadcastEvent.ROOMCREATED);
                    intent.setAction(AppConstants.BroadcastEvent.ROOMCREATED);
                    intent.putExtra("message", "This is my message!");
                    sendBroadcast(intent);
                    return;
                } else {
                    try {
                        resultIntent = new Intent(this, MainActivity.class);
                        // Passes the payload saved by onMessageReceived, along with the type and a
                        // marker that the launch came from a notification.
                        resultIntent.putExtra(AppConstants.INTENT, body);
                        resultIntent.putExtra(AppConstants.NOTIFICATION_TYPE, type);
                        resultIntent.putExtra(AppConstants.NOTIFICATION_FROM, AppConstants.FROM_NOTIFICATION);
                        resultIntent.setAction(Intent.ACTION_MAIN);
                        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            } else{
                resultIntent = new Intent(this, MainActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
        }

        // The request code is this notification's notifyID, so each notification keeps its own
        // PendingIntent and tapping it delivers its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is removed from the shade once tapped.
        mBuilder.setAutoCancel(true);

//        Set intents, notification shade
        mBuilder.setContentIntent(pendingIntent);

        // On Android O and later a notification is only shown on an existing channel, so the
        // channel is created before notify; creating one that already exists does not change its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Channel human readable title", importance);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

//        Send notification
        mNotificationManager.notify(notifyID, mBuilder.build());

    }

    /**
     * Set only from notification-only messages.
     */
    String title;
    /**
     * Holds the data payload of the last message that had one; starts empty.
     */
    String body = "";

}
