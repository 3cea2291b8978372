/*
 * Drives the app through Robolectric as Android would: it builds MainActivity, fires a scheduled
 * PendingIntent, and sends boot and package broadcasts. Each case then checks the stored entries,
 * the alarms registered with AlarmManager, the posted notifications and the screen's text. setUp
 * clears the static service and the notification flag so that every case starts from stored data
 * alone. It also swaps RxJava's computation scheduler for a TestScheduler that runs only when
 * openScreen advances it, and tearDown restores the default schedulers.
 */
package com.pelrano.grateful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.pelrano.grateful.data.AlarmItem;
import com.pelrano.grateful.data.DeathQuotes;
import com.pelrano.grateful.data.Grateful;
import com.pelrano.grateful.di.Dependencies;
import com.pelrano.grateful.receiver.PackageReceiver;
import com.pelrano.grateful.repository.GratefulDataSource;
import com.pelrano.grateful.repository.GratefulQuotesStorage;
import com.pelrano.grateful.service.NotificationService;
import com.pelrano.grateful.util.TimeUtil;
import com.pelrano.grateful.view.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The app's jobs as Android delivers them: the first start, an alarm falling due, the boot and a
 * package change.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
    /**
     * Stands in for RxJava's computation scheduler; work queued on it runs only when a test
     * advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Static fields outlive a single test, so they are cleared to make each case build a fresh
        // service as a new process would.
        ReflectionHelpers.setStaticField(Dependencies.class, "gratefulService", null);
        ReflectionHelpers.setStaticField(NotificationService.class, "initialized", false);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * setup() runs the activity through create, start and resume. A minute on the test clock then
     * lets delayed computation work run, and idling the main looper delivers whatever that work
     * posted back to the views.
     */
    private MainActivity openScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Grateful> entries() {
        return Dependencies.getGratefulDataSource(context).findGratefuls();
    }

    /**
     * Trigger times are sorted so they compare directly with sorted lists of stored times.
     */
    private List<Long> scheduled() {
        return alarms.getScheduledAlarms().stream().map(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void firstStartStoresWindowsReservesAlarmsAndShowsScreen() {
        // Storage is empty here, so onCreate stores the three default windows and reserves alarms;
        // no alarm has fired yet, so the placeholder text shows.
        MainActivity activity = openScreen();

        assertEquals(context.getString(R.string.no_quote), text(activity, R.id.quote));
        assertEquals(3, Dependencies.getGratefulService(context).getAlarmRanges().size());
        // At least tomorrow's three windows, each registered with AlarmManager.
        assertTrue(entries().size() >= 3);
        assertEquals(entries().size(), scheduled().size());
    }

    @Test
    public void alarmPostsQuoteThatScreenShowsOnceDue() throws Exception {
        openScreen();
        // Sends the first scheduled PendingIntent as AlarmManager would, and idling the looper
        // runs the receiver it targets.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Grateful performed = entries().stream().filter(g -> g.getAlarmItem().getPerformedTimeMillis() != null)
                .findFirst().get();
        DeathQuotes quote = performed.getDeathQuotes();
        assertTrue(new GratefulQuotesStorage(context).findDeathQuotes().contains(quote));
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(context.getString(R.string.sub_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text is the quote followed by " - " and the author, or the quote alone
        // when the author is null.
        assertEquals(quote.getText() + (quote.getAuthor() == null ? "" : " - " + quote.getAuthor()),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The alarm's time is moved into the past, as a new process would find it once it passed.
        ReflectionHelpers.setStaticField(Dependencies.class, "gratefulService", null);
        // With the static service cleared, this call rebuilds it, so the screen reads the entry
        // from storage rather than from memory.
        GratefulDataSource stored = Dependencies.getGratefulDataSource(context);
        stored.removeGrateful(performed);
        performed.getAlarmItem().setTimeMillis(System.currentTimeMillis() - 1000);
        stored.putGrateful(performed);
        MainActivity activity = openScreen();

        assertEquals(quote.getText(), text(activity, R.id.quote));
        assertEquals(quote.getAuthor() == null ? "" : quote.getAuthor(), text(activity, R.id.author));
        // Opening the screen leaves no notification from the alarm posted.
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootRegistersPendingAlarmsAgain() {
        // Tomorrow at 10:00 local time, far enough ahead that boot must register it again.
        long pending = TimeUtil.getDayStartMillis(System.currentTimeMillis(), 1) + TimeUtil.toMillis(10, 0);
        GratefulDataSource stored = Dependencies.getGratefulDataSource(context);
        stored.putGrateful(new Grateful(new AlarmItem(pending)));
        // Missed while the device was off: more than three minutes past, so not registered again.
        stored.putGrateful(new Grateful(new AlarmItem(System.currentTimeMillis() - 600_000)));

        // Delivered to the receiver that the manifest declares for boot completion, which must
        // register only alarms that are still pending.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(pending), scheduled());
    }

    @Test
    public void packageChangeStoresWindowsAndReservesAlarms() {
        // Addressed to the receiver, as Android resolves it: Robolectric's manifest filters keep only actions.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.pelrano.grateful"))
                .setClass(context, PackageReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, Dependencies.getGratefulService(context).getAlarmRanges().size());
        assertFalse(scheduled().isEmpty());
        // As many alarms are registered as entries are stored.
        assertEquals(entries().size(), scheduled().size());
    }
}
