/*
 * Posts a reminder when its alarm fires, then restarts the scheduling chain. The broadcast carries
 * a prebuilt Notification, the deal's id and the deal's year, month and day, and the database
 * lists for that day decide whether the notification is still wanted. Afterwards, whether or not
 * it posted, it sends a broadcast to MakeTodayRestartReceiver. That receiver schedules
 * MakeTodayJobService, which sets the next alarm, so each fired alarm leads to the next one.
 */
package com.galnetec.maketoday.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galnetec.maketoday.DB;

import java.util.ArrayList;

public class NotificationPublisher extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    private static final String NOTIFICATION_CHANNEL = "MakeTodayChannel";
    private static final String TAG = "MyTAG";
    public NotificationChannel channel;

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id reads as 0, which is then looked up as the string "0".
        int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
        String year = intent.getStringExtra("year");
        String month = intent.getStringExtra("month");
        String day = intent.getStringExtra("day");
        // The database is opened only to read the three id lists, and it is closed before any
        // notification work.
        DB database = new DB(context);
        database.open();
        ArrayList<String> listDay = database.getIDListDay(year, month, day);
        ArrayList<String> listDone = database.getDone(year, month, day);
        ArrayList<String> listDeleted = database.getDeletedRepeatID();
        database.close();
        boolean condition = condition(listDeleted, listDone, listDay, String.valueOf(notificationId));
        if (condition) {
            Log.d(TAG, "onReceive: condition = TRUE");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later a notification needs a channel, so the channel is created on
            // every alarm; creating it again with the same id does not reset settings the user has
            // changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (manager != null) {
                    channel = new NotificationChannel(
                            NOTIFICATION_CHANNEL,
                            NOTIFICATION_CHANNEL,
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("MakeToday Notification Channel");
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    manager.createNotificationChannel(channel);
                    manager.notify(notificationId, notification);
                    Log.d(TAG, "onReceive: ID=" + notificationId);
                }
            } else {
                // Below O, the user's notifications_new_message preference (true by default)
                // decides whether to post; on O and later it is not read here.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                boolean getNotification = sp.getBoolean("notifications_new_message", true);
                if (getNotification) {
                    if (manager != null) {
                        manager.notify(notificationId, notification);
                    }
                }
            }
        } else {
            Log.d(TAG, "onReceive: condition = FALSE");
        }

        /*перевызываем ресивер-рестартер, чтобы запланировать следующее дело*/
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = null;
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG_MAKETODAY");
            // The ten-second timeout frees the wake lock even if the release below is never
            // reached, and it keeps the device awake long enough to hand off the restart
            // broadcast.
            wl.acquire(10000);
            Log.d(TAG, "onReceive: start wakeLock  " + "wl.isHeld() = " +wl.isHeld() + "wl.toString() = " + wl.toString());
        }

        Intent intentRestarterReceiver = new Intent(context, MakeTodayRestartReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every restart;
        // send() delivers the broadcast right away, and if the intent was cancelled only the stack
        // trace is printed.
        PendingIntent pendingIntentRestarterReceiver = PendingIntent.getBroadcast(context, 0, intentRestarterReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntentRestarterReceiver.send();
            Log.d(TAG, "onReceive: ПЕРЕВЫЗОВ СРАБОТАЛ!");
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        if (wl != null) {
       wl.release();
            Log.d(TAG, "onReceive: stop wakeLock" + " wl.isHeld() = " +wl.isHeld() + "wl.toString() = " + wl.toString());
        }


    }

    /**
     * Deleted and done ids override the day list: an id in listDeleted or listDone gives false
     * even when listDay holds it, and a null listDay gives false. Example: id "7" in listDay and
     * listDone gives false; in listDay only it gives true.
     */
    private boolean condition(ArrayList<String> listDeleted, ArrayList<String> listDone, ArrayList<String> listDay, String ID_NOTIFICATION) {
        /*NPE cannot be*/
        if (listDeleted != null) {
            if (listDeleted.contains(ID_NOTIFICATION)) {
                return false;
            }
        }

        if (listDone != null) {
            if (listDone.contains(ID_NOTIFICATION)) {
                return false;
            }
        }

        if (listDay != null) {
            if (listDay.contains(ID_NOTIFICATION)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
