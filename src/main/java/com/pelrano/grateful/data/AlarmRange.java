/*
 * Plain value holding a daily time window as separate start and end hour and minute fields,
 * identified by a string id that must not be null.
 */
package com.pelrano.grateful.data;

import lombok.Data;
import lombok.NonNull;

@Data
public class AlarmRange {
    @NonNull
    private String id;
    /**
     * Hours and minutes are stored exactly as given; nothing here checks their ranges or that the
     * start comes before the end.
     */
    private int fromHours;
    private int fromMinutes;
    private int toHours;
    private int toMinutes;

    public AlarmRange(@NonNull String id, int fromHours, int fromMinutes, int toHours, int toMinutes) {
        this.id = id;
        this.fromHours = fromHours;
        this.fromMinutes = fromMinutes;
        this.toHours = toHours;
        this.toMinutes = toMinutes;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getFromHours() {
        return fromHours;
    }

    public int getFromMinutes() {
        return fromMinutes;
    }

    public int getToHours() {
        return toHours;
    }

    public int getToMinutes() {
        return toMinutes;
    }
}
