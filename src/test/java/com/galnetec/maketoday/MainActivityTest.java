/*
 * Drives MainActivity under Robolectric and reads the title and day rows it builds. title reads
 * the month label. row reads a day's row text, where day n is child n-1 because rows are added
 * from day 1 on. The tests cover the deals shown for the current month, stepping across a year
 * end, and the round trip from a tapped day to TodayActivity and back.
 */
package com.galnetec.maketoday;

import static com.galnetec.maketoday.Deals.add;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * The launcher's month of deals.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainTVMonth)).getText().toString();
    }

    private static String row(MainActivity activity, int day) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.mainDays)).getChildAt(day - 1)).getText().toString();
    }

    @Test
    public void startsOnTheCurrentMonthWithItsDeals() {
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        String month = Helper.months[now.get(Calendar.MONTH)];
        DB database = Deals.open();
        // These are stored before the activity starts, so the first fillMonth, run when setup
        // resumes it, already sees them.
        add(database, year, month, "1", "9:00", "dentist", 0);
        add(database, year, month, "2", "", "gym", 3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(month + " " + year, title(activity));
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), ((LinearLayout) activity.findViewById(R.id.mainDays)).getChildCount());
        assertEquals("1 " + Helper.getDayOfWeek(year, month, "1") + "\n9:00 dentist", row(activity, 1));
        assertEquals("2 " + Helper.getDayOfWeek(year, month, "2") + "\ngym", row(activity, 2));
        // The weekly deal from the 2nd shows again on the 9th but not on the 10th. An untimed deal
        // has no time before its message.
        assertEquals("9 " + Helper.getDayOfWeek(year, month, "9") + "\ngym", row(activity, 9));
        assertEquals("10 " + Helper.getDayOfWeek(year, month, "10"), row(activity, 10));
    }

    @Test
    public void nextAndPreviousCrossTheYearEnd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Steps forward from the current month. In December the loop does not run, so the year is
        // still the current one.
        while (!title(activity).startsWith("December")) {
            activity.findViewById(R.id.mainBtnNext).performClick();
        }
        assertEquals("December " + year, title(activity));

        activity.findViewById(R.id.mainBtnNext).performClick();
        assertEquals("January " + (year + 1), title(activity));
        // January has 31 days, so the row count checks that the days were rebuilt for the new
        // month.
        assertEquals(31, ((LinearLayout) activity.findViewById(R.id.mainDays)).getChildCount());
        activity.findViewById(R.id.mainBtnPrevious).performClick();
        assertEquals("December " + year, title(activity));
    }

    @Test
    public void tappingADayOpensItAndTheMonthShowsWhatChangedThere() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String[] monthYear = title(activity).split(" ");
        // Added after the month was filled, on the 5th of the month shown.
        add(Deals.open(), monthYear[1], monthYear[0], "5", "8:00", "dentist", 0);

        ((LinearLayout) activity.findViewById(R.id.mainDays)).getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(monthYear[1] + " " + monthYear[0] + " 5",
                intent.getStringExtra("year") + " " + intent.getStringExtra("month") + " " + intent.getStringExtra("day"));

        // The month screen is stopped while the day screen runs, so restarting it goes through
        // onResume again.
        controller.pause().stop();
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, intent).setup().get();
        ((LinearLayout) today.findViewById(R.id.lvMain)).getChildAt(0).performClick();
        // The first and only row of the 5th is the one-off deal, which is deleted without a
        // dialog.
        today.findViewById(R.id.tvDelete).performClick();
        // Lets posted main-thread work run before the month is checked.
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        // After the resume, the row holds only the day number and weekday, so the month was read
        // from the database again.
        assertEquals("5 " + Helper.getDayOfWeek(monthYear[1], monthYear[0], "5"), row(activity, 5));
    }
}
