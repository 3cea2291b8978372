/*
 * Describes one notification: id, title and text must be given at construction, while the icon,
 * priority and auto-cancel flag start from defaults.
 */
package com.pelrano.grateful.data;

import com.pelrano.grateful.R;
import com.pelrano.grateful.meta.Priority;

import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Data
public class NotificationItem {

    @NonNull
    private String id;
    @NonNull
    private String title;
    @NonNull
    private String text;
    /**
     * Starts as the launcher icon unless changed.
     */
    @Getter
    private int iconRes = R.mipmap.ic_launcher;
    /**
     * New items default to HIGH priority, and auto-cancel starts enabled until set to false.
     */
    @Getter
    @Setter
    private Priority priority = Priority.HIGH;
    @Getter
    @Setter
    private boolean autoCancel = true;

    public NotificationItem(@NonNull String id, @NonNull String title, @NonNull String text) {
        this.id = id;
        this.title = title;
        this.text = text;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getText() {
        return text;
    }

}
