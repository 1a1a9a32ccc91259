/*
 * Finds the next deal that needs a reminder and sets one wake-up alarm that will deliver its
 * notification to NotificationPublisher. onStartJob reads the ringtone, vibration and lead-time
 * settings, opens the database and runs two searches: the nearest upcoming timed deal within today
 * and up to 31 later days, and a second deal, which is today's second upcoming timed deal or,
 * failing that, the first upcoming one tomorrow. Each search records in instance fields the date
 * where it found its deal, and onStartJob reads those fields afterwards to turn the deal's "HH:mm"
 * into an instant. It then compares the current time with each deal's time and lead-time point,
 * builds the notification and schedules it.
 */
package com.galnetec.maketoday.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galnetec.maketoday.DB;
import com.galnetec.maketoday.Deal;
import com.galnetec.maketoday.Helper;
import com.galnetec.maketoday.R;
import com.galnetec.maketoday.TodayActivity;
import com.galnetec.maketoday.receivers.NotificationPublisher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

public class MakeTodayJobService extends JobService {

    private static final String NOTIFICATION_CHANNEL = "MakeTodayChannel";
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    private static final String TAG = "MyTAG";
    /**
     * Prefix of the notification title; the deal's "HH:mm" time follows it.
     */
    private final String TITLE = "You have a deal at ";
    SharedPreferences sp;
    /**
     * Opened in onStartJob only around the two searches, which query it day by day.
     */
    private DB database;
    /**
     * Date of the nearest deal, written by nearestDealOnDay only when it finds a deal. The month is
     * the 0-based Calendar month.
     */
    private int INT_SUB_YEAR;
    private int INT_SUB_MONTH;
    private int INT_SUB_DAY;

    /*для второго вызова*/
    private int INT_SUB_YEAR_2;
    /**
     * Written by secondDealOnDay or secondDealOnNextDay for the second deal; kept apart so the
     * nearest deal's date is not overwritten.
     */
    private int INT_SUB_MONTH_2;
    private int INT_SUB_DAY_2;

    /**
     * The same date as strings for the deal's intents, with the month taken from Helper.months
     * rather than as a number; written in the same step as the INT_SUB fields.
     */
    private String STR_SUB_YEAR;
    private String STR_SUB_MONTH;
    private String STR_SUB_DAY;

    /**
     * String form of the second deal's date, written together with the INT_SUB_*_2 fields.
     */
    private String STR_SUB_YEAR_2;
    private String STR_SUB_MONTH_2;
    private String STR_SUB_DAY_2;

    /*настройки для звука и вибрации уведомления дела*/
    private String uriRingtone;
    private boolean doVibrate;


    /*ЕСЛИ ДО ПЕРВОГО ДЕЛА МЕНЬШЕ ТАЙМЕРА, УВЕДОМЛЕНИЕ СТАВИТСЯ НА ВРЕМЯ ДЕЛА; ЕСЛИ
     * ВТОРОЕ ДЕЛО ТОЖЕ В ПРЕДЕЛАХ ТАЙМЕРА, ТО ПЛАНИРУЕТСЯ ВТОРОЕ*/
    @Override
    public boolean onStartJob(JobParameters params) {
        /*getting user settings for notification*/
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        uriRingtone = sp.getString("notifications_new_message_ringtone", "content://settings/system/notification_sound");
        doVibrate = sp.getBoolean("notifications_new_message_vibrate", true);
        String timerFromUser = sp.getString("timer_list", "0 min");
        // The preference string is mapped to a lead time that is subtracted from millisecond
        // instants below, so the map's values act as milliseconds; a string absent from the map
        // yields null, and the unboxing then throws.
        int timer = Helper.timerMap.get(timerFromUser);
        /*current time*/
        GregorianCalendar gc = new GregorianCalendar(Locale.getDefault());
        int intCurrentYear = gc.get(Calendar.YEAR);
        int intCurrentMonth = gc.get(Calendar.MONTH);
        int intCurrentDay = gc.get(Calendar.DAY_OF_MONTH);
        long currentTime = gc.getTimeInMillis();

        // Both searches must run before the scheduledTime calls, because they write the INT_SUB
        // and STR_SUB fields those calls read; the database is closed before any alarm work.
        database = new DB(getApplicationContext());
        database.open();
        Deal nearestDeal = getTheNearestDeal(currentTime, intCurrentYear, intCurrentMonth, intCurrentDay);
        Deal secondDeal = getSecondDeal(currentTime, intCurrentYear, intCurrentMonth, intCurrentDay);
        database.close();
        // These stay zero when a deal is missing; only branches that have the deal use its times.
        long timeOfNearestDeal = 0;
        long timeOfSecondDeal = 0;
        long timeOfNearestSetTimer = 0;
        long timeOfSecondSetTimer = 0;
        if (nearestDeal != null) {
            timeOfNearestDeal = scheduledTime(nearestDeal, INT_SUB_YEAR, INT_SUB_MONTH, INT_SUB_DAY);
            // The reminder point is the deal's instant minus the lead time; for example, a 10:00
            // deal with a 15-minute lead gives 9:45.
            timeOfNearestSetTimer = timeOfNearestDeal - timer;
        }
        if (secondDeal != null) {
            timeOfSecondDeal = scheduledTime(secondDeal, INT_SUB_YEAR_2, INT_SUB_MONTH_2, INT_SUB_DAY_2);
            timeOfSecondSetTimer = timeOfSecondDeal - timer;
        }

        // With only a nearest deal, the alarm goes off at the reminder point if it is still ahead,
        // otherwise at the deal's own time. With a 10:00 deal and a 15-minute lead, running at
        // 9:00 sets 9:45 and running at 9:50 sets 10:00.
        if (nearestDeal != null && secondDeal == null) {
            Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            Log.d(TAG, "work 1");
            if (timeOfNearestSetTimer <= currentTime) {
                scheduleNotification(notification, timeOfNearestDeal, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            } else {
                scheduleNotification(notification, timeOfNearestSetTimer, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            }
            return false;
        } else if (nearestDeal != null && nearestDeal == secondDeal) {
            Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            Log.d(TAG, "work 2");
            if (timeOfNearestSetTimer <= currentTime) {
                scheduleNotification(notification, timeOfNearestDeal, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            } else {
                scheduleNotification(notification, timeOfNearestSetTimer, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
            }
            return false;
        } else if (nearestDeal != null && secondDeal != null && nearestDeal != secondDeal) {
            // The deals are close together, so the alarm alternates between them. With a 15-minute
            // lead, nearest 10:00 and second 10:10: at 9:30 the first reminder is set for 9:45, at
            // 9:50 the second reminder for 9:55, and at 9:57 the nearest deal's own time, 10:00.
            if ((timeOfSecondDeal - timeOfNearestDeal) <= timer) {//разница во времени меньше минут
                if (currentTime < timeOfNearestSetTimer) {
                    Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    Log.d(TAG, "work 3");
                    scheduleNotification(notification, timeOfNearestSetTimer, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    return false;
                } else if ((currentTime >= timeOfNearestSetTimer) && currentTime < timeOfSecondSetTimer) {
                    Notification notification = getNotification(secondDeal, uriRingtone, doVibrate, STR_SUB_YEAR_2, STR_SUB_MONTH_2, STR_SUB_DAY_2);
                    Log.d(TAG, "work 4");
                    scheduleNotification(notification, timeOfSecondSetTimer, secondDeal.getSQL_ID(), STR_SUB_YEAR_2, STR_SUB_MONTH_2, STR_SUB_DAY_2);
                    return false;
                } else if ((currentTime >= timeOfSecondSetTimer) && currentTime < timeOfNearestDeal) {
                    Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    Log.d(TAG, "work 5");
                    scheduleNotification(notification, timeOfNearestDeal, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    return false;
                }

            } else {
                if (currentTime < timeOfNearestSetTimer) {
                    Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    Log.d(TAG, "work 6");
                    scheduleNotification(notification, timeOfNearestSetTimer, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    return false;
                } else if ((currentTime >= timeOfNearestSetTimer) && currentTime < timeOfNearestDeal) {
                    Notification notification = getNotification(nearestDeal, uriRingtone, doVibrate, STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    Log.d(TAG, "work 7");
                    scheduleNotification(notification, timeOfNearestDeal, nearestDeal.getSQL_ID(), STR_SUB_YEAR, STR_SUB_MONTH, STR_SUB_DAY);
                    return false;
                }
            }
        }
        // Reached, for example, when no nearest deal was found; no alarm is set then. Returning
        // false tells JobScheduler the work is already finished.
        return false;
    }

    /**
     * Parses "HH:mm" from the deal. Seconds and milliseconds are zeroed so repeated runs compute the
     * same instant for a deal.
     */
    private long scheduledTime(Deal deal, int year, int month, int day) {
        String dateTime = deal.getTime();
        // A time without a colon, or with non-numeric parts, throws here, and nothing in
        // onStartJob catches it.
        String[] arrayTime = dateTime.split(":");
        int hourOfDay = Integer.valueOf(arrayTime[0]);
        int minute = Integer.valueOf(arrayTime[1]);
        // getInstance starts from now in the default time zone; every field down to the
        // millisecond is then overwritten, so only the zone carries over.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        Log.d(TAG, "MakeTodayJobService - onStopJob: stopping job with id: " + params.getJobId());
        // Returning false asks JobScheduler not to retry the job after it is stopped.
        return false;
    }

    /**
     * Looks at today first, then moves to later days until one holds an upcoming timed deal, for
     * at most 31 days. Any exception, including a time-parse failure, gives null.
     */
    private Deal getTheNearestDeal(long currentTime, int intCurrentYear, int intCurrentMonth, int intCurrentDay) {
        ArrayList<Deal> list;
        try {
            // Helper.months is indexed by the 0-based month, so the database is queried with its
            // entry for that month rather than the number.
            list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(intCurrentDay));
            if (list != null) {
                Deal nearestDeal = nearestDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, intCurrentDay);
                if (nearestDeal != null) {
                    return nearestDeal;
                } else {
                    // limit counts the later days read; the search stops after 31 of them even if
                    // none has a deal.
                    int limit = 0;
                    int currentDay = intCurrentDay;
                    do {
                        // The month rolls over before the next day is read, so that a deal found
                        // on a month's last day keeps its date and a search from it goes on at the
                        // 1st.
                        if (intCurrentMonth == Calendar.DECEMBER && currentDay == 31) {
                            intCurrentYear++;
                            intCurrentMonth = 0;
                            currentDay = 0;
                        }
                        // This check comes after the December case, so the day after the 31st
                        // becomes January 1 instead of matching here. At the last day of any other
                        // month, such as day 30 of a 30-day month, the month advances and the
                        // increment then makes the day 1.
                        if (currentDay == lastDay(intCurrentYear, intCurrentMonth)) {
                            intCurrentMonth++;
                            currentDay = 0;
                        }
                        currentDay++;
                        list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(currentDay));
                        limit++;
                    }
                    while ((list == null || nearestDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, currentDay) == null) && limit < 31);
                    // The last day is evaluated again to return its deal and record its date; if
                    // the limit ended the loop with no deal found, this gives null.
                    if (list != null)
                        return nearestDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, currentDay);
                    else return null;
                }
            } else {
                // With no list for today, the same day-by-day search starts straight from
                // tomorrow.
                int limit = 0;
                int currentDay = intCurrentDay;
                do {
                    if (intCurrentMonth == Calendar.DECEMBER && currentDay == 31) {
                        intCurrentYear++;
                        intCurrentMonth = 0;
                        currentDay = 0;
                    }
                    if (currentDay == lastDay(intCurrentYear, intCurrentMonth)) {
                        intCurrentMonth++;
                        currentDay = 0;
                    }
                    currentDay++;
                    list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(currentDay));
                    limit++;

                }
                while ((list == null || nearestDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, currentDay) == null) && limit < 31);
                if (list != null)
                    return nearestDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, currentDay);
                else return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The month is 0-based; getActualMaximum gives 28 to 31 and accounts for leap years, for
     * example 29 for February in a leap year.
     */
    private static int lastDay(int year, int month) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Keys are the deals' instants on the given date, so the TreeSet's first key is the earliest
     * one still ahead of currentTime. Two deals at the same minute share a key, and the later one
     * in the list replaces the earlier.
     */
    private Deal nearestDealOnDay(long currentTime, ArrayList<Deal> deList, int intCurrentYear, int intCurrentMonth, int currentDay) {
        HashMap<Long, Deal> map = new HashMap<>();
        TreeSet<Long> keys = new TreeSet<>();
        for (Deal deal : deList) {
            int hourOfDay;
            int minute;
            // Deals whose LONG_TIME is 0 are skipped; the rest are read from their "HH:mm" time
            // string.
            if (deal.getLONG_TIME() != 0) {
                String time = deal.getTime();
                String[] arrayTime = time.split(":");
                hourOfDay = Integer.valueOf(arrayTime[0]);
                minute = Integer.valueOf(arrayTime[1]);
            } else {
                continue;

            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, intCurrentYear);
            c.set(Calendar.MONTH, intCurrentMonth);
            c.set(Calendar.DAY_OF_MONTH, currentDay);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long time = c.getTimeInMillis();
            // The time must be strictly later than now, so a deal at the current instant or
            // earlier is never chosen.
            if (time > currentTime) {
                map.put(c.getTimeInMillis(), deal);
                keys.add(c.getTimeInMillis());
            }
        }

        // The date fields change only when a deal is found, so a day without one leaves the values
        // from an earlier success in place.
        if (keys.size() > 0) {
            INT_SUB_YEAR = intCurrentYear;
            INT_SUB_MONTH = intCurrentMonth;
            INT_SUB_DAY = currentDay;

            STR_SUB_YEAR = String.valueOf(intCurrentYear);
            STR_SUB_MONTH = Helper.months[intCurrentMonth];
            STR_SUB_DAY = String.valueOf(currentDay);
            Log.d(TAG, "nearestDealOnDay: Nearest deal.message = " + map.get(keys.first()).getMessage());
            return map.get(keys.first());
        }
        return null;
    }

    /**
     * Unlike getTheNearestDeal, this looks at one extra day only: today's second upcoming deal,
     * else the first upcoming deal of the next day, else null. Any exception is logged and gives
     * null.
     */
    private Deal getSecondDeal(long currentTime, int intCurrentYear, int intCurrentMonth, int intCurrentDay) {
        ArrayList<Deal> list;
        try {
            list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(intCurrentDay));
            if (list != null) {
                Deal secondDeal = secondDealOnDay(currentTime, list, intCurrentYear, intCurrentMonth, intCurrentDay);
                if (secondDeal != null) {
                    return secondDeal;
                } else {
                /*здесь отличие, если в исходном дне второго дела нет, то ищем в следующем*/
                    if (intCurrentMonth == Calendar.DECEMBER && intCurrentDay == 31) {
                        intCurrentYear++;
                        intCurrentMonth = 0;
                        intCurrentDay = 0;
                    }
                    if (intCurrentDay == lastDay(intCurrentYear, intCurrentMonth)) {
                        intCurrentMonth++;
                        intCurrentDay = 0;
                    }
                    list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(++intCurrentDay));
                    if (list != null) {
                        return secondDealOnNextDay(currentTime, list, intCurrentYear, intCurrentMonth, intCurrentDay);
                    }else return null;
                }
            } else {
            /*здесь отличие, если в исходном дне второго дела нет, то ищем в следующем*/
                if (intCurrentMonth == Calendar.DECEMBER && intCurrentDay == 31) {
                    intCurrentYear++;
                    intCurrentMonth = 0;
                    intCurrentDay = 0;
                }
                if (intCurrentDay == lastDay(intCurrentYear, intCurrentMonth)) {
                    intCurrentMonth++;
                    intCurrentDay = 0;
                }
                list = database.getDay(String.valueOf(intCurrentYear), Helper.months[intCurrentMonth], String.valueOf(++intCurrentDay));
                if (list != null) {
                    return secondDealOnNextDay(currentTime, list, intCurrentYear, intCurrentMonth, intCurrentDay);
                }
                else return null;
            }
        } catch (Exception e) {

            Log.d(TAG, "getSecondDeal: eror e" + e.getMessage());
            return null;
        }
    }

    /**
     * Needs at least two distinct upcoming times: it removes the earliest and returns the next
     * earliest. With upcoming deals at 9:00, 11:00 and 14:00 it returns the 11:00 deal; with only
     * one it returns null and leaves the second-deal date fields untouched.
     */
    private Deal secondDealOnDay(long currentTime, ArrayList<Deal> deList, int intCurrentYear, int intCurrentMonth, int currentDay) {
        HashMap<Long, Deal> map = new HashMap<>();
        TreeSet<Long> keys = new TreeSet<>();
        for (Deal deal : deList) {
            int hourOfDay;
            int minute;
            if (deal.getLONG_TIME() != 0) {
                String time = deal.getTime();
                String[] arrayTime = time.split(":");
                hourOfDay = Integer.valueOf(arrayTime[0]);
                minute = Integer.valueOf(arrayTime[1]);
            } else {
                continue;

            }
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, intCurrentYear);
            c.set(Calendar.MONTH, intCurrentMonth);
            c.set(Calendar.DAY_OF_MONTH, currentDay);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long time = c.getTimeInMillis();
            if (time > currentTime) {
                map.put(c.getTimeInMillis(), deal);
                keys.add(c.getTimeInMillis());
            }
        }

        if (keys.size() > 1) {
            INT_SUB_YEAR_2 = intCurrentYear;
            INT_SUB_MONTH_2 = intCurrentMonth;
            INT_SUB_DAY_2 = currentDay;

            STR_SUB_YEAR_2 = String.valueOf(intCurrentYear);
            STR_SUB_MONTH_2 = Helper.months[intCurrentMonth];
            STR_SUB_DAY_2 = String.valueOf(currentDay);
            keys.remove(keys.first());
            Log.d(TAG, "secondDealOnDay: Second deal.message = " + map.get(keys.first()).getMessage());
            return map.get(keys.first());
        }
        return null;
    }

    /**
     * Same selection as nearestDealOnDay, but it writes the second-deal date fields.
     */
    private Deal secondDealOnNextDay(long currentTime, ArrayList<Deal> deList, int intCurrentYear, int intCurrentMonth, int currentDay) {
        HashMap<Long, Deal> map = new HashMap<>();
        TreeSet<Long> keys = new TreeSet<>();
        for (Deal deal : deList) {
            int hourOfDay;
            int minute;
            if (deal.getLONG_TIME() != 0) {
                String time = deal.getTime();
                String[] arrayTime = time.split(":");
                hourOfDay = Integer.valueOf(arrayTime[0]);
                minute = Integer.valueOf(arrayTime[1]);
            } else {
                continue;

            }
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.set(Calendar.YEAR, intCurrentYear);
            c.set(Calendar.MONTH, intCurrentMonth);
            c.set(Calendar.DAY_OF_MONTH, currentDay);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long time = c.getTimeInMillis();
            if (time > currentTime) {
                map.put(c.getTimeInMillis(), deal);
                keys.add(c.getTimeInMillis());
            }
        }

        if (keys.size() > 0) {
            INT_SUB_YEAR_2 = intCurrentYear;
            INT_SUB_MONTH_2 = intCurrentMonth;
            INT_SUB_DAY_2 = currentDay;

            STR_SUB_YEAR_2 = String.valueOf(intCurrentYear);
            STR_SUB_MONTH_2 = Helper.months[intCurrentMonth];
            STR_SUB_DAY_2 = String.valueOf(currentDay);
            Log.d(TAG, "secondDealOnNextDay: Second deal.message = " + map.get(keys.first()).getMessage());
            return map.get(keys.first());
        }
        return null;
    }

    /**
     * Builds the notification for a deal; tapping it opens TodayActivity with the deal's year,
     * month and day as extras.
     */
    public Notification getNotification(Deal deal, String uriRingtone, boolean doVibrate, String year, String month, String day){
        Intent intentTodayActivity = new Intent(getApplicationContext(), TodayActivity.class);
        intentTodayActivity.putExtra("year", year);
        intentTodayActivity.putExtra("month", month);
        intentTodayActivity.putExtra("day", day);
        Log.d(TAG, "getNotification: intent for PendingIntent = " + year + "  " + month + " " + day );
        // Using the deal's SQL id as the request code gives each deal its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the date extras when one already exists for that id.
        PendingIntent pendingIntentToDetail = PendingIntent.getActivities(getApplicationContext(), deal.getSQL_ID(), new Intent[]{intentTodayActivity}, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, the channel that NotificationPublisher creates under the same id
            // governs sound, vibration and importance, so uriRingtone and doVibrate are not
            // applied here.
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL);
            builder.setContentIntent(pendingIntentToDetail);
            builder.setContentTitle(TITLE + deal.getTime());
            builder.setContentText(deal.getMessage());
            builder.setSmallIcon(R.drawable.ic_redok);
            builder.setAutoCancel(true);
            return builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(pendingIntentToDetail);
            builder.setContentTitle(TITLE + deal.getTime());
            builder.setContentText(deal.getMessage());
            builder.setSmallIcon(R.drawable.ic_redok);
            builder.setAutoCancel(true);
            // Below O, sound, priority and vibration must be set on each notification.
            builder.setSound(Uri.parse(uriRingtone));
            builder.setPriority(Notification.PRIORITY_HIGH);
            if (doVibrate) {
                // The pattern reads as: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
                long[] vibrationPattern = {0, 1000, 500, 1000};
                builder.setVibrate(vibrationPattern);
            }
            return builder.build();
        }
    }

    /**
     * delay is an absolute wall-clock time in milliseconds for RTC_WAKEUP, not an interval. With
     * request code idOwner and FLAG_UPDATE_CURRENT, a PendingIntent that already exists for this
     * deal takes the new extras. set() replaces any alarm already set for an equal PendingIntent.
     */
    private void scheduleNotification(Notification notification, long delay, int idOwner, String year, String month, String day) {
        Log.d(TAG, "scheduleNotification: ");
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationPublisher.class);
        /*здесь пересоздается "ибрал для пендинг интента, содержащий вшитый КАСТОМ интент, который будет запущен из ресивера"*/
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // NotificationPublisher matches this id, as a string, against the day's ids, done ids and
        // deleted repeat ids before posting.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, idOwner);
        // The date extras are the same strings the publisher uses to query that day from the
        // database.
        notificationIntent.putExtra("year", year);
        notificationIntent.putExtra("month", month);
        notificationIntent.putExtra("day", day);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), idOwner, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Since API 19, set() treats the trigger time as inexact, so the system may deliver
            // the alarm somewhat later; RTC_WAKEUP wakes the device when it fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, delay, pendingIntent);
            Log.d(TAG, "УВЕДОМЛЕНИЕ ЗАПЛАНИРОВАНО НА " + delay);
        }
    }
}
