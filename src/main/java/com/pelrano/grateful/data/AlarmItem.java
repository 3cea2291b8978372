/*
 * Holds an alarm's scheduled time in milliseconds and, once set, the time it was actually
 * performed; the scheduled time also serves as the alarm's identity.
 */
package com.pelrano.grateful.data;

import com.pelrano.grateful.util.TimeUtil;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;

public class AlarmItem {

    @NonNull
    private Long timeMillis;
    @Nullable
    @Getter
    private Long performedTimeMillis;

    public void setPerformedTimeMillis(@Nullable Long value) {
        performedTimeMillis = value;
    }

    public void setTimeMillis(@NonNull Long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public AlarmItem(@NonNull Long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @NonNull
    public Long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Derived from Long.hashCode of the scheduled time, which folds the high and low 32 bits
     * together, so alarms set for the same millisecond share an id and changing the time changes
     * the id.
     */
    public int getId() {
        return timeMillis.hashCode();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        // The performed time prints as "time=null" when unset; otherwise it is formatted the same
        // way as the scheduled time.
        return "AlarmItem(" +
                "id & timeMillis=" + timeMillis +
                " time=" + TimeUtil.asLongString(getTimeMillis()) +
                " performedTimeMillis=" + performedTimeMillis +
                (performedTimeMillis != null ? " time=" + TimeUtil.asLongString(performedTimeMillis) :
                        " time=null");
    }

}
