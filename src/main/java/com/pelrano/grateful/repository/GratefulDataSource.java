/*
 * Storage contract for Grateful history entries, implemented by GratefulRepository.
 */
package com.pelrano.grateful.repository;

import com.pelrano.grateful.data.Grateful;

import java.util.List;

public interface GratefulDataSource {
    List<Grateful> findGratefuls();

    void putGrateful(Grateful grateful);

    void removeGrateful(Grateful grateful);
}
