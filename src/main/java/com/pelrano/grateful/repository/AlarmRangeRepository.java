/*
 * Keeps the user's alarm time ranges as JSON in the "alarm_range" preferences file, with an
 * in-memory list that setRanges discards so that the next read reloads from storage.
 */
package com.pelrano.grateful.repository;

import android.content.Context;

import com.pelrano.grateful.data.AlarmRange;

import java.util.ArrayList;
import java.util.List;

public class AlarmRangeRepository {

    private final PreferenceDatasource<AlarmRange> preference;
    private List<AlarmRange> newRanges;

    public AlarmRangeRepository(Context context){
        this.preference = new PreferenceDatasource<>(context, "alarm_range");
    }

    /**
     * The first read after a reset returns the cached list itself; later reads return copies of
     * it.
     */
    public List<AlarmRange> findAll(){
        if(newRanges != null){
            return new ArrayList<>(newRanges);
        }
        newRanges = preference.findAll(AlarmRange.class);
        return newRanges;
    }

    public void setRanges(List<AlarmRange> ranges) {
        preference.replace(ranges);
        newRanges = null;
    }

}
