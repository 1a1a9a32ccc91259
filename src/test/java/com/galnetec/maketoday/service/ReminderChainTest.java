/*
 * Drives the app's reminder path end to end under Robolectric: deals go straight into DB,
 * MakeTodayJobService runs by hand to set one alarm, and firing that alarm runs
 * NotificationPublisher, whose notification is read back from the shadow NotificationManager.
 * setUp opens the DB and takes the JobScheduler and shadow AlarmManager that every test shares.
 * Within a test the helpers run in order: addDeal, then runJob, then fire with the alarm runJob
 * returned. Reflection reaches the service's private nearest-deal search to check dates across
 * month ends.
 */
package com.galnetec.maketoday.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import com.galnetec.maketoday.DB;
import com.galnetec.maketoday.Deal;
import com.galnetec.maketoday.Helper;
import com.galnetec.maketoday.MainActivity;
import com.galnetec.maketoday.R;
import com.galnetec.maketoday.SettingsActivity;
import com.galnetec.maketoday.TodayActivity;
import com.galnetec.maketoday.receivers.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * From the day screen to a notification, with the test in the system's part: it delivers the
 * broadcasts, runs the scheduled job and fires the alarm. Deals lie ahead of the current time, so
 * the tests hold at any hour.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderChainTest {
    private Context context;
    private DB database;
    private JobScheduler jobScheduler;
    /**
     * Every alarm the job sets is recorded here, so runJob can read back the one it scheduled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = new DB(context);
        // The DB must be open before any deal is written; the month-end test also hands this same
        // handle to the service.
        database.open();
        jobScheduler = context.getSystemService(JobScheduler.class);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    /**
     * A deal at the current time plus minutes, rounded down to the minute; returns that moment.
     */
    private Calendar addDeal(int minutes, String message, int repeat) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed so the returned moment equals the alarm's trigger
        // time, e.g. 14:07:42 plus 30 minutes gives 14:37:00.000.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        int hour = at.get(Calendar.HOUR_OF_DAY);
        int minute = at.get(Calendar.MINUTE);
        // The time string pads only the minute, so 14:05 becomes "14:05" and 9:05 stays "9:05".
        // The millisecond field counts from midnight, so 14:37 gives (14*60+37)*60*1000 =
        // 52,620,000.
        database.putNewDeal(new Deal(0, String.valueOf(at.get(Calendar.YEAR)), Helper.months[at.get(Calendar.MONTH)],
                String.valueOf(at.get(Calendar.DAY_OF_MONTH)), hour + ":" + (minute <= 9 ? "0" : "") + minute,
                (hour * 60 + minute) * 60 * 1000L, message, repeat));
        return at;
    }

    private ShadowAlarmManager.ScheduledAlarm runJob() {
        // onStartJob runs the job body directly. The size check requires exactly one alarm, so a
        // second runJob in one test passes only if the earlier alarm was replaced or has fired.
        Robolectric.setupService(MakeTodayJobService.class).onStartJob(null);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private List<Notification> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Clearing jobs first means the check below proves that the firing itself scheduled job 1
        // again.
        jobScheduler.cancelAll();
        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the alarm's broadcast and any posted work before
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("restart broadcast schedules the job again", jobScheduler.getPendingJob(1));
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void openingADayBroadcastsToTheReceiverWhichSchedulesTheJob() {
        // Date extras are strings, with the month given by name.
        Intent intent = new Intent(context, TodayActivity.class)
                .putExtra("year", "2026").putExtra("month", "March").putExtra("day", "10");
        Robolectric.buildActivity(TodayActivity.class, intent).setup();
        // Idling delivers the broadcast sent on opening the day, which the receiver turns into the
        // pending job.
        shadowOf(Looper.getMainLooper()).idle();

        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(1, jobs.get(0).getId());
        assertEquals(MakeTodayJobService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void alarmAtTheNearestDealPostsANotificationThatOpensItsDay() throws Exception {
        // The later deal is added first, so the alarm must come from comparing times, not from
        // insertion order.
        addDeal(120, "later", 0);
        Calendar at = addDeal(30, "dentist", 0);

        ShadowAlarmManager.ScheduledAlarm alarm = runJob();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // With no timer chosen, the alarm fires at the deal's own minute.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent carried = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), carried.getComponent().getClassName());
        assertEquals(Helper.months[at.get(Calendar.MONTH)], carried.getStringExtra("month"));
        assertEquals(String.valueOf(at.get(Calendar.DAY_OF_MONTH)), carried.getStringExtra("day"));

        List<Notification> posted = fire(alarm);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        String time = at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE));
        assertEquals("You have a deal at " + time, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("dentist", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("MakeTodayChannel", notification.getChannelId());

        // Sending the content intent acts as a tap, which should start TodayActivity for the
        // deal's date.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TodayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(at.get(Calendar.YEAR)), opened.getStringExtra("year"));
        assertEquals(String.valueOf(at.get(Calendar.DAY_OF_MONTH)), opened.getStringExtra("day"));
    }

    @Test
    public void noNotificationForADoneDealNorForARepeatDeletedWithItsIterations() {
        Calendar at = addDeal(30, "call", 0);
        // The day holds only this deal, so index 0 gives its SQL id.
        String id = String.valueOf(database.getDay(String.valueOf(at.get(Calendar.YEAR)),
                Helper.months[at.get(Calendar.MONTH)], String.valueOf(at.get(Calendar.DAY_OF_MONTH))).get(0).getSQL_ID());
        ShadowAlarmManager.ScheduledAlarm alarm = runJob();
        // The deal is marked done after the alarm is set but before it fires, so nothing posts
        // only if the done state is checked when the alarm fires.
        database.addDone(String.valueOf(at.get(Calendar.YEAR)), Helper.months[at.get(Calendar.MONTH)],
                String.valueOf(at.get(Calendar.DAY_OF_MONTH)), id);
        assertTrue(fire(alarm).isEmpty());

        addDeal(20, "pills", 1);
        alarm = runJob();
        // The alarm's NOTIFICATION_ID extra is the deal id that deleteRepeatDeal takes, as a
        // string.
        database.deleteRepeatDeal(String.valueOf(shadowOf(alarm.operation).getSavedIntent()
                .getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0)));
        assertTrue(fire(alarm).isEmpty());
    }

    @Test
    public void timerChosenInSettingsMovesTheAlarmEarlier() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Item 0 opens the timer list, and clicking item 3 in its dialog selects the entry checked
        // as "15 min".
        shadowOf(settings.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15 min", ((ListPreference) settings.findPreference("timer_list")).getValue());

        Calendar at = addDeal(60, "train", 0);
        // A deal 60 minutes ahead with a 15 minute timer gives an alarm 45 minutes from now.
        assertEquals(at.getTimeInMillis() - 15 * 60 * 1000, runJob().getTriggerAtMs());
    }

    @Test
    public void anEditWhileTheAlarmIsPendingReachesTheNotification() {
        addDeal(30, "dentist", 0);
        // The message is edited while the first alarm is pending, under the id that alarm carries.
        database.editMessage("orthodontist", String.valueOf(shadowOf(runJob().operation).getSavedIntent()
                .getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0)));

        // Rescheduling after the edit, then firing, must post the edited text.
        assertEquals("orthodontist", fire(runJob()).get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The nearest deal after 23:50 of the given day in 2026, with the date that it is scheduled
     * under.
     */
    private String nearestAfter(MakeTodayJobService service, int month, int day) throws Exception {
        // The parameters are the start time in ms, then year, month and day, matching the values
        // built below.
        Method nearest = MakeTodayJobService.class.getDeclaredMethod("getTheNearestDeal", long.class, int.class, int.class, int.class);
        nearest.setAccessible(true);
        Field monthField = MakeTodayJobService.class.getDeclaredField("STR_SUB_MONTH");
        monthField.setAccessible(true);
        Field dayField = MakeTodayJobService.class.getDeclaredField("STR_SUB_DAY");
        dayField.setAccessible(true);
        // The month is a 0-based Calendar constant, and 23:50 places the start after every 0:05
        // and 0:15 deal of that day.
        long time = new GregorianCalendar(2026, month, day, 23, 50).getTimeInMillis();
        // STR_SUB_MONTH and STR_SUB_DAY hold the date the service stored for the deal it found.
        return ((Deal) nearest.invoke(service, time, 2026, month, day)).getMessage() + " " + monthField.get(service) + " " + dayField.get(service);
    }

    /**
     * The search for the nearest deal goes on past days without a timed deal and past each
     * month's end, and a deal that it finds keeps its date, which NotificationPublisher checks it
     * by.
     */
    @Test
    public void nearestDealSearchGoesOnPastUntimedDaysAndTheMonthEnd() throws Exception {
        // An empty time and 0 ms make this a day without a timed deal, which the search must pass
        // over.
        database.putNewDeal(new Deal(0, "2026", "March", "1", "", 0, "stretch", 1));
        database.putNewDeal(new Deal(0, "2026", "March", "31", "0:15", 15 * 60 * 1000, "first", 0));
        database.putNewDeal(new Deal(0, "2026", "April", "1", "0:15", 15 * 60 * 1000, "second", 0));
        database.putNewDeal(new Deal(0, "2026", "April", "30", "0:15", 15 * 60 * 1000, "pills", 1));
        database.putNewDeal(new Deal(0, "2026", "May", "1", "0:05", 5 * 60 * 1000, "third", 0));
        MakeTodayJobService service = Robolectric.setupService(MakeTodayJobService.class);
        Field databaseField = MakeTodayJobService.class.getDeclaredField("database");
        databaseField.setAccessible(true);
        // The service gets this test's open DB, which holds the deals above.
        databaseField.set(service, database);

        // From 23:50 on March 1, days 2 to 30 hold no timed deals, so the search reaches March 31
        // at 0:15.
        assertEquals("first March 31", nearestAfter(service, Calendar.MARCH, 1));
        // March 31's 0:15 deal is before 23:50, so the search crosses into April.
        assertEquals("second April 1", nearestAfter(service, Calendar.MARCH, 31));
        // April 30's 0:15 deal is before 23:50, so May 1 at 0:05 wins across the month end.
        assertEquals("third May 1", nearestAfter(service, Calendar.APRIL, 30));
    }
}
