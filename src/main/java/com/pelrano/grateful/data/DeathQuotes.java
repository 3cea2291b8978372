/*
 * Quote record whose text is required at construction, while the author is optional and stays null
 * until set.
 */
package com.pelrano.grateful.data;

import lombok.Data;
import lombok.NonNull;
import lombok.Setter;

@Data
public class DeathQuotes {
    @NonNull
    private String text;
    @Setter
    private String author;

    public DeathQuotes(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public String getAuthor() {
        return author;
    }
}
