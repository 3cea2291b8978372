/*
 * Thin layer over AlarmRangeRepository that saves the user's ranges and hands out copies of them.
 */
package com.pelrano.grateful.service;

import com.google.common.collect.Lists;
import com.pelrano.grateful.data.AlarmRange;
import com.pelrano.grateful.repository.AlarmRangeRepository;

import java.util.List;
import java.util.Random;

public class AlarmRangeService {

    private static List<AlarmRange> ranges;
    public static final AlarmRange morning = new AlarmRange("90120", 9,0,12,0);
    public static final AlarmRange afternoon = new AlarmRange("130170",13,0,17,0);
    public static final AlarmRange evening = new AlarmRange("180220",18,0,22,0);

    private final AlarmRangeRepository alarmRangeRepository;

    private Random random = new Random();

    public AlarmRangeService(AlarmRangeRepository alarmRangeRepository){
        this.alarmRangeRepository = alarmRangeRepository;
    }

    public void setRanges(List<AlarmRange> ranges) {
        alarmRangeRepository.setRanges(ranges);
    }

    List<AlarmRange> getRanges(){
        // Returns a fresh ArrayList, so callers can modify the result without touching the
        // repository's cached list.
        return Lists.newArrayList(alarmRangeRepository.findAll());
    }
}
