/*
 * Runs the app once under Robolectric and prints what the user would see instead of asserting it.
 * The output covers the screen text after the first start, each registered alarm time, the alarm
 * that falls due, and the notifications that alarm posts. For the run, RxJava's computation
 * scheduler is replaced by a TestScheduler, and it is restored at the end.
 */
package com.pelrano.grateful;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelrano.grateful.util.TimeUtil;
import com.pelrano.grateful.view.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as the device would (mvn test -Dtest=RunApp): opens the launcher's screen,
 * then lets the earliest alarm fall due. Prints what the user would see; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestScheduler clock = new TestScheduler();
        // Timed computation work waits on this clock until it is advanced below.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A minute on the test clock lets delayed work run, and idling the main looper then brings
        // its results to the views.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.quote)).getText()
                + " " + ((TextView) activity.findViewById(R.id.author)).getText());

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.getScheduledAlarms().stream().sorted()
                .forEach(alarm -> System.out.println("Alarm: " + TimeUtil.asLongString(alarm.getTriggerAtMs())));
        // Takes the alarm at the head of the shadow's list and fires it directly instead of
        // waiting for its time.
        ShadowAlarmManager.ScheduledAlarm earliest = alarms.peekNextScheduledAlarm();
        System.out.println("Alarm falls due: " + TimeUtil.asLongString(earliest.getTriggerAtMs()));
        earliest.operation.send();
        // Idling runs the receiver that the PendingIntent targets, which posts the notifications
        // read below.
        shadowOf(Looper.getMainLooper()).idle();

        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        RxJavaPlugins.reset();
    }
}
