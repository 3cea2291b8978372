/*
 * Hand-wired service locator: private factories build each collaborator fresh on every call, and
 * getGratefulService assembles them into a single GratefulService kept in a static field.
 * getGratefulDataSource is also public and returns a new GratefulRepository on each call.
 */
package com.pelrano.grateful.di;

import android.content.Context;

import com.pelrano.grateful.receiver.AlarmReceiver;
import com.pelrano.grateful.repository.AlarmRangeRepository;
import com.pelrano.grateful.repository.GratefulDataSource;
import com.pelrano.grateful.repository.GratefulQuotesStorage;
import com.pelrano.grateful.repository.GratefulRepository;
import com.pelrano.grateful.service.AlarmRangeService;
import com.pelrano.grateful.service.AlarmService;
import com.pelrano.grateful.service.GratefulService;
import com.pelrano.grateful.service.NotificationService;

public class Dependencies {
    /**
     * Created lazily by the first getGratefulService call and reused for as long as this class
     * stays loaded.
     */
    private static GratefulService gratefulService;

    private static AlarmService getAlarmService(Context context) {
        return new AlarmService(context, AlarmReceiver.class);
    }

    private static GratefulQuotesStorage getDeathQuotesStorage(Context context) {
        return new GratefulQuotesStorage(context);
    }

    private static NotificationService getNotificationService(Context context) {
        return new NotificationService(context);
    }

    private static AlarmRangeService getAlarmRangeService(AlarmRangeRepository alarmRangeRepository) {
        return new AlarmRangeService(alarmRangeRepository);
    }

    public static GratefulDataSource getGratefulDataSource(Context context) {
        return new GratefulRepository(context);
    }

    private static AlarmRangeRepository getAlarmRangeRepository(Context context) {
        return new AlarmRangeRepository(context);
    }

    public static GratefulService getGratefulService(Context context) {
        // Only the first call's context builds the graph; later calls ignore their context
        // argument and return the cached instance. Here the AlarmRangeService also receives its
        // own newly built AlarmRangeRepository.
        if (gratefulService == null) {
            gratefulService = new GratefulService(getAlarmService(context),
                    getNotificationService(context),
                    getGratefulDataSource(context),
                    getDeathQuotesStorage(context),
                    getAlarmRangeService(getAlarmRangeRepository(context)),
                    context);
        }

        return gratefulService;
    }
}
