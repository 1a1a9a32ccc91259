/*
 * Checks which stored deals DB.getDay returns for a date, as their repeat codes decide, and in
 * what order. Each test stores deals through Deals.add and reads one day at a time with
 * Deals.messages.
 */
package com.galnetec.maketoday;

import static com.galnetec.maketoday.Deals.add;
import static com.galnetec.maketoday.Deals.messages;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which deals DB.getDay puts on a day, by their repeat rules (March 10, 2026 is a Tuesday).
 */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    private DB database;

    @Before
    public void setUp() {
        database = Deals.open();
    }

    @Test
    public void eachRepeatShowsOnItsDaysFromItsOwnDateOnSortedByTime() {
        add(database, "2026", "March", "10", "12:00", "weekly", 3);
        add(database, "2026", "March", "10", "9:30", "weekdays", 2);
        add(database, "2026", "March", "10", "18:00", "once", 0);
        add(database, "2026", "March", "10", "7:05", "daily", 1);

        // The deals were stored out of time order, yet the 10th lists them by time: 7:05, 9:30,
        // 12:00, 18:00.
        assertEquals(asList("daily", "weekdays", "weekly", "once"), messages(database, "2026", "March", "10"));
        assertEquals(emptyList(), messages(database, "2026", "March", "9"));
        // The 3rd is the Tuesday before, ahead of every deal's own date, so not even the weekly
        // deal shows.
        assertEquals(emptyList(), messages(database, "2026", "March", "3"));
        assertEquals(asList("daily", "weekdays"), messages(database, "2026", "March", "11"));
        // The 14th is a Saturday, so only the every-day deal shows. On the 17th, a Tuesday, the
        // weekly deal returns but the one-off does not.
        assertEquals(asList("daily"), messages(database, "2026", "March", "14"));
        assertEquals(asList("daily", "weekdays", "weekly"), messages(database, "2026", "March", "17"));
    }

    @Test
    public void monthlyDealOnThe31stShowsOnEachMonthsLastDay() {
        add(database, "2021", "January", "31", "8:00", "rent", 4);

        // Nothing shows before the start. After that, the 31st falls on each shorter month's last
        // day: February 28 in 2021, April 30, and February 29 in the leap year 2024.
        assertEquals(emptyList(), messages(database, "2020", "December", "31"));
        assertEquals(asList("rent"), messages(database, "2021", "February", "28"));
        assertEquals(asList("rent"), messages(database, "2021", "March", "31"));
        assertEquals(emptyList(), messages(database, "2021", "April", "29"));
        assertEquals(asList("rent"), messages(database, "2021", "April", "30"));
        assertEquals(emptyList(), messages(database, "2024", "February", "28"));
        assertEquals(asList("rent"), messages(database, "2024", "February", "29"));
    }

    @Test
    public void monthlyDealOnThe29thKeepsItsDayInThirtyDayMonths() {
        add(database, "2021", "January", "29", "8:00", "rates", 4);

        // A date the month has stays as it is. Only February 2021, which ends on the 28th, moves
        // the deal to the last day.
        assertEquals(asList("rates"), messages(database, "2021", "April", "29"));
        assertEquals(emptyList(), messages(database, "2021", "April", "30"));
        assertEquals(asList("rates"), messages(database, "2021", "February", "28"));
    }
}
