package com.galnetec.maketoday;

import java.util.Calendar;

/**
 * One calendar day, built by DB.getDay from its year, English month name and day number.
 */
public class Day {
    private final Calendar date;

    public Day(String year, String month, String day) {
        date = Helper.date(year, month, day);
    }

    public String getDayOfWeek() {
        return Helper.dayOfWeek(date);
    }

    /**
     * True when this day lies before the deal's own date, so that a repeating deal is left out of
     * the days before it starts.
     */
    public boolean compEDD(Deal deal) {
        return date.before(Helper.date(deal.getYear(), deal.getMonth(), deal.getDay()));
    }
}
