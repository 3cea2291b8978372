/*
 * Stores objects of one type as Gson JSON strings in a private SharedPreferences file, one entry
 * per object, keyed by the decimal form of its hashCode. Writes use commit, so they finish before
 * the method returns.
 */
package com.pelrano.grateful.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.List;

public class PreferenceDatasource<T> {
    private final SharedPreferences sharedPresference;

    public PreferenceDatasource(Context context, String preferenceName) {
        sharedPresference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Every value in the file is parsed as clazz. SharedPreferences gives no order, so callers
     * that need one must sort the result.
     */
    List<T> findAll(Class<T> clazz){
        Gson gson = new Gson();
        return Stream.of(sharedPresference.getAll().entrySet()).map(entry -> gson.fromJson(String.valueOf(entry.getValue()), clazz)).toList();
    }

    void addItem(T item){
        // Items with equal hash codes share one key, so a later add overwrites the earlier item.
        // An item must hash the same at add time and at remove time to be found again.
        String key = String.valueOf(item.hashCode());
        String volatileItemAsString = new Gson().toJson(item);
        sharedPresference.edit().putString(key, volatileItemAsString).commit();
    }

    void removeItem(T item){
        String key = String.valueOf(item.hashCode());
        sharedPresference.edit().remove(key).commit();
    }

    void clear(){
        sharedPresference.edit().clear().commit();
    }

    public void replace(List<T> items) {
        Gson gson = new Gson();
        // held in an array so the lambda below can reassign it
        SharedPreferences.Editor[] editor = {sharedPresference.edit()};
        // An editor's clear is applied before its puts on commit, so the file ends up holding
        // exactly the given items.
        editor[0] = editor[0].clear();
        Stream.of(items).forEach(item -> editor[0] = editor[0].putString(String.valueOf(item.hashCode()), gson.toJson(item)));
        editor[0].commit();
    }
}
