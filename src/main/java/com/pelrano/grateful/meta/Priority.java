/*
 * Three notification importance levels, mapped to platform priorities when a notification is
 * posted.
 */
package com.pelrano.grateful.meta;

public enum Priority {
    LOW, MID, HIGH
}
