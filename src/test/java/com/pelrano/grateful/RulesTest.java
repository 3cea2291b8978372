/*
 * Checks the rules behind alarm reservation directly against storage and AlarmManager, with no
 * activity. The cases cover quote parsing, one alarm per day and window, dropping alarms that fall
 * outside the windows, and clearing history when an alarm is missed or the store fills up. Each
 * case seeds entries through GratefulDataSource, calls onUpgrade or tryReserveAlarms, and compares
 * the pending times with the alarms registered. setUp clears the static service so each case reads
 * storage anew.
 */
package com.pelrano.grateful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pelrano.grateful.data.AlarmItem;
import com.pelrano.grateful.data.AlarmRange;
import com.pelrano.grateful.data.DeathQuotes;
import com.pelrano.grateful.data.Grateful;
import com.pelrano.grateful.di.Dependencies;
import com.pelrano.grateful.repository.GratefulDataSource;
import com.pelrano.grateful.repository.GratefulQuotesStorage;
import com.pelrano.grateful.service.AlarmRangeService;
import com.pelrano.grateful.service.GratefulService;
import com.pelrano.grateful.service.NotificationService;
import com.pelrano.grateful.util.TimeUtil;
import com.pelrano.grateful.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The rules that the alarm jobs rest on. The app reads the real clock, so each case holds at any
 * hour: the stored entries are placed relative to now or to tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    /**
     * Read once when the test object is built, so every comparison in a case uses the same
     * instant; tomorrow is the coming local midnight.
     */
    private final long now = System.currentTimeMillis();
    private final long tomorrow = TimeUtil.getDayStartMillis(now, 1);

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Dependencies.class, "gratefulService", null);
        ReflectionHelpers.setStaticField(NotificationService.class, "initialized", false);
    }

    private List<Grateful> entries() {
        return Dependencies.getGratefulDataSource(context).findGratefuls();
    }

    /**
     * Times of entries whose alarm has not been performed, sorted to match scheduled().
     */
    private List<Long> pending() {
        return entries().stream().map(Grateful::getAlarmItem).filter(a -> a.getPerformedTimeMillis() == null)
                .map(AlarmItem::getTimeMillis).sorted().collect(Collectors.toList());
    }

    private List<Long> scheduled() {
        return alarms.getScheduledAlarms().stream().map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)
                .sorted().collect(Collectors.toList());
    }

    /**
     * Both ends of the window are inclusive. For a window from 9:00 to 12:00, a time at 10:30
     * gives ofDay 37,800,000, which lies between 32,400,000 and 43,200,000.
     */
    private static boolean inside(AlarmRange range, long time) {
        long ofDay = time - TimeUtil.getDayStartMillis(time, 0);
        return TimeUtil.toMillis(range.getFromHours(), range.getFromMinutes()) <= ofDay
                && ofDay <= TimeUtil.toMillis(range.getToHours(), range.getToMinutes());
    }

    /**
     * Builds an entry that looks like past history: performed at its own time and holding a quote.
     */
    private static Grateful performed(long time) {
        Grateful grateful = new Grateful(new AlarmItem(time));
        grateful.getAlarmItem().setPerformedTimeMillis(time);
        grateful.setDeathQuotes(new DeathQuotes("Past quote"));
        return grateful;
    }

    @Test
    public void quoteLinesWithAndWithoutAuthor() {
        List<DeathQuotes> quotes = new GratefulQuotesStorage(context).findDeathQuotes();

        assertEquals("Remember that you must die.", quotes.get(0).getText());
        assertEquals("Latin saying", quotes.get(0).getAuthor());
        assertEquals("Count what you have before the day is done.", quotes.get(2).getText());
        // A line with no author gives a null author, not an empty one.
        assertNull(quotes.get(2).getAuthor());
    }

    @Test
    public void eachWindowGetsOneAlarmADayInsideIt() {
        MainActivity.onUpgrade(context);
        // A second reservation after the one onUpgrade made must not add alarms; a duplicate in
        // any day window would fail the set check below.
        Dependencies.getGratefulService(context).tryReserveAlarms();

        List<AlarmRange> windows = Arrays.asList(AlarmRangeService.morning, AlarmRangeService.afternoon,
                AlarmRangeService.evening);
        Set<String> dayWindows = new HashSet<>();
        for (long time : pending()) {
            assertTrue(time >= now);
            AlarmRange window = windows.stream().filter(range -> inside(range, time)).findFirst().get();
            // The key is the day start joined with the window id, and add returns false if two
            // pending alarms share a day and a window.
            assertTrue(dayWindows.add(TimeUtil.getDayStartMillis(time, 0) + window.getId()));
        }
        // Adding a long to a String concatenates, so each expected key is tomorrow's midnight
        // followed by one default window's id.
        assertTrue(dayWindows.containsAll(Arrays.asList(tomorrow + "90120", tomorrow + "130170", tomorrow + "180220")));
        assertEquals(pending(), scheduled());
    }

    @Test
    public void pendingAlarmOutsideEveryWindowIsCancelledAndRemovedWhenWindowsChange() {
        MainActivity.onUpgrade(context);
        GratefulService service = Dependencies.getGratefulService(context);

        // Narrowing to one window must leave only pending alarms inside it, with the alarms for
        // the other windows cancelled in AlarmManager too.
        service.setAlarmRange(Collections.singletonList(AlarmRangeService.morning));
        service.tryReserveAlarms();

        assertFalse(pending().isEmpty());
        for (long time : pending()) {
            assertTrue(inside(AlarmRangeService.morning, time));
        }
        assertEquals(pending(), scheduled());
    }

    @Test
    public void unperformedAlarmMoreThanFiveMinutesOverdueDropsHistory() {
        GratefulDataSource stored = Dependencies.getGratefulDataSource(context);
        // A performed entry from a day ago plus one pending alarm a minute overdue: the history
        // survives, so a last quote exists.
        stored.putGrateful(performed(now - 86_400_000L));
        stored.putGrateful(new Grateful(new AlarmItem(now - 60_000)));
        MainActivity.onUpgrade(context);
        assertNotNull(Dependencies.getGratefulService(context).getLastQuotes());

        // A fresh service must read the entry that is ten minutes overdue from storage, as it
        // would after a restart.
        ReflectionHelpers.setStaticField(Dependencies.class, "gratefulService", null);
        stored.putGrateful(new Grateful(new AlarmItem(now - 600_000)));
        GratefulService service = Dependencies.getGratefulService(context);
        service.tryReserveAlarms();

        // The missed alarm clears the history: no last quote remains and every stored entry is
        // pending.
        assertNull(service.getLastQuotes());
        assertEquals(entries().size(), pending().size());
        // The alarms of the dropped entries are cancelled too: AlarmManager holds only the new ones.
        assertEquals(pending(), scheduled());
    }

    @Test
    public void hundredEntriesClearTheHistoryAndReserveAnew() {
        GratefulDataSource stored = Dependencies.getGratefulDataSource(context);
        for (int day = 1; day <= 97; day++) {
            // The L suffix keeps the product in long; at day 97 it is 8,380,800,000, past the int
            // limit of 2,147,483,647.
            stored.putGrateful(performed(now - day * 86_400_000L));
        }
        // Tomorrow's three windows are taken by pending alarms.
        List<Long> old = Arrays.asList(tomorrow + TimeUtil.toMillis(10, 0), tomorrow + TimeUtil.toMillis(14, 0),
                tomorrow + TimeUtil.toMillis(19, 0));
        for (long time : old) {
            stored.putGrateful(new Grateful(new AlarmItem(time)));
        }
        // 97 performed entries plus 3 pending ones make 100 entries. onUpgrade then clears them
        // all, so none of the old times survive and at least three new alarms are reserved.
        MainActivity.onUpgrade(context);

        assertEquals(entries().size(), pending().size());
        assertTrue(pending().size() >= 3);
        assertTrue(Collections.disjoint(old, pending()));
        assertEquals(pending(), scheduled());
    }
}
