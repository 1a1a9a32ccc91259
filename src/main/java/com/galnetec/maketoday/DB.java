/*
 * Stores calendar deals in an Android SQLite database and rebuilds the list of deals for any given
 * day. Each deal is one row of deals_table with a repeat code. The per-year tables y2017 to y2030
 * hold one row per month and day, with comma-separated id lists of one-off deals, ignored deals
 * and done deals, and deleted_deal records repeating deals that were removed. Writers such as
 * putNewDeal, ignoreDeal and deleteSimpleDeal keep those lists in step with deals_table, while
 * getDay merges the listed one-off deals with repeating ones picked by repeat codes 1 to 4 and
 * then drops ignored ids. open must run before any other call because every method uses the
 * database field it sets, and getMonth loads the deleted ids that getDone later filters by.
 */
package com.galnetec.maketoday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Holds a single helper and writable connection opened by open; all queries and writes go through
 * the database field, so the instance is only usable between open and close.
 */
public class DB {

    //COMMON
    private static final String SEPARATE = ",";
    /**
     * Log tag used only by the Log.d calls in clearAllTables, open and close.
     */
    private static final String TAG = "MyTAG";
    /**
     * Every table here has this autoincrement key; the deals_table value, as a string, is what the
     * comma-separated id lists in the year tables and deleted_deal store.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_YEAR = "year";
    /**
     * time holds a text form, while long_time holds a long; both are copied into each Deal built
     * from a row.
     */
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_LONG_TIME = "long_time";
    public static final String COLUMN_MESSAGE = "message";
    /**
     * 0 marks a one-off deal, as reschedule and copyDeal test for; 1, 2, 3 and 4 are the codes the
     * four repeat queries select for getDay.
     */
    public static final String COLUMN_REPEAT = "repeat";
    /**
     * Exists only in the year tables, where it holds a comma-separated list of deal ids marked
     * done for that month and day.
     */
    public static final String COLUMN_DONE = "done";
    // для общей БД
    private final String DB_NAME = "business_calendar_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the schema as it is.
     */
    private final int DB_VERSION = 1;
    private final String TABLE_NAME_DEALS = "deals_table";
    /**
     * Dates are stored as strings; getDay compares the month with names such as "February" and the
     * day with numeric strings such as "30", so callers must pass the same forms.
     */
    private final String CREATE_DEALS_TABLE = "CREATE TABLE " + TABLE_NAME_DEALS + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_YEAR + " VARCHAR, "
            + COLUMN_MONTH + " VARCHAR, "
            + COLUMN_DAY + " VARCHAR, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_LONG_TIME + " LONG, "
            + COLUMN_MESSAGE + " TEXT, "
            + COLUMN_REPEAT + " INTEGER "
            + ");";

    // для таблиц
    private final String TABLE__2017 = "y2017";
    /**
     * Methods build a table name as "y" plus the year string, so a year must fall between 2017 and
     * 2030, the only year tables onCreate makes.
     */
    private final String TABLE__2018 = "y2018";
    private final String TABLE__2019 = "y2019";
    private final String TABLE__2020 = "y2020";
    private final String TABLE__2021 = "y2021";
    private final String TABLE__2022 = "y2022";
    private final String TABLE__2023 = "y2023";
    private final String TABLE__2024 = "y2024";
    private final String TABLE__2025 = "y2025";
    private final String TABLE__2026 = "y2026";
    private final String TABLE__2027 = "y2027";
    private final String TABLE__2028 = "y2028";
    private final String TABLE__2029 = "y2029";
    private final String TABLE__2030 = "y2030";
    /**
     * In the year tables this column holds a comma-separated list of one-off deal ids for the day;
     * in deleted_deal it holds one removed repeating deal id per row.
     */
    private final String COLUMN_DEALS_ID = "deals_id";
    /**
     * Column name spelled as it is in the schema; holds the comma-separated ids hidden on one
     * month and day, read by getDay and getIgnoreIDListDay.
     */
    private final String COLUMN_IGNORE_DEALS_ID = "igonre_id";

    // для удаления повторяющихся дел
    private final String DELETED_TABLE = "deleted_deal";

    //Months which do not contain 31 days
    private static ArrayList<String> z30days = new ArrayList<>(Arrays.asList("February", "April", "June", "September", "November"));

    //Leap years
    private static ArrayList<String> leapYears = new ArrayList<>(Arrays.asList("2020", "2024", "2028"));


    /**
     * Kept only so open can build the DBHelper.
     */
    private Context context;
    private DBHelper dbHelper;
    /**
     * Null until open runs; every query method dereferences it without a check.
     */
    private SQLiteDatabase database;
    /**
     * Shared only by putNewDeal, which replaces and clears it; the other writers build their own
     * local ContentValues.
     */
    private ContentValues cv;

    public DB(Context context) {
        this.context = context;
    }

    /**
     * Inner class so onCreate can reach the table-name fields and createYearsTable of the
     * enclosing DB.
     */
    private class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file does not exist yet; it creates deals_table, then
            // the fourteen year tables, then deleted_deal.
            db.execSQL(CREATE_DEALS_TABLE);
            db.execSQL(createYearsTable(TABLE__2017));
            db.execSQL(createYearsTable(TABLE__2018));
            db.execSQL(createYearsTable(TABLE__2019));
            db.execSQL(createYearsTable(TABLE__2020));
            db.execSQL(createYearsTable(TABLE__2021));
            db.execSQL(createYearsTable(TABLE__2022));
            db.execSQL(createYearsTable(TABLE__2023));
            db.execSQL(createYearsTable(TABLE__2024));
            db.execSQL(createYearsTable(TABLE__2025));
            db.execSQL(createYearsTable(TABLE__2026));
            db.execSQL(createYearsTable(TABLE__2027));
            db.execSQL(createYearsTable(TABLE__2028));
            db.execSQL(createYearsTable(TABLE__2029));
            db.execSQL(createYearsTable(TABLE__2030));
            db.execSQL("CREATE TABLE " + DELETED_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DEALS_ID + " VARCHAR "
                    + ");");
        }

        /**
         * Left empty, so a version change keeps every table and row as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Empties every table but keeps the schema; open must have run first.
     */
    public void clearAllTables() {
        database.delete(TABLE_NAME_DEALS, null, null);
        database.delete(DELETED_TABLE, null, null);
        database.delete(TABLE__2017, null, null);
        database.delete(TABLE__2018, null, null);
        database.delete(TABLE__2019, null, null);
        database.delete(TABLE__2020, null, null);
        database.delete(TABLE__2021, null, null);
        database.delete(TABLE__2022, null, null);
        database.delete(TABLE__2023, null, null);
        database.delete(TABLE__2024, null, null);
        database.delete(TABLE__2025, null, null);
        database.delete(TABLE__2026, null, null);
        database.delete(TABLE__2027, null, null);
        database.delete(TABLE__2028, null, null);
        database.delete(TABLE__2029, null, null);
        database.delete(TABLE__2030, null, null);
        Log.d(TAG, "clearAllTables: ");
    }

    public ArrayList<String> getDone(String year, String month, String day) {
        // done is read from the year table, for example "y2019", not from deals_table.
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_DONE + " FROM y" + year +
                " WHERE " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        // If several rows match the month and day, only the last row's done value is kept.
        String doneString = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                doneString = cursor.getString(cursor.getColumnIndex(COLUMN_DONE));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (doneString != null) {
            ArrayList<String> doneIDs = new ArrayList<>();
            String[] doneArray = doneString.split(SEPARATE);
            // deletedRepeatID is only set by getMonth, so ids of deleted repeating deals are
            // filtered out only after getMonth has run and deleted_deal had rows.
            if (deletedRepeatID == null) {
                for (int i = 0; i < doneArray.length; i++) {
                    String id = doneArray[i].trim();
                    // Tokens are trimmed and the text "null" or blanks are dropped, so a done
                    // value of " 4,null,,6" gives the list [4, 6].
                    if (!id.equalsIgnoreCase("null") && !id.equalsIgnoreCase("")) {
                        doneIDs.add(id);
                    }
                }
            } else {
                for (int i = 0; i < doneArray.length; i++) {
                    String id = doneArray[i].trim();
                    if (!id.equalsIgnoreCase("null") && !id.equalsIgnoreCase("") && !deletedRepeatID.contains(id)) {
                        doneIDs.add(id);
                    }
                }
            }
            // The list can be empty when every token was dropped; null is returned only when there
            // is no day row or its done value is null.
            return doneIDs;
        } else {
            return null;
        }
    }

    /**
     * Appends a deal id to the done list of one day, creating the day row if none exists yet.
     */
    public void addDone(String year, String month, String day, String id_deal) {
        ContentValues cv = new ContentValues();
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_DONE + " FROM y" + year +
                " WHERE " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        if (cursor.getCount() > 0) {
            String doneString = null;
            if (cursor.moveToFirst()) {
                do {
                    doneString = cursor.getString(cursor.getColumnIndex(COLUMN_DONE));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // When done already has text, it is rebuilt without "null" or empty tokens and the new
            // id goes last; for example "4,,null" plus id 6 becomes "4,6".
            if (doneString != null) {
                StringBuilder sb = new StringBuilder();
                ArrayList<String> truly_doneArray = new ArrayList<>(Arrays.asList(doneString.split(SEPARATE)));
                for (String id : truly_doneArray) {
                    if (!id.equalsIgnoreCase("null") && !id.equalsIgnoreCase("")) {
                        sb.append(id);
                        sb.append(SEPARATE);
                    }
                }
                sb.append(id_deal);
                cv.put(COLUMN_DONE, sb.toString());
            } else {
                cv.put(COLUMN_DONE, id_deal);
            }
            database.beginTransaction();
            // The update matches on month and day rather than _id, so every row for that day gets
            // the same done value.
            database.update("y" + year, cv, COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?", new String[]{month, day});
            database.setTransactionSuccessful();
            database.endTransaction();
        } else {
            cursor.close();
            // With no day row yet, a new one is inserted whose deals_id and igonre_id stay null
            // and whose done holds just this id.
            cv.put(COLUMN_MONTH, month);
            cv.put(COLUMN_DAY, day);
            cv.put(COLUMN_DONE, id_deal);
            database.beginTransaction();
            database.insert("y" + year, null, cv);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Removes one deal id from the done list of a day; does nothing when the day row or its done
     * value is missing.
     */
    public void delDone(String year, String month, String day, String id_deal) {
        ContentValues cv = new ContentValues();
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_DONE + " FROM y" + year +
                " WHERE " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        if (cursor.getCount() > 0) {
            String doneString = null;
            if (cursor.moveToFirst()) {
                do {
                    doneString = cursor.getString(cursor.getColumnIndex(COLUMN_DONE));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (doneString != null) {
                ArrayList<String> truly_doneArray = new ArrayList<>(Arrays.asList(doneString.split(SEPARATE)));
                // ArrayList.remove(Object) drops only the first equal token, and the contains
                // check makes a missing id a no-op.
                if (truly_doneArray.contains(id_deal)) {
                    truly_doneArray.remove(id_deal);
                }
                // Joins the remaining tokens with commas and no trailing comma; "4,6,9" minus "6"
                // gives "4,9", and removing the only id leaves an empty string.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < truly_doneArray.size(); i++) {
                    if (i != truly_doneArray.size() - 1) {
                        sb.append(truly_doneArray.get(i)).append(SEPARATE);
                    } else {
                        sb.append(truly_doneArray.get(i));
                    }
                }
                cv.put(COLUMN_DONE, sb.toString());
            }
            // cv is empty when done was null, so no write happens in that case.
            if (cv.size() > 0) {
                database.beginTransaction();
                database.update("y" + year, cv, COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?", new String[]{month, day});
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Builds the schema shared by all year tables: month and day keys plus the deals_id, igonre_id
     * and done list columns.
     */
    private String createYearsTable(String name) {
        return "CREATE TABLE " + name + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_MONTH + " VARCHAR, "
                + COLUMN_DAY + " VARCHAR, "
                + COLUMN_DEALS_ID + " VARCHAR, "
                + COLUMN_IGNORE_DEALS_ID + " VARCHAR, "
                + COLUMN_DONE + " VARCHAR "
                + ");";
    }

    /**
     * Inserts the deal into deals_table, finds the new row's id, then appends that id to the
     * deals_id list of its month and day in the year table.
     */
    public void putNewDeal(Deal deal) {
        String year = deal.getYear();
        String month = deal.getMonth();
        String day = deal.getDay();
        String time = deal.getTime();
        String message = deal.getMessage();

        database.beginTransaction();
        // The shared field is replaced here and then cleared, so no values from an earlier call
        // remain.
        cv = new ContentValues();
        cv.put(COLUMN_YEAR, year);
        cv.put(COLUMN_MONTH, month);
        cv.put(COLUMN_DAY, day);
        cv.put(COLUMN_TIME, time);
        cv.put(COLUMN_LONG_TIME, deal.getLONG_TIME());
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_REPEAT, deal.getRepeat());
        database.insert(TABLE_NAME_DEALS, null, cv);
        database.setTransactionSuccessful();
        database.endTransaction();
        // After clearing, cv is reused for the year-table row, starting with month and day in case
        // a new row must be inserted.
        cv.clear();
        StringBuilder sb = new StringBuilder();
        cv.put(COLUMN_MONTH, month);
        cv.put(COLUMN_DAY, day);
        int _id = 0;
        // The autoincrement id is looked up again by year, month, day, time and message, since
        // insert's returned row id is not kept.
        String id_deal = getDealID(year, month, day, time, message);
        String tableDay = "y" + year;
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableDay + " WHERE " +
                COLUMN_MONTH + " = ? " +
                "AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        // When day rows exist, the _id and deals_id of the last row returned are kept and only
        // that row is updated.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    _id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    String old_id_deal = cursor.getString(cursor.getColumnIndex(COLUMN_DEALS_ID));
                    // A null deals_id is appended by StringBuilder as the text "null", giving for
                    // example "null,9"; the readers of this column skip that token.
                    sb.append(old_id_deal);
                } while (cursor.moveToNext());
            }
            // The new id is appended after a comma; an existing "3,7" with new id 9 becomes
            // "3,7,9".
            sb.append(SEPARATE).append(id_deal);
            cv.put(COLUMN_DEALS_ID, sb.toString());
            database.update(tableDay, cv, COLUMN_ID + " = " + _id, null);
        } else {
            // With no day row, a new one is inserted holding just this id.
            cv.put(COLUMN_DEALS_ID, id_deal);
            database.insert(tableDay, null, cv);
        }
        cursor.close();
    }

    /**
     * Returns the _id of a deals_table row matching all five fields as a string, or null when none
     * matches.
     */
    private String getDealID(String year, String month, String day, String time, String message) {
        String dealID = null;
        // all values are passed as bound arguments
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_ID + " FROM " + TABLE_NAME_DEALS + " WHERE " +
                COLUMN_YEAR + " = ?" +
                " AND " + COLUMN_MONTH + " = ?" +
                " AND " + COLUMN_DAY + " = ?" +
                " AND " + COLUMN_TIME + " = ?" +
                " AND " + COLUMN_MESSAGE + " = ?;",
                new String[]{year, month, day, String.valueOf(time), String.valueOf(message)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Only _id is selected, so column 0 is read; with several identical deals, the
                    // last row the cursor returns wins.
                    dealID = String.valueOf(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return dealID;
    }

    /**
     * Builds a Deal from the deals_table row with this _id, or returns null when no row has it.
     */
    public Deal getDeal(String _id) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_ID + " = ?;", new String[]{_id});
        Deal deal = null;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    deal = new Deal(
                            cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_YEAR)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MONTH)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_DAY)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_TIME)),
                            cursor.getLong(cursor.getColumnIndex(COLUMN_LONG_TIME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)),
                            cursor.getInt(cursor.getColumnIndex(COLUMN_REPEAT))
                    );
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return deal;
    }

    /**
     * Removes a one-off deal from deals_table and from both the done list and the deals_id list of
     * its day.
     */
    public void deleteSimpleDeal(Deal deal) {
        String sql_id = String.valueOf(deal.getSQL_ID()); //_id in DB
        database.delete(TABLE_NAME_DEALS, COLUMN_ID + " = ?", new String[]{sql_id});
        // The done list is cleaned first, using the day stored in the Deal, before the deals_id
        // list of the same row is read.
        delDone(deal.getYear(), deal.getMonth(), deal.getDay(), sql_id);
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_ID + ", " + COLUMN_DEALS_ID + " FROM y" + deal.getYear() +
                " WHERE " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?;", new String[]{deal.getMonth(), deal.getDay()});
        String day_deals = null;
        int _id = 0;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    _id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    day_deals = cursor.getString(cursor.getColumnIndex(COLUMN_DEALS_ID));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        if (day_deals != null) {
            ArrayList<String> tempList = new ArrayList<>(Arrays.asList(day_deals.split(SEPARATE)));
            // Only the first matching token is removed; for example "3,7,9" minus "7" leaves
            // "3,9".
            if (tempList.contains(sql_id)) {
                tempList.remove(sql_id);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tempList.size(); i++) {
                //не добавляем нулевые значения
                if (!tempList.get(i).trim().equalsIgnoreCase("")) {
                    if (i != tempList.size() - 1) {
                        sb.append(tempList.get(i)).append(SEPARATE);
                    } else {
                        sb.append(tempList.get(i));
                    }
                }
            }
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_DEALS_ID, sb.toString());
            // Writes back to the year-table row found above, by its _id.
            database.update("y" + deal.getYear(), cv, COLUMN_ID + " = " + _id, null);
        }
    }

    /**
     * Hides a deal on one day: removes it from that day's done and deals_id lists and adds its id
     * to igonre_id, which getDay uses to drop the deal, repeating ones included.
     */
    public void ignoreDeal(String year, String month, String day, String sql_id) {
        String tableYear = "y" + year;
        //удаляем вид Выполнено
        delDone(year, month, day, sql_id);
        ContentValues cv = new ContentValues();
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableYear + " WHERE " +
                COLUMN_MONTH + " = ? " +
                "AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        // As in putNewDeal, only the last matching row's values and _id are kept.
        if (cursor.getCount() > 0) {
            String day_deals = null;
            String ignore_deals = null;
            int _id = 0;
            if (cursor.moveToFirst()) {
                do {
                    _id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    day_deals = cursor.getString(cursor.getColumnIndex(COLUMN_DEALS_ID));
                    ignore_deals = cursor.getString(cursor.getColumnIndex(COLUMN_IGNORE_DEALS_ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (day_deals != null) {
                ArrayList<String> tempList = new ArrayList<>(Arrays.asList(day_deals.split(SEPARATE)));
                // For a repeating deal the id is usually absent from deals_id, so this removal is
                // a no-op and only the ignore list hides it.
                if (tempList.contains(sql_id)) {
                    tempList.remove(sql_id);
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tempList.size(); i++) {
                    if (i != tempList.size() - 1) {
                        sb.append(tempList.get(i)).append(SEPARATE);
                    } else {
                        sb.append(tempList.get(i));
                    }
                }
                cv.put(COLUMN_DEALS_ID, sb.toString());
            }
            // The new id is appended to the existing ignore list; "2" plus id "5" becomes "2,5".
            if (ignore_deals != null) {
                ArrayList<String> tempIList = new ArrayList<>(Arrays.asList(ignore_deals.split(SEPARATE)));
                tempIList.add(sql_id);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tempIList.size(); i++) {
                    if (i != tempIList.size() - 1) {
                        sb.append(tempIList.get(i)).append(SEPARATE);
                    } else {
                        sb.append(tempIList.get(i));
                    }
                }
                ignore_deals = sb.toString();
            } else {
                ignore_deals = sql_id;
            }
            cv.put(COLUMN_IGNORE_DEALS_ID, ignore_deals);
            // Both lists are written back in one update of the kept row.
            database.update(tableYear, cv, COLUMN_ID + " = " + _id, null);
        } else {
            // With no day row yet, one is inserted holding only month, day and the ignored id.
            cursor.close();
            cv.put(COLUMN_MONTH, month);
            cv.put(COLUMN_DAY, day);
            cv.put(COLUMN_IGNORE_DEALS_ID, sql_id);
            database.insert(tableYear, null, cv);
        }
    }

    /**
     * Deletes a repeating deal from deals_table and records its id in deleted_deal, so getMonth
     * can later pass it to getDone's filter.
     */
    public void deleteRepeatDeal(String sql_id) {
        database.delete(TABLE_NAME_DEALS, COLUMN_ID + " = ?", new String[]{sql_id});
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DEALS_ID, sql_id);
        database.insert(DELETED_TABLE, null, cv);
    }

    /**
     * Moves a deal to a new date; sql_id must exist, since the Deal from getDeal is used without a
     * null check.
     */
    public void reschedule(String newYear, String newMonth, String newDay, String sql_id, String oldYear, String oldMonth, String oldDay) {
        /*
         * Перенос может быть
         * 1. С одного дня на другой у простых дел
         * 2. Видоизменение любых дел
         */
        Deal deal = getDeal(sql_id);

        // A one-off deal is removed from its old day and inserted again on the new day, so it gets
        // a new _id; the old date parameters are not used on this path.
        if (deal.getRepeat() == 0) {
            deleteSimpleDeal(deal);
            deal.setYear(newYear);
            deal.setMonth(newMonth);
            deal.setDay(newDay);
            // Uses the Deal's own year, month and day, now set to the new date.
            putNewDeal(deal);
        } else {
            // A repeating deal keeps its deals_table row; it is hidden on the old day only, and a
            // one-off copy with repeat 0 is placed on the new day.
            ignoreDeal(oldYear, oldMonth, oldDay, sql_id);
            deal.setRepeat(0);
            deal.setYear(newYear);
            deal.setMonth(newMonth);
            deal.setDay(newDay);
            putNewDeal(deal);
        }
    }

    /**
     * Updates time and long_time in place, so every day showing this deal, repeating or not, shows
     * the new time.
     */
    public void simpleChangeTime(String sql_id, String time, long long_time) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TIME, time);
        cv.put(COLUMN_LONG_TIME, long_time);
        database.update(TABLE_NAME_DEALS, cv, COLUMN_ID + " = ?", new String[]{sql_id});
    }

    /**
     * Changes the time of a repeating deal on one day only: hides it there and adds a one-off copy
     * with the new time on the same date.
     */
    public void notSimpleChangeTime(String year, String month, String day, String sql_id, String time, long long_time) {
        ignoreDeal(year, month, day, sql_id);
        // ignoreDeal leaves the deals_table row in place, so getDeal still finds it after hiding.
        Deal deal = getDeal(sql_id);
        deal.setTime(time);
        deal.setLONG_TIME(long_time);
        deal.setRepeat(0);
        deal.setYear(year);
        deal.setMonth(month);
        deal.setDay(day);
        putNewDeal(deal);
    }

    /**
     * Changes the message of the single deals_table row, so all days showing that deal show the
     * new text.
     */
    public void editMessage(String message, String dealID) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_MESSAGE, message);
        database.update(TABLE_NAME_DEALS, cv, COLUMN_ID + " = ?", new String[]{dealID});
    }

    /**
     * Adds a copy of a deal on a new date with a new _id, leaving the source deal unchanged.
     */
    public void copyDeal(String newYear, String newMonth, String newDay, String sqlID) {

        Deal copyDeal = getDeal(sqlID);
        // The two branches differ only in that a repeating source gets repeat set to 0, so a copy
        // is always a one-off deal.
        if (copyDeal.getRepeat() == 0) {
            copyDeal.setYear(newYear);
            copyDeal.setMonth(newMonth);
            copyDeal.setDay(newDay);
            putNewDeal(copyDeal);
        } else {
            copyDeal.setYear(newYear);
            copyDeal.setMonth(newMonth);
            copyDeal.setDay(newDay);
            copyDeal.setRepeat(0);
            putNewDeal(copyDeal);
        }

    }

    //получет список SQL_IDs дел из заданного дня
    public ArrayList<String> getIDListDay(String year, String month, String day) {
        // Collects the _id of each deal getDay returns; stays null when getDay finds nothing.
        ArrayList<String> idList = null;
        ArrayList<Deal> dayDeals = getDay(year, month, day);
        if (dayDeals != null) {
            idList = new ArrayList<>();
            for (Deal deal : dayDeals) {
                idList.add(String.valueOf(deal.getSQL_ID()));
            }
        }
        return idList;
    }

    /**
     * Returns the raw ignore tokens of one day, or null when there is no row or the value is
     * empty.
     */
    public ArrayList<String> getIgnoreIDListDay(String year, String month, String day) {
        ArrayList<String> iList = null;
        String ignoreList = null;
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_IGNORE_DEALS_ID + " FROM y" + year +
                " WHERE " + COLUMN_MONTH + " = ? AND " + COLUMN_DAY + " = ?;", new String[]{month, day});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ignoreList = cursor.getString(cursor.getColumnIndex(COLUMN_IGNORE_DEALS_ID));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Only an empty whole value is rejected; tokens are split without trimming or dropping
        // "null".
        if (ignoreList != null && !ignoreList.equalsIgnoreCase("")) {
            iList = new ArrayList<>(Arrays.asList(ignoreList.split(SEPARATE)));
        }
        return iList;
    }

    /**
     * Builds the deals shown on one date by merging the day's one-off deals with repeating deals
     * that apply, then dropping ignored ids and duplicates and sorting.
     */
    public ArrayList<Deal> getDay(String year, String month, String day) {

        // NEW BIG LIST
        ArrayList<Deal> bigList = new ArrayList<>();

        // SHORT DAY LIST
        ArrayList<Deal> shortList;

        // DAY OF WEEK
        /*
        * Make Today
        * 1. Day for count days
        * 2. Get and compare day of week
        *
        * */
        Day today = new Day(year, month, day);

        /*
         * Чтобы получить все дела по дню сначала получаем его по типу
         * Простое дело
         * ID простого дела
         * ID простого дела которое пользователь пометил как Выполнено
         * ID дел которые повторяются по типам
         * А затем распределяем их по соответствующим спискам пока не приходим к конечному списку
         * */
        String strListSimpleDeals = null;//Простые дела
        // The done column is selected but not read here; done state is returned by getDone.
        String strIgnoreListDeals = null;//Исключающие дела

        Cursor c = database.rawQuery("SELECT "
                        + COLUMN_DEALS_ID + ", "
                        + COLUMN_IGNORE_DEALS_ID + ", "
                        + COLUMN_DONE
                        + " FROM y" + year +
                        " WHERE " + COLUMN_MONTH + " = ?" +
                        " AND " + COLUMN_DAY + " = ?;"
                , new String[]{month, day});
        // If several rows match, the lists of the last row are used.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    strListSimpleDeals = c.getString(c.getColumnIndex(COLUMN_DEALS_ID));
                    strIgnoreListDeals = c.getString(c.getColumnIndex(COLUMN_IGNORE_DEALS_ID));
                } while (c.moveToNext());
            }

        }
        c.close();
        ArrayList<Deal> listSimpleDeals = null;
        ArrayList<String> listIgnoreDeals = null;

        //GET SIMPLE DEAL
        if (strListSimpleDeals != null && !strListSimpleDeals.equalsIgnoreCase("")) {
            // Each listed id costs one deals_table query, and an id whose row was deleted yields
            // no deal.
            String[] strS_IDs = strListSimpleDeals.split(SEPARATE);
            listSimpleDeals = new ArrayList<>();
            for (String str : strS_IDs) {
                // Skips the "null" token putNewDeal writes when it appends to a null list, and
                // empty tokens from doubled commas.
                if (!str.equals("null") && !str.equals("")) {
                    Cursor c1 = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_ID + " = " + Integer.valueOf(str) + ";", null);
                    if (c1.getCount() > 0) {
                        if (c1.moveToFirst()) {
                            do {
                                listSimpleDeals.add(new Deal(
                                        c1.getInt(c1.getColumnIndex(COLUMN_ID)),
                                        c1.getString(c1.getColumnIndex(COLUMN_YEAR)),
                                        c1.getString(c1.getColumnIndex(COLUMN_MONTH)),
                                        c1.getString(c1.getColumnIndex(COLUMN_DAY)),
                                        c1.getString(c1.getColumnIndex(COLUMN_TIME)),
                                        c1.getLong(c1.getColumnIndex(COLUMN_LONG_TIME)),
                                        c1.getString(c1.getColumnIndex(COLUMN_MESSAGE)),
                                        c1.getInt(c1.getColumnIndex(COLUMN_REPEAT))
                                ));
                            } while (c1.moveToNext());
                        }
                    }
                    c1.close();
                }
            }
        }

        //GET IGNORE DEAL
        if (strIgnoreListDeals != null && !strIgnoreListDeals.equalsIgnoreCase("")) {
            listIgnoreDeals = new ArrayList<>();
            String[] arr_ignore_deals = strIgnoreListDeals.split(SEPARATE);
            for (String str : arr_ignore_deals) {
                if (!str.equals("null") && !str.equals("")) {
                    listIgnoreDeals.add(str);
                }
            }
        }

        // ADD SIMPLE DEALS IN BIG LIST
        if (listSimpleDeals != null) {
            // One-off deals go in first; repeating deals are appended after them.
            bigList.addAll(listSimpleDeals);
        }

        //GET MON-FRI DEALS
        if (!today.getDayOfWeek().equalsIgnoreCase("Sunday") && !today.getDayOfWeek().equalsIgnoreCase("Saturday")) {
            // Repeat code 2 deals are considered only when today's day-of-week name is neither
            // Saturday nor Sunday.
            ArrayList<Deal> listMonFri = getMonFriDeals();
            if (listMonFri != null) {
                ArrayList<Integer> delList = new ArrayList<>();
                for (int i = 0; i < listMonFri.size(); i++) {
                    // Deals for which today.compEDD returns true are dropped before the list is
                    // added.
                    if (today.compEDD(listMonFri.get(i))) {
                        delList.add(i);
                    }
                }
                if (delList.size() > 0) {
                    // Indexes are removed from the highest down so that each removal leaves the
                    // remaining recorded indexes valid.
                    for (int i = delList.size() - 1; i >= 0; i--) {
                        listMonFri.remove((int) delList.get(i));
                    }
                }
                bigList.addAll(listMonFri);
            }
        }
        //Get EVERYDAY DEALS
        ArrayList<Deal> listEveryday = getEverydayDeals();
        // Repeat code 1 deals are considered on every date, then filtered by compEDD in the same
        // way.
        if (listEveryday != null) {

            ArrayList<Integer> delList = new ArrayList<>();
            for (int i = 0; i < listEveryday.size(); i++) {
                if (today.compEDD(listEveryday.get(i))) {
                    delList.add(i);
                }
            }

            if (delList.size() > 0) {
                for (int i = delList.size() - 1; i >= 0; i--) {
                    listEveryday.remove((int) delList.get(i));
                }
            }

            bigList.addAll(listEveryday);
        }
        //Get EVERY WEEK DEALS
        ArrayList<Deal> everyWD = getEveryWeekDeals();
        if (everyWD != null) {

            // The copy is walked backwards while removing from everyWD at the same index; both
            // lists start equal and backward removal keeps their indexes aligned.
            ArrayList<Deal> templistEwD = new ArrayList<>(everyWD);
            String todayDOW = today.getDayOfWeek();

            for (int i = templistEwD.size() - 1; i >= 0; i--) {
                // A repeat code 3 deal stays only when Helper.getDayOfWeek for it matches today's
                // day-of-week name.
                if (!Helper.getDayOfWeek(templistEwD.get(i)).equalsIgnoreCase(todayDOW)) {
                    everyWD.remove(i);
                }
            }

            ArrayList<Integer> delList = new ArrayList<>();
            if (everyWD.size() > 0) {
                for (int i = 0; i < everyWD.size(); i++) {
                    if (today.compEDD(everyWD.get(i))) {
                        delList.add(i);
                    }
                }
            }
            if (delList.size() > 0) {
                for (int i = delList.size() - 1; i >= 0; i--) {
                    everyWD.remove((int) delList.get(i));
                }
            }

            bigList.addAll(everyWD);
        }
        //GET EVERY MONTH DEALS
        ArrayList<Deal> everyMD = getEveryMonthDeals();
        if (everyMD != null) {
            // Collects repeat code 4 deals whose stored day applies to this date, including the
            // month-end fallback.
            ArrayList<Deal> tempEMD = new ArrayList<>();
            for (int i = 0; i < everyMD.size(); i++) {
                // A monthly deal set for the 30th or 31st falls back in months listed in z30days,
                // and one for the 29th in February. For example, a deal on the 31st shows on
                // April 30, on February 28, 2021, and on February 29, 2024.
                if ((everyMD.get(i).getDay().equalsIgnoreCase("31") || everyMD.get(i).getDay().equalsIgnoreCase("30")
                        || (everyMD.get(i).getDay().equalsIgnoreCase("29") && month.equalsIgnoreCase("February")))
                        && z30days.contains(month)) {
                    // On the 30th of a month in z30days, deals set for the 30th or 31st are added.
                    if (day.equalsIgnoreCase("30")) {
                        tempEMD.add(everyMD.get(i));
                    }
                    /*
                     * 28 - last day in february
                     * */
                    if (day.equalsIgnoreCase("28") && month.equalsIgnoreCase("February") && !leapYears.contains(year)) {
                        // In February of a year not in leapYears, those deals and deals set for
                        // the 29th show on the 28th.
                        tempEMD.add(everyMD.get(i));
                    }
                    // In a February of a year listed in leapYears, they show on the 29th instead.
                    if (day.equalsIgnoreCase("29") && month.equalsIgnoreCase("February") && leapYears.contains(year)) {
                        tempEMD.add(everyMD.get(i));
                    }
                } else {
                    // Any other monthly deal is shown only when its stored day string equals the
                    // requested day, for example "15" on the 15th.
                    if (everyMD.get(i).getDay().equalsIgnoreCase(day)) {
                        tempEMD.add(everyMD.get(i));
                    }
                }
            }
            // Monthly deals kept so far are filtered by compEDD like the other repeat lists.
            ArrayList<Integer> delList = new ArrayList<>();
            if (tempEMD.size() > 0) {
                for (int i = 0; i < tempEMD.size(); i++) {
                    if (today.compEDD(tempEMD.get(i))) {
                        delList.add(i);
                    }
                }
            }

            if (delList.size() > 0) {
                for (int i = delList.size() - 1; i >= 0; i--) {
                    tempEMD.remove((int) delList.get(i));
                }
            }

            bigList.addAll(tempEMD);
        }


        // Ignored ids are compared as strings with each collected deal's _id, so one ignored id
        // hides a one-off or repeating deal alike.
        if (listIgnoreDeals != null) {
            ArrayList<Integer> del = new ArrayList<>();
            for (int i = 0; i < bigList.size(); i++) {
                for (int ii = 0; ii < listIgnoreDeals.size(); ii++) {
                    if (String.valueOf(bigList.get(i).getSQL_ID()).equalsIgnoreCase(listIgnoreDeals.get(ii))) {
                        del.add(i);
                        // An id ignored twice on this day still removes its deal only once.
                        break;
                    }
                }
            }
            if (del.size() > 0) {
                for (int d = del.size() - 1; d >= 0; d--) {
                    bigList.remove((int) del.get(d));
                }
            }
        }

        // UNIQUE LIST WITHOUT REPEAT
        HashSet<Deal> hashSet = new HashSet<>(bigList);
        // The list is rebuilt from the set, so duplicates by Deal's equals and hashCode remain
        // once, in the set's order.
        bigList.clear();
        bigList.addAll(hashSet);

        // The sort uses Deal's natural order, which restores a stable order after the set.
        if (bigList.size() > 0) {
            // SORT
            Collections.sort(bigList);
            shortList = bigList;
        } else {
            shortList = null;
        }
        // Returns null, not an empty list, when no deal applies to the date.
        return shortList;
    }

    /**
     * Builds one entry per day from 1 to lastDay, so the caller supplies the month length; a day
     * with no deals maps to null.
     */
    public SparseArray<List<Deal>> getMonth(String year, String month, int lastDay) {
        // Sets the shared deletedRepeatID first, so later getDone calls filter out removed
        // repeating deals.
        deletedRepeatID = getDeletedRepeatID();
        SparseArray<List<Deal>> monthList = new SparseArray<>();
        // Each day runs its own getDay, so the repeat queries are repeated for every day of the
        // month.
        for (int i = 1; i <= lastDay; i++) {
            monthList.put(i, getDay(year, month, String.valueOf(i)));
        }
        return monthList;
    }

    /**
     * Shared state between getMonth, which fills it, and getDone, which reads it; null before
     * getMonth or when deleted_deal is empty.
     */
    private ArrayList<String> deletedRepeatID;

    /**
     * Reads every id recorded in deleted_deal; returns null rather than an empty list when the
     * table has no rows.
     */
    public ArrayList<String> getDeletedRepeatID() {
        ArrayList<String> deletedRepeatIDs = null;
        Cursor cFinishedRD = database.rawQuery("SELECT * FROM " + DELETED_TABLE + ";", null);
        if (cFinishedRD.getCount() > 0) {
            if (cFinishedRD.moveToFirst()) {
                deletedRepeatIDs = new ArrayList<>();
                do {
                    deletedRepeatIDs.add(cFinishedRD.getString(cFinishedRD.getColumnIndex(COLUMN_DEALS_ID)));
                } while (cFinishedRD.moveToNext());
            }
        }
        cFinishedRD.close();
        if (deletedRepeatIDs != null) {
            return deletedRepeatIDs;
        } else {
            return null;
        }
    }

    /**
     * Loads every deal with repeat code 1, or null when there is none.
     */
    private ArrayList<Deal> getEverydayDeals() {
        ArrayList<Deal> list_everyday = null;
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_REPEAT + " = 1;", null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                list_everyday = new ArrayList<>();
                do {
                    Deal deal = new Deal(
                            c.getInt(c.getColumnIndex(COLUMN_ID)),
                            c.getString(c.getColumnIndex(COLUMN_YEAR)),
                            c.getString(c.getColumnIndex(COLUMN_MONTH)),
                            c.getString(c.getColumnIndex(COLUMN_DAY)),
                            c.getString(c.getColumnIndex(COLUMN_TIME)),
                            c.getLong(c.getColumnIndex(COLUMN_LONG_TIME)),
                            c.getString(c.getColumnIndex(COLUMN_MESSAGE)),
                            c.getInt(c.getColumnIndex(COLUMN_REPEAT)));
                    list_everyday.add(deal);
                } while (c.moveToNext());
            }
        }
        c.close();
        return list_everyday;
    }

    /**
     * Loads every deal with repeat code 2, or null when there is none.
     */
    private ArrayList<Deal> getMonFriDeals() {
        ArrayList<Deal> list_monfri = null;
        Cursor c = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_REPEAT + " = 2;", null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                list_monfri = new ArrayList<>();
                do {
                    Deal deal = new Deal(
                            c.getInt(c.getColumnIndex(COLUMN_ID)),
                            c.getString(c.getColumnIndex(COLUMN_YEAR)),
                            c.getString(c.getColumnIndex(COLUMN_MONTH)),
                            c.getString(c.getColumnIndex(COLUMN_DAY)),
                            c.getString(c.getColumnIndex(COLUMN_TIME)),
                            c.getLong(c.getColumnIndex(COLUMN_LONG_TIME)),
                            c.getString(c.getColumnIndex(COLUMN_MESSAGE)),
                            c.getInt(c.getColumnIndex(COLUMN_REPEAT)));
                    list_monfri.add(deal);
                } while (c.moveToNext());
            }
        }
        c.close();
        return list_monfri;
    }


    /**
     * Loads every deal with repeat code 3, or null when there is none; getDay then matches each
     * one by day of week.
     */
    private ArrayList<Deal> getEveryWeekDeals() {
        ArrayList<Deal> list = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_REPEAT + " = 3;", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    Deal deal = new Deal(
                            cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_YEAR)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MONTH)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_DAY)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_TIME)),
                            cursor.getLong(cursor.getColumnIndex(COLUMN_LONG_TIME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)),
                            cursor.getInt(cursor.getColumnIndex(COLUMN_REPEAT)));
                    list.add(deal);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Loads every deal with repeat code 4, or null when there is none; getDay then matches each
     * one by day of month.
     */
    private ArrayList<Deal> getEveryMonthDeals() {
        ArrayList<Deal> list = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME_DEALS + " WHERE " + COLUMN_REPEAT + " = 4;", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    Deal deal = new Deal(
                            cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_YEAR)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MONTH)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_DAY)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_TIME)),
                            cursor.getLong(cursor.getColumnIndex(COLUMN_LONG_TIME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)),
                            cursor.getInt(cursor.getColumnIndex(COLUMN_REPEAT)));
                    list.add(deal);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Must be called before any other method, since every query uses the database field set here.
     */
    public void open() {
        dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
        // Creates the schema through DBHelper.onCreate the first time the database file is opened.
        database = dbHelper.getWritableDatabase();
        Log.d(TAG, "open: ");
    }

    /**
     * Closes the helper and its database; does nothing if open never ran.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
            Log.d(TAG, "close:");
        }
    }
}
