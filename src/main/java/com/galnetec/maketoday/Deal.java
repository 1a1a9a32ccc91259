package com.galnetec.maketoday;

/**
 * One row of deals_table. month is the English month name, time is "H:MM" or "" for a deal with
 * no time, LONG_TIME is milliseconds since midnight (0 for no time), and repeat is 0 none, 1 every
 * day, 2 Monday to Friday, 3 every week, 4 every month. Deals sort by time of day and are equal
 * when they are the same row.
 */
public class Deal implements Comparable<Deal> {
    private int SQL_ID;
    private String year;
    private String month;
    private String day;
    private String time;
    private long LONG_TIME;
    private String message;
    private int repeat;

    public Deal(int SQL_ID, String year, String month, String day, String time, long LONG_TIME, String message, int repeat) {
        this.SQL_ID = SQL_ID;
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
        this.LONG_TIME = LONG_TIME;
        this.message = message;
        this.repeat = repeat;
    }

    public int getSQL_ID() {
        return SQL_ID;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getLONG_TIME() {
        return LONG_TIME;
    }

    public void setLONG_TIME(long LONG_TIME) {
        this.LONG_TIME = LONG_TIME;
    }

    public String getMessage() {
        return message;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Override
    public int compareTo(Deal other) {
        return Long.compare(LONG_TIME, other.LONG_TIME);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Deal && ((Deal) o).SQL_ID == SQL_ID;
    }

    @Override
    public int hashCode() {
        return SQL_ID;
    }
}
