/*
 * Shows the deals stored for one calendar day as a list of rows, each with a done checkbox, and
 * lets the user edit, retime, delete, reschedule or copy the selected rows. The day comes as year,
 * month and day strings in the launching intent's extras. fillList rebuilds every row from
 * DB.getDay and DB.getDone, and it runs again after each database change, which also drops the
 * selection. Dialog results come back through this activity's own listener methods, so the target
 * ids are parked in fields until the answer arrives. Each resume and pause sends a broadcast to
 * MakeTodayRestartReceiver.
 */
package com.galnetec.maketoday;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.galnetec.maketoday.receivers.MakeTodayRestartReceiver;

import java.util.ArrayList;

/**
 * One instance listens to every dialog it opens. onClick serves the repeat-delete question,
 * onTimeSet the time picker, and onDateSet both the reschedule and copy pickers. onCancel resets
 * shared state for any of them.
 */
public class TodayActivity extends AppCompatActivity implements DialogInterface.OnClickListener,
                                                                DatePickerDialog.OnDateSetListener,
                                                                DialogInterface.OnCancelListener,
                                                                TimePickerDialog.OnTimeSetListener{
    private static final String TAG = "MyTAG";
    /**
     * App id handed to MobileAds.initialize in onCreate, before the first ad request.
     */
    private final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    /**
     * mainList holds one inflated item_deal row per deal. toolbar is the action strip, made
     * visible only while at least one row is selected.
     */
    private LinearLayout mainList, toolbar;
    private CBListener cbListener;
    private LayoutInflater inflater;
    private Animation animRotate;


    /**
     * The shown date as strings. MONTH must be a key of MainActivity.numberMonthInYear, and it
     * must match the entries of MainActivity.months, because onDateSet builds new month strings
     * from that array and passes them to the same database calls.
     */
    private String YEAR;
    private String MONTH;
    private String DAY;
    private String DAY_OF_WEEK;

    private DB database;
    /**
     * Replaced on each fillList. If getDay returns null, no rows are built.
     */
    private ArrayList<Deal> dealsList;
    private ArrayList<CheckBox> checkBoxList;
    /**
     * selectList and selected_SQL_ID are kept in step: selectTodayDeal adds or removes the same
     * row in both, and the toolbar and dialog paths clear them together.
     */
    private ArrayList<View> selectList; //список выделеных записейй на экране
    private ArrayList<String> selected_SQL_ID; //ID в базе выделеных записей

    private int colorSelect, colorDeselect;
    /**
     * Snapshots of selected_SQL_ID taken when the toolbar button is pressed. onCancel or fillList
     * may clear the live selection before onDateSet runs, so onDateSet reads these copies instead.
     * Each is set to null once used.
     */
    private ArrayList<String> sql_id_for_copy, sql_id_for_resc; //списки ID для копирования и переноса
    /**
     * Set by showTimePickerDialog and showDeleteDialogForRepeat, and read by onTimeSet and
     * onClick. It is reset to null when either finishes or when a dialog is cancelled.
     */
    private String SELECTED_ID=null; //одиночный ID для редктирования

    private Dialog editTextDialog;
    private DatePickerDialog rescheduleDialog,copyDialog;
    /**
     * Set true when the matching date picker is shown. onDateSet acts on whichever flag is true,
     * and onCancel clears both.
     */
    private boolean isRescheduleDialog, isCopyDialog;

    /**
     * Id of the deal open in the edit dialog. Set in showEditMessageDialog, and cleared on save or
     * cancel.
     */
    private String idForEditText;

    private AdView mAdView;


    /**
     * Order matters here: the database, both selection lists, the inflater and colorDeselect must
     * all exist before fillList runs, because fillList uses each of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);

        inflater = getLayoutInflater();
        database = new DB(this);
        database.open();

        selectList = new ArrayList<>();
        selected_SQL_ID = new ArrayList<>();
        mainList = findViewById(R.id.lvMain);
        toolbar = findViewById(R.id.todayToolbar);
        cbListener = new CBListener();

        colorSelect = getResources().getColor(R.color.selectToady);
        colorDeselect = getResources().getColor(R.color.smoke);

        //получаем дату для заполнения заголовка
        Intent intent = getIntent();
        YEAR = intent.getStringExtra("year");
        MONTH = intent.getStringExtra("month");
        DAY = intent.getStringExtra("day");
        // Derived from the three date strings and passed on to NewDealActivity, so it is computed
        // once here.
        DAY_OF_WEEK = Helper.getDayOfWeek(YEAR,MONTH,DAY);

        ((TextView)findViewById(R.id.newDealTVMonth)).setText(MONTH);
        ((TextView)findViewById(R.id.newDealTVDay)).setText(DAY);
        ((TextView)findViewById(R.id.newDealTVWeakDay)).setText(DAY_OF_WEEK);

        animRotate = AnimationUtils.loadAnimation(this, R.anim.round);

        // onResume also calls fillList, so on first start the list is built twice.
        fillList();

        //change ActionBar BackGround
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar. The up arrow and
        // background are set only when one exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setBackgroundDrawable(getDrawable(R.drawable.ic_oformlenieverh));
        }

        View ibBak = findViewById(R.id.ibCalendar);
        Animation animHalf = AnimationUtils.loadAnimation(this, R.anim.halfround1);
        ibBak.startAnimation(animHalf);


        //ADMOB STAFF
        MobileAds.initialize(this, ADMOB_APP_ID);

        mAdView = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();

    }


    /**
     * Starts the activity returned by getParentActivityIntent as a new activity on top of this
     * one.
     */
    public void onClickClandarBtn(View view) {

        Intent upIntent = getParentActivityIntent();
        startActivity(upIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_for_today, menu);
        return true;
    }



    /**
     * Only itemNewBusiness is handled. It passes this day's date, plus the weekday, so
     * NewDealActivity creates the deal for this day; onResume then shows it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.itemNewBusiness:
                Intent newIntent = new Intent(this, NewDealActivity.class);
                newIntent.putExtra("year", YEAR);
                newIntent.putExtra("month", MONTH);
                newIntent.putExtra("day", DAY);
                newIntent.putExtra("dayOfWeek",DAY_OF_WEEK);
                startActivity(newIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The rows are rebuilt as new views, so any old selection would point at detached views; both
     * selection lists are cleared first. Toolbar visibility is left to the callers.
     */
    private void fillList(){
        //очистить LinerList от прежних записей
        mainList.removeAllViews();
        //очистить все списки
        selectList.clear();
        selected_SQL_ID.clear();

        //загружаем новые дэлы в ArrayList<Deal>, также выгрузка Done
        dealsList = database.getDay(YEAR,MONTH,DAY);

        // The done list holds deal ids as strings. For example, a deal with id 7 is shown checked
        // when the list contains "7". If the list is null, each checkbox keeps its layout default.
        ArrayList<String> doneList = database.getDone(YEAR,MONTH,DAY);
        //загуржает их на экран

        checkBoxList = new ArrayList<>();

        if(dealsList!=null) {

            for (Deal items : dealsList) {

                // Inflated with attachToRoot false so mainList's layout params apply; the row is
                // attached by addView below.
                LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_deal, mainList, false);
                CheckBox cb = item.findViewById(R.id.itemCB);
                if(doneList!=null) {
                    if (doneList.contains(String.valueOf(items.getSQL_ID()))) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }
                // Attached after the stored state is shown, so showing it writes nothing back.
                cb.setOnCheckedChangeListener(cbListener);
                TextView messageTV = item.findViewById(R.id.itemMessage);
                TextView timeTV = item.findViewById(R.id.itemTime);
                // The id is written into this text view, and selectTodayDeal and CBListener read
                // it back from the row, not from dealsList.
                TextView sql_idTV = item.findViewById(R.id.itemSQLID);

                messageTV.setText(items.getMessage());
                timeTV.setText(items.getTime());
                sql_idTV.setText(String.valueOf(items.getSQL_ID()));
                checkBoxList.add(cb);


                mainList.addView(item);
                item.setBackgroundColor(colorDeselect);
            }
        }
    }

    /**
     * Toggles the tapped row: the view must be the row layout that contains itemSQLID. For
     * example, tapping the row with id "3" once colours it colorSelect and adds it to both lists.
     * Tapping it again removes it from both and restores colorDeselect. The toolbar is visible
     * exactly while selectList is non-empty.
     */
    public void selectTodayDeal(View view){


        TextView sqlIdTV = view.findViewById(R.id.itemSQLID);


        String sql_id = sqlIdTV.getText().toString();

        if(selectList.contains(view) || selected_SQL_ID.contains(sql_id)) {
            selectList.remove(view);
            selected_SQL_ID.remove(sql_id);
            view.setBackgroundColor(colorDeselect);
        } else {

            view.setBackgroundColor(colorSelect);
            selectList.add(view);
            selected_SQL_ID.add(sql_id);
        }

        if(selectList.size()>0){
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }


    }

    /**
     * Rebuilding here picks up deals added in NewDealActivity. fillList already cleared the
     * selection, so the toolbar is hidden to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fillList();
        //очитска списков
        selectList.clear();
        toolbar.setVisibility(View.GONE);

        startMyService();
        Log.d(TAG, "today onResume: " );
    }
    /**
     * Sends the broadcast right away through a PendingIntent (request code 0,
     * FLAG_UPDATE_CURRENT). A CanceledException is only printed.
     */
    public void startMyService(){
        Intent intentService = new Intent(getApplicationContext(), MakeTodayRestartReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intentService,PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same broadcast as onResume and requests a fresh ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "today onPause: " );
        startMyService();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; no DB call may follow.
        database.close();
        Log.d(TAG, "today onDestroy: " );
    }

    //TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----TOOL BAR----
    private void showToast(){
        Toast toast = Toast.makeText(this, "Select only 1 case", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastContainer = (LinearLayout) toast.getView();
        // A text toast has no view from Android 11 on: then it shows its text alone.
        if (toastContainer != null) {
            ImageView attentionImageView = new ImageView(getApplicationContext());
            attentionImageView.setImageResource(R.drawable.ic_attention);
            toastContainer.addView(attentionImageView, 0);
        }
        toast.show();
    }

    /**
     * Dispatches on the clicked toolbar view's id. Every branch hides the toolbar afterwards.
     */
    public void selectToolBarItem(View view){
        switch (view.getId()){


            case R.id.tvEdit:

                // Editing works on one deal. With more than one selected, a toast is shown and the
                // whole selection is dropped. Otherwise the first id is edited.
                if(selected_SQL_ID.size()>1){
                    //вызываем тост
                    showToast();
                    if(selectList.size()>0){
                        for(View viewdell:selectList){
                            viewdell.setBackgroundColor(colorDeselect);
                        }
                        selectList.clear();
                        selected_SQL_ID.clear();
                    }
                } else {
                    //получаем деал из базы по id
                    Deal deal = database.getDeal(selected_SQL_ID.get(0));
                    //вызываем диалог
                    showEditMessageDialog(deal);
                }
                toolbar.setVisibility(View.GONE);
                break;

            case R.id.tvChengeTime:
                // Changing the time needs exactly one selected deal; any other count shows the
                // toast and clears the selection.
                if(selected_SQL_ID.size()==1){
                    Deal deal = database.getDeal(selected_SQL_ID.get(0));
                    showTimePickerDialog(deal);
                } else {
                    showToast();
                    //если чтото выделено, снимаем инактив
                    if(selectList.size()>0){
                        for(View v:selectList){
                            v.setBackgroundColor(colorDeselect);
                        }
                        selectList.clear();
                        selected_SQL_ID.clear();
                    }
                }
                toolbar.setVisibility(View.GONE);
                break;

            // Deals with getRepeat() equal to 0 are deleted at once. Repeating ones are collected,
            // and the question dialog is built for the first collected deal; its answer is applied
            // later in onClick.
            case R.id.tvDelete:
                ArrayList<Deal> repeatList = new ArrayList<>();

                for(String sql_id:selected_SQL_ID){
                    Deal deal = database.getDeal(sql_id);
                    if(deal!=null){
                        if(deal.getRepeat()==0){
                            //простое удаление, сразу удаляем из базы
                            database.deleteSimpleDeal(deal);
                        } else
                            //повторяшка, добавляем в спсок для вывода диалогов с вопросом
                            repeatList.add(deal);
                    }
                }
                //если есть повторяшки показываем диалоги с вопросами по каждому повтору
                if(repeatList.size()>0){
                    showDeleteDialogForRepeat(repeatList.get(0));
                }
                // Runs before the dialog is answered, so the list at once reflects the simple
                // deletions and the cleared selection.
                fillList();
                toolbar.setVisibility(View.GONE);
                break;

            case R.id.tvReschedule:
                // A copy, because onCancel and fillList clear selected_SQL_ID before onDateSet
                // reads the ids.
                sql_id_for_resc = new ArrayList<>(selected_SQL_ID);
                showRescheduleDialog();

                toolbar.setVisibility(View.GONE);
                break;

            case R.id.tvCopy:
                sql_id_for_copy = new ArrayList<>(selected_SQL_ID);
                showCopyDialog();

                toolbar.setVisibility(View.GONE);
                break;

        }
    }
    //диалог для редактирования сообщения по клину
    public void onClickEditText(View view) {

        // The edit dialog's text field, read before the switch since only the save branch uses it.
        EditText editText = editTextDialog.findViewById(R.id.dialogET);
        String message = editText.getText().toString();

        switch (view.getId()) {
            case R.id.dialogBtnCancel:

                if(selectList.size()>0){
                    for(View v:selectList){
                        v.setBackgroundColor(colorDeselect);
                    }
                    selectList.clear();
                    selected_SQL_ID.clear();
                }

                editTextDialog.cancel();
                idForEditText=null;
                break;
            case R.id.dialogBtnSave:
                // TextUtils.isEmpty only rejects length 0, so text made of spaces is saved as is.
                if (!TextUtils.isEmpty(message)) {

                    if(selectList.size()>0){
                        for(View v:selectList){
                            v.setBackgroundColor(colorDeselect);
                        }
                        selectList.clear();
                        selected_SQL_ID.clear();
                    }

                    // Saved under idForEditText, the id captured when the dialog opened, not from
                    // the selection cleared just above.
                    database.editMessage(message, idForEditText);
                    editTextDialog.cancel();
                    idForEditText=null;
                    fillList();

                } else {
                    Toast toast = Toast.makeText(this, "Please enter some business", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    LinearLayout toastContainer = (LinearLayout) toast.getView();
                    if (toastContainer != null) {
                        ImageView attentionImageView = new ImageView(getApplicationContext());
                        attentionImageView.setImageResource(R.drawable.ic_attention);
                        toastContainer.addView(attentionImageView, 0);
                    }
                    toast.show();
                }

                break;
        }
    }
    /**
     * A new dialog is built each time. setSelection with the text length places the cursor after
     * the existing message.
     */
    private void showEditMessageDialog(Deal deal){

        idForEditText = String.valueOf(deal.getSQL_ID());
        editTextDialog = new Dialog(this);
        editTextDialog.setContentView(R.layout.dialog_edit_message);
        EditText editText = editTextDialog.findViewById(R.id.dialogET);
        editText.setText(deal.getMessage());
        editText.setSelection(editText.getText().length());

        editTextDialog.show();
    }

    /**
     * The stored time has the form hour:minute. For example, "9:05" opens at 9 and 5. An empty
     * string or the text "null" opens at 12:00. The picker runs in 24-hour mode.
     */
    private void showTimePickerDialog(Deal deal) {
        SELECTED_ID = String.valueOf(deal.getSQL_ID());
        int hour, minute;
        String time = deal.getTime();

        if(time.equalsIgnoreCase("")||time.equalsIgnoreCase("null")){
            hour=12;
            minute=0;
        } else {
            String[] s = time.split(":");
            hour = Integer.valueOf(s[0]);
            minute = Integer.valueOf(s[1]);
        }

        // диалог выбора времени
        TimePickerDialog tpd = new TimePickerDialog(this, this, hour, minute, true);
        tpd.setOnCancelListener(this);
        tpd.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        // Milliseconds since midnight. For example, 9:05 gives 9*3600000 + 5*60000 = 32,700,000.
        // The largest value, 23:59, is 86,340,000, which fits in int arithmetic.
        long time = (hourOfDay*60*60*1000)+(minuteOfHour*60*1000);
        String timeString;
        // Only the minute is zero-padded: 9:05 becomes "9:05" and 14:30 becomes "14:30".
        if(minuteOfHour>=0 && minuteOfHour<=9 ){
            timeString = hourOfDay+":0"+minuteOfHour;
        } else  timeString = hourOfDay+":"+minuteOfHour;

        if(SELECTED_ID!=null) {

            Deal deal = database.getDeal(SELECTED_ID);

            // A plain deal is changed by id alone. A repeating one is changed through
            // notSimpleChangeTime, which also receives this day's date.
            if (deal.getRepeat() == 0) {
                database.simpleChangeTime(SELECTED_ID, timeString, time);
            } else {
                database.notSimpleChangeTime(YEAR, MONTH, DAY, SELECTED_ID, timeString, time);
            }
        }
        SELECTED_ID = null;
        fillList();

    }

    /**
     * The positive button calls ignoreDeal for this day only. The negative button calls
     * deleteRepeatDeal, and neutral just closes. All three go to onClick.
     */
    private void showDeleteDialogForRepeat(Deal deal){
        SELECTED_ID = String.valueOf(deal.getSQL_ID());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Deleting a repeating case")
                .setMessage("You are going to delete case:\n"+ "\n" +deal.getMessage()+"  "+deal.getTime())
                .setPositiveButton("Delete this case only today", this)
                .setNegativeButton("Delete this case and its iterations", this)
                .setNeutralButton("Cancel", this)
                .setOnCancelListener(this)
                .show();
    }

    /**
     * The picker opens on the shown date. MONTH is mapped through numberMonthInYear to the month
     * number DatePickerDialog takes, which is zero-based.
     */
    private void showRescheduleDialog(){
        rescheduleDialog = new DatePickerDialog(this, this
                , Integer.valueOf(YEAR)
                , MainActivity.numberMonthInYear.get(MONTH)
                , Integer.valueOf(DAY));
        rescheduleDialog.setOnCancelListener(this);
        isRescheduleDialog = true;
        rescheduleDialog.show();
    }
    private void showCopyDialog(){
        copyDialog = new DatePickerDialog(this, this
                , Integer.valueOf(YEAR)
                , MainActivity.numberMonthInYear.get(MONTH)
                , Integer.valueOf(DAY));
        copyDialog.setOnCancelListener(this);
        isCopyDialog = true;
        copyDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the repeat-delete question is an AlertDialog with this activity as its button
        // listener.
        if(dialog instanceof AlertDialog) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    //удалить значеине только для этого дня
                    dialog.cancel();
                    database.ignoreDeal(YEAR, MONTH, DAY, SELECTED_ID);
                    SELECTED_ID = null;
                    fillList();
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    //удаляем значеине и все повторения
                    dialog.cancel();
                    database.deleteRepeatDeal(SELECTED_ID);
                    SELECTED_ID = null;
                    fillList();
                    break;
                case Dialog.BUTTON_NEUTRAL:
                    dialog.cancel();
                    SELECTED_ID = null;
                    break;
            }
        }
    }

    /**
     * Turns the picked date back into the string form the database uses: monthOfYear indexes
     * MainActivity.months, and year and day become decimal strings.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String newYear = String.valueOf(year);
        String newMonth = MainActivity.months[monthOfYear];
        String newDay =String.valueOf(dayOfMonth);

        if(isRescheduleDialog){
            if(sql_id_for_resc!=null){
                if(sql_id_for_resc.size()>0){
                    for(String idPerenos:sql_id_for_resc){
                        // Each id is rescheduled from the shown day (YEAR, MONTH, DAY) to the
                        // picked one.
                        database.reschedule(newYear,newMonth,newDay,idPerenos,YEAR,MONTH,DAY);
                    }
                }
                sql_id_for_resc=null;
            }
            isRescheduleDialog=false;
            fillList();
        }

        // Checked separately from the reschedule flag; each flag is cleared once its branch has
        // run.
        if(isCopyDialog){
            if(sql_id_for_copy!=null){
                if(sql_id_for_copy.size()>0){
                    for(String idCopy:sql_id_for_copy){
                        // Copies get the picked date; the originals stay on this day.
                        database.copyDeal(newYear,newMonth,newDay,idCopy);
                    }
                }
                sql_id_for_copy = null;
            }
            isCopyDialog=false;
            fillList();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isRescheduleDialog = false;
        isCopyDialog = false;

        SELECTED_ID = null;

        if(selectList.size()>0){
            for(View v:selectList){
                v.setBackgroundColor(colorDeselect);
            }
            selectList.clear();
            selected_SQL_ID.clear();
        }


    }

    /**
     * Keeps done state per day: checking adds a done mark for this date and id, and unchecking
     * removes it. The checkbox's direct parent must be the row layout that holds itemSQLID, since
     * the id is read from there.
     */
    private class CBListener implements CheckBox.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            LinearLayout layout = (LinearLayout) buttonView.getParent();
            TextView tv = layout.findViewById(R.id.itemSQLID);
            String sql_id = tv.getText().toString();
            if (!isChecked) {
                database.delDone(YEAR, MONTH, DAY, sql_id);

            } else {
                database.addDone(YEAR, MONTH, DAY, sql_id);
            }



        }
    }
}
