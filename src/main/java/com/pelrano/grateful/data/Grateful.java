/*
 * Groups one alarm with the quote and notification attached to it; only the alarm is required at
 * construction, and the other two stay null until set.
 */
package com.pelrano.grateful.data;

import lombok.Data;
import lombok.NonNull;
import lombok.Setter;

@Data
public class Grateful {
    @NonNull
    @Setter
    private AlarmItem alarmItem;
    @Setter
    private DeathQuotes deathQuotes;
    @Setter
    private NotificationItem notificationItem;

    public Grateful(@NonNull AlarmItem alarmItem) {
        this.alarmItem = alarmItem;
    }

    @NonNull
    public AlarmItem getAlarmItem() {
        return alarmItem;
    }

    public DeathQuotes getDeathQuotes() {
        return deathQuotes;
    }

    public NotificationItem getNotificationItem() {
        return notificationItem;
    }

    /**
     * Hashes by the alarm's id, so two instances whose alarms share a scheduled time hash alike
     * regardless of their quote or notification.
     */
    @Override
    public int hashCode() {
        return alarmItem.getId();
    }
}
