/*
 * Persists Grateful entries in the "notification_history" preferences and serves them sorted by
 * alarm time from a CopyOnWriteArrayList cache. Each put or remove drops the cache, so the next
 * read reloads and re-sorts.
 */
package com.pelrano.grateful.repository;

import android.content.Context;

import com.pelrano.grateful.data.Grateful;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GratefulRepository implements GratefulDataSource {

    private static final String PREPERANCE_NAME = "notification_history";
    private final PreferenceDatasource<Grateful> preferences;
    private CopyOnWriteArrayList<Grateful> cache;

    public GratefulRepository(Context context){
        this.preferences = new PreferenceDatasource<>(context, PREPERANCE_NAME);
    }

    @Override
    public List<Grateful> findGratefuls() {
        if(cache != null){
            return cache;
        }
        List<Grateful> list = preferences.findAll(Grateful.class);
        // Sorts ascending by alarm time. The sign of the difference is used instead of casting the
        // long difference to int, which could overflow and flip the order.
        Collections.sort(list, (a1, a2) -> {
            long delta = a1.getAlarmItem().getTimeMillis() - a2.getAlarmItem().getTimeMillis();
            return delta > 0 ? 1 : delta == 0 ? 0 : -1;
        });
        // Callers receive this same list until the next put or remove replaces it.
        cache = new CopyOnWriteArrayList<>(list);
        return cache;
    }

    @Override
    public void putGrateful(Grateful grateful) {
        preferences.addItem(grateful);
        cache = null;
    }

    @Override
    public void removeGrateful(Grateful grateful) {
        preferences.removeItem(grateful);
        cache = null;
    }
}
