package com.galnetec.maketoday;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data: deals stored through DB.putNewDeal, as NewDealActivity stores them.
 */
final class Deals {

    static DB open() {
        DB database = new DB(RuntimeEnvironment.getApplication());
        database.open();
        return database;
    }

    /**
     * Stores a deal with time "H:MM" or "" and returns its id.
     */
    static String add(DB database, String year, String month, String day, String time, String message, int repeat) {
        long longTime = 0;
        if (!time.isEmpty()) {
            String[] hourMinute = time.split(":");
            longTime = (Long.parseLong(hourMinute[0]) * 60 + Long.parseLong(hourMinute[1])) * 60 * 1000;
        }
        database.putNewDeal(new Deal(0, year, month, day, time, longTime, message, repeat));
        for (Deal deal : database.getDay(year, month, day)) {
            if (deal.getMessage().equals(message)) {
                return String.valueOf(deal.getSQL_ID());
            }
        }
        throw new AssertionError("not stored: " + message);
    }

    /**
     * The messages of a day in the order DB.getDay gives them; none for a day without deals.
     */
    static List<String> messages(DB database, String year, String month, String day) {
        List<String> messages = new ArrayList<>();
        List<Deal> deals = database.getDay(year, month, day);
        if (deals != null) {
            for (Deal deal : deals) {
                messages.add(deal.getMessage());
            }
        }
        return messages;
    }
}
