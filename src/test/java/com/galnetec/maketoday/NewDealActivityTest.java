/*
 * Opens NewDealActivity the way a user does, through the new-deal menu item of TodayActivity on
 * March 10, 2026. It then checks what Save stores and what the day screen shows afterwards. JUnit
 * makes a new instance for each test, so database is opened again each time. today keeps the day
 * screen's controller so a test can resume it after saving.
 */
package com.galnetec.maketoday;

import static com.galnetec.maketoday.Deals.messages;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding deals from the day screen's menu, on March 10, 2026, a Tuesday.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDealActivityTest {
    private final DB database = Deals.open();
    private ActivityController<TodayActivity> today;

    private NewDealActivity openFromTheDayMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayActivity.class)
                .putExtra("year", "2026").putExtra("month", "March").putExtra("day", "10");
        today = Robolectric.buildActivity(TodayActivity.class, intent).setup();
        shadowOf(today.get()).clickMenuItem(R.id.itemNewBusiness);
        // Paused as it would be behind the new screen; resuming it later refreshes its list.
        today.pause();
        // The intent the menu item started carries the date and the weekday name.
        return Robolectric.buildActivity(NewDealActivity.class, shadowOf(today.get()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void addsATimedOneOffDealToTheDay() {
        NewDealActivity activity = openFromTheDayMenu();
        // The weekday comes from the extra that TodayActivity sent.
        assertEquals("Tuesday", ((TextView) activity.findViewById(R.id.newDealTVWeakDay)).getText().toString());
        ((EditText) activity.findViewById(R.id.newDealET)).setText("dentist");
        activity.findViewById(R.id.newDealBtnTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's callback, so onTimeSet sets the button text, the string and the
        // millisecond time before Save.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.newDealBtnSave).performClick();

        assertTrue(activity.isFinishing());
        today.resume();
        LinearLayout row = (LinearLayout) ((LinearLayout) today.get().findViewById(R.id.lvMain)).getChildAt(0);
        assertEquals("dentist", ((TextView) row.findViewById(R.id.itemMessage)).getText().toString());
        assertEquals("9:05", ((TextView) row.findViewById(R.id.itemTime)).getText().toString());
        // 9 hours and 5 minutes: 32,400,000 plus 300,000 gives 32,700,000 milliseconds.
        assertEquals(9 * 3600000 + 5 * 60000, database.getDay("2026", "March", "10").get(0).getLONG_TIME());
        // The spinner was left at position 0, no repeat, so the deal is not on the next day.
        assertEquals(emptyList(), messages(database, "2026", "March", "11"));
    }

    @Test
    public void addsAnUntimedWeeklyDeal() {
        NewDealActivity activity = openFromTheDayMenu();
        ((EditText) activity.findViewById(R.id.newDealET)).setText("yoga");
        ((Spinner) activity.findViewById(R.id.newDealSpinnerRepeat)).setSelection(3);
        activity.findViewById(R.id.newDealBtnSave).performClick();

        // No time was picked, so the deal keeps "" as its time.
        assertEquals("", database.getDay("2026", "March", "10").get(0).getTime());
        // Position 3 means every week, so the next Tuesday, the 17th, has the deal and Wednesday
        // the 11th does not.
        assertEquals(asList("yoga"), messages(database, "2026", "March", "17"));
        assertEquals(emptyList(), messages(database, "2026", "March", "11"));
    }

    @Test
    public void savingEmptyTextWarnsAndStoresNothing() {
        NewDealActivity activity = openFromTheDayMenu();
        activity.findViewById(R.id.newDealBtnSave).performClick();

        assertEquals("Please enter some business", ShadowToast.getTextOfLatestToast());
        // The warning leaves the screen open and the day empty.
        assertFalse(activity.isFinishing());
        assertEquals(emptyList(), messages(database, "2026", "March", "10"));
    }
}
