/*
 * Collects a message, an optional time and a repeat choice for the day TodayActivity passed in,
 * then stores them as one new deal and closes. The date arrives in the intent as year, English
 * month name and day strings, and is shown with the weekday name the caller also sends. The time
 * picker fills timeString and time through onTimeSet. Save reads the text and the repeat spinner,
 * then writes through a DB opened and closed just for that insert.
 */
package com.galnetec.maketoday;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

/**
 * Creates a deal on the day that TodayActivity hands over, with an optional time and a repeat.
 */
public class NewDealActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private String YEAR;
    private String MONTH;
    private String DAY;
    // No time until one is picked: "" and 0, as DB stores a deal without a time.
    private String timeString = "";
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_deal);

        Intent intent = getIntent();
        YEAR = intent.getStringExtra("year");
        MONTH = intent.getStringExtra("month");
        DAY = intent.getStringExtra("day");
        ((TextView) findViewById(R.id.newDealTVMonth)).setText(MONTH);
        ((TextView) findViewById(R.id.newDealTVDay)).setText(DAY);
        ((TextView) findViewById(R.id.newDealTVWeakDay)).setText(intent.getStringExtra("dayOfWeek"));
    }

    public void onClickNewDeal(View view) {
        switch (view.getId()) {
            case R.id.newDealBtnTime:
                // A 24-hour picker that opens at 12:00; its result arrives in onTimeSet.
                new TimePickerDialog(this, this, 12, 0, true).show();
                break;
            case R.id.newDealBtnSave:
                String message = ((EditText) findViewById(R.id.newDealET)).getText().toString();
                if (TextUtils.isEmpty(message)) {
                    Toast toast = Toast.makeText(this, "Please enter some business", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    LinearLayout toastContainer = (LinearLayout) toast.getView();
                    // The attention icon is added only when the toast has a view to put it in.
                    if (toastContainer != null) {
                        ImageView attentionImageView = new ImageView(getApplicationContext());
                        attentionImageView.setImageResource(R.drawable.ic_attention);
                        toastContainer.addView(attentionImageView, 0);
                    }
                    toast.show();
                    // Leaves the screen open with nothing stored, so the user can type and save
                    // again.
                    break;
                }
                // The spinner's position is stored as the repeat code, so its entries must stay in
                // Deal's order, from 0 for none to 4 for every month.
                int repeat = ((Spinner) findViewById(R.id.newDealSpinnerRepeat)).getSelectedItemPosition();
                DB database = new DB(this);
                database.open();
                database.putNewDeal(new Deal(0, YEAR, MONTH, DAY, timeString, time, message, repeat));
                database.close();
                // Returns to TodayActivity, which shows the new deal when it resumes.
                finish();
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        // The same forms as TodayActivity.onTimeSet: 9:05 and 32700000.
        time = (hourOfDay * 60 * 60 * 1000) + (minuteOfHour * 60 * 1000);
        // Only the minute is padded, so times read 7:30 and 20:15, keeping the "H:MM" form that
        // Deal describes.
        timeString = hourOfDay + ":" + (minuteOfHour <= 9 ? "0" : "") + minuteOfHour;
        ((Button) findViewById(R.id.newDealBtnTime)).setText(timeString);
    }
}
