package com.galnetec.maketoday;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class Helper {

    /**
     * Index as Calendar.MONTH: 0 is January. The database stores months in this form.
     */
    public static final String[] months = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * Reminder lead time in milliseconds by its label, the choices of the settings screen's
     * timer_list (array timer_labels).
     */
    public static final HashMap<String, Integer> timerMap = new HashMap<>();

    static {
        for (int minutes : new int[]{0, 5, 10, 15, 30, 60}) {
            timerMap.put(minutes + " min", minutes * 60 * 1000);
        }
    }

    public static String getDayOfWeek(String year, String month, String day) {
        return dayOfWeek(date(year, month, day));
    }

    public static String getDayOfWeek(Deal deal) {
        return getDayOfWeek(deal.getYear(), deal.getMonth(), deal.getDay());
    }

    /**
     * Midnight of a date given as the database stores it; a day past the month's end rolls over.
     */
    static Calendar date(String year, String month, String day) {
        return new GregorianCalendar(Integer.parseInt(year), Arrays.asList(months).indexOf(month), Integer.parseInt(day));
    }

    /**
     * The English weekday name, whatever the device's language.
     */
    static String dayOfWeek(Calendar date) {
        return date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    }
}
