/*
 * Shows one month as a list of rows, one per day, with each row listing that day's deals under its
 * number and weekday name. shownMonth, pinned to the first of a month, is the only navigation
 * state: onCreate sets it to the current month, the arrow buttons move it, and fillMonth rebuilds
 * every row from it and from DB.getMonth. The list is also rebuilt in onResume, so changes made on
 * the day screen show when the user comes back. A tapped row carries its day number as its tag,
 * and selectDay joins that with shownMonth to open TodayActivity.
 */
package com.galnetec.maketoday;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher: one month of deals, a row for each day. Tapping a day opens TodayActivity on it.
 */
public class MainActivity extends AppCompatActivity {

    public static final String[] months = Helper.months;
    /**
     * Month name to the zero-based index that the date pickers take.
     */
    public static final HashMap<String, Integer> numberMonthInYear = new HashMap<>();

    static {
        // Built from months, so each name maps to its own position; for example, "March" maps to
        // 2.
        for (int i = 0; i < months.length; i++) {
            numberMonthInYear.put(months[i], i);
        }
    }

    private DB database;
    private Calendar shownMonth;
    private LinearLayout daysList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        database = new DB(this);
        database.open();
        daysList = findViewById(R.id.mainDays);
        shownMonth = Calendar.getInstance();
        // Day 1 keeps month steps from starting on a day such as the 31st, which Calendar.add
        // would have to clamp in shorter months.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillMonth();
    }

    public void onClickMonthBtn(View view) {
        // Any button other than next steps back. Calendar.add carries the year, so December plus
        // one month is January of the next year.
        shownMonth.add(Calendar.MONTH, view.getId() == R.id.mainBtnNext ? 1 : -1);
        fillMonth();
    }

    private void fillMonth() {
        String year = String.valueOf(shownMonth.get(Calendar.YEAR));
        String month = months[shownMonth.get(Calendar.MONTH)];
        int lastDay = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        ((TextView) findViewById(R.id.mainTVMonth)).setText(month + " " + year);

        daysList.removeAllViews();
        // Keyed by day number; get returns null for a day with no deals.
        SparseArray<List<Deal>> monthDeals = database.getMonth(year, month, lastDay);
        for (int day = 1; day <= lastDay; day++) {
            StringBuilder text = new StringBuilder();
            text.append(day).append(" ").append(Helper.getDayOfWeek(year, month, String.valueOf(day)));
            if (monthDeals.get(day) != null) {
                for (Deal deal : monthDeals.get(day)) {
                    // trim drops the leading space of an untimed deal, whose time is "", so the
                    // line reads "gym" rather than " gym".
                    text.append("\n").append((deal.getTime() + " " + deal.getMessage()).trim());
                }
            }
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_day, daysList, false);
            row.setText(text);
            // selectDay reads this tag back as the day extra.
            row.setTag(String.valueOf(day));
            daysList.addView(row);
        }
    }

    public void selectDay(View view) {
        Intent intent = new Intent(this, TodayActivity.class);
        intent.putExtra("year", String.valueOf(shownMonth.get(Calendar.YEAR)));
        intent.putExtra("month", months[shownMonth.get(Calendar.MONTH)]);
        intent.putExtra("day", (String) view.getTag());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
