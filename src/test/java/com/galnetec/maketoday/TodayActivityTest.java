/*
 * Runs TodayActivity for a given day of March 2026 and checks its list, its selection toolbar and
 * each toolbar action against what DB then returns. setUp stores two deals on the 10th, a one-off
 * "lunch" at 13:00 and an every-day "gym" at 7:30, and keeps their ids. The list sorts by time, so
 * on the 10th gym is row 0 and lunch is row 1, while only gym shows on other days. open builds a
 * new screen each time, so a second open reads the stored state again rather than the first
 * screen's views.
 */
package com.galnetec.maketoday;

import static com.galnetec.maketoday.Deals.add;
import static com.galnetec.maketoday.Deals.messages;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The day screen driven as a user drives it, on March 10, 2026, a Tuesday.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayActivityTest {
    private DB database;
    private String lunch;
    private String gym;

    @Before
    public void setUp() {
        database = Deals.open();
        // add returns the stored id as a string, the form that getDeal takes and storedDone is
        // compared with.
        lunch = add(database, "2026", "March", "10", "13:00", "lunch", 0);
        gym = add(database, "2026", "March", "10", "7:30", "gym", 1);
    }

    private TodayActivity open(String day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayActivity.class)
                .putExtra("year", "2026").putExtra("month", "March").putExtra("day", day);
        return Robolectric.buildActivity(TodayActivity.class, intent).setup().get();
    }

    private static View row(TodayActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.lvMain)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs whatever the button posted before the test reads the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDayWithARowForEachDeal() {
        TodayActivity activity = open("10");

        assertEquals("March", text(activity.getWindow().getDecorView(), R.id.newDealTVMonth));
        assertEquals("10", text(activity.getWindow().getDecorView(), R.id.newDealTVDay));
        assertEquals("Tuesday", text(activity.getWindow().getDecorView(), R.id.newDealTVWeakDay));
        // Two rows, gym at 7:30 before lunch at 13:00, and lunch starts unchecked.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.lvMain)).getChildCount());
        assertEquals("gym", text(row(activity, 0), R.id.itemMessage));
        assertEquals("7:30", text(row(activity, 0), R.id.itemTime));
        assertEquals("lunch", text(row(activity, 1), R.id.itemMessage));
        assertFalse(((CheckBox) row(activity, 1).findViewById(R.id.itemCB)).isChecked());
    }

    /**
     * The done list as the year table stores it.
     */
    private static String storedDone(String day) {
        // Reads the database file directly and read-only, and closes it in finally whatever the
        // query does.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("business_calendar_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads the done column of the y2026 row for the given March day; once lunch is marked, it
        // holds exactly lunch's id.
        try (Cursor cursor = db.rawQuery("SELECT done FROM y2026 WHERE month = ? AND day = ?", new String[]{"March", day})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void doneMarkIsStoredAndShowsWhenTheDayOpensAgain() {
        ((CheckBox) row(open("10"), 1).findViewById(R.id.itemCB)).performClick();
        CheckBox box = (CheckBox) row(open("10"), 1).findViewById(R.id.itemCB);
        assertTrue(box.isChecked());
        // Opening the day again shows the mark without writing it a second time.
        assertEquals("showing the mark stores nothing", lunch, storedDone("10"));

        box.performClick();
        assertFalse(((CheckBox) row(open("10"), 1).findViewById(R.id.itemCB)).isChecked());
        // Unmarking is stored too, and the 11th's only row, gym, is unmarked.
        assertFalse(((CheckBox) row(open("11"), 0).findViewById(R.id.itemCB)).isChecked());
    }

    @Test
    public void toolbarShowsWhileARowIsSelected() {
        TodayActivity activity = open("10");
        View toolbar = activity.findViewById(R.id.todayToolbar);
        // Hidden while no row is selected.
        assertEquals(View.GONE, toolbar.getVisibility());

        row(activity, 0).performClick();
        row(activity, 1).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        row(activity, 0).performClick();
        // Each tap toggles a row's selection. The toolbar stays while any row is selected and
        // hides after the last one is dropped.
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        row(activity, 1).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void editChangesTheTextOfOneSelectedDeal() {
        TodayActivity activity = open("10");
        row(activity, 1).performClick();
        activity.findViewById(R.id.tvEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText editText = (EditText) dialog.findViewById(R.id.dialogET);
        // The dialog opens on the selected deal's current message.
        assertEquals("lunch", editText.getText().toString());

        editText.setText("");
        dialog.findViewById(R.id.dialogBtnSave).performClick();
        assertEquals("Please enter some business", ShadowToast.getTextOfLatestToast());
        // Empty text is refused with the same warning as on the new-deal screen, and the dialog
        // stays open.
        assertTrue(dialog.isShowing());

        editText.setText("late lunch");
        dialog.findViewById(R.id.dialogBtnSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("late lunch", text(row(activity, 1), R.id.itemMessage));
    }

    @Test
    public void editWithTwoSelectedWarnsAndDropsTheSelection() {
        TodayActivity activity = open("10");
        row(activity, 0).performClick();
        row(activity, 1).performClick();
        activity.findViewById(R.id.tvEdit).performClick();

        // Edit acts on exactly one deal. With two selected it warns, opens no dialog and clears
        // the selection, which hides the toolbar.
        assertEquals("Select only 1 case", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.todayToolbar).getVisibility());
        row(activity, 1).performClick();
        activity.findViewById(R.id.tvEdit).performClick();
        // Only row 1 is selected now, so row 0's earlier selection was dropped too.
        assertEquals("lunch", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogET)).getText().toString());
    }

    @Test
    public void changeTimeMovesAOneOffDealAndARepeatOnThisDayOnly() {
        TodayActivity activity = open("10");
        row(activity, 1).performClick();
        activity.findViewById(R.id.tvChengeTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // A one-off deal gets the new time on its own record.
        assertEquals("9:05", database.getDeal(lunch).getTime());

        row(activity, 0).performClick();
        activity.findViewById(R.id.tvChengeTime).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // gym at 20:15 now sorts after lunch at 9:05, so the rows swap.
        assertEquals("lunch", text(row(activity, 0), R.id.itemMessage));
        assertEquals("20:15", text(row(activity, 1), R.id.itemTime));
        // The every-day deal keeps 7:30 on the 11th, so the change holds for the 10th only.
        assertEquals("7:30", database.getDay("2026", "March", "11").get(0).getTime());
    }

    @Test
    public void deleteRemovesOneOffsAtOnceAndAsksForARepeat() {
        TodayActivity activity = open("10");
        row(activity, 1).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        // A one-off deal is deleted at once, with no dialog.
        assertEquals(asList("gym"), messages(database, "2026", "March", "10"));

        row(activity, 0).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        // For a repeating deal a dialog asks first, and the neutral button leaves the deal as it
        // was.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(asList("gym"), messages(database, "2026", "March", "10"));

        row(activity, 0).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(emptyList(), messages(database, "2026", "March", "10"));
        // The positive button hides the deal on the 10th only; it still shows on the 11th.
        assertEquals(asList("gym"), messages(database, "2026", "March", "11"));

        activity = open("11");
        row(activity, 0).performClick();
        activity.findViewById(R.id.tvDelete).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After the negative button is pressed on the 11th, neither the 11th nor the 12th shows
        // the deal.
        assertEquals(emptyList(), messages(database, "2026", "March", "11"));
        assertEquals(emptyList(), messages(database, "2026", "March", "12"));
    }

    private void pickDate(TodayActivity activity, int toolbarItem, int day) {
        activity.findViewById(toolbarItem).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, since the picker counts months from 0.
        picker.updateDate(2026, 2, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void rescheduleMovesAOneOffAndHidesARepeatOnThisDayOnly() {
        TodayActivity activity = open("10");
        row(activity, 0).performClick();
        row(activity, 1).performClick();
        pickDate(activity, R.id.tvReschedule, 20);

        assertEquals(emptyList(), messages(database, "2026", "March", "10"));
        // The every-day deal still shows on the 11th, so only its occurrence on the 10th moved.
        assertEquals(asList("gym"), messages(database, "2026", "March", "11"));
        // the every-day deal itself and its one-off copy
        assertEquals(asList("gym", "gym", "lunch"), messages(database, "2026", "March", "20"));
        // The moved copy does not repeat: the 21st has only the every-day deal.
        assertEquals(asList("gym"), messages(database, "2026", "March", "21"));
    }

    @Test
    public void copyAddsOneOffCopiesOnThePickedDate() {
        TodayActivity activity = open("10");
        row(activity, 1).performClick();
        pickDate(activity, R.id.tvCopy, 3);

        // The copy lands on the 3rd, before lunch's own date, and lunch stays on the 10th.
        assertEquals(asList("lunch"), messages(database, "2026", "March", "3"));
        assertEquals(asList("gym", "lunch"), messages(database, "2026", "March", "10"));
        // Neither lunch nor its copy carries over to the 17th.
        assertEquals(asList("gym"), messages(database, "2026", "March", "17"));
    }

    @Test
    public void calendarButtonAndUpArrowOpenTheMonth() {
        TodayActivity activity = open("10");
        activity.findViewById(R.id.ibCalendar).performClick();
        // The calendar button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The up arrow is handled, and it leads to MainActivity as the parent.
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
