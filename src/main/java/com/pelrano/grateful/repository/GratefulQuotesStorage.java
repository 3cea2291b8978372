/*
 * Loads quotes from the death_quotes string array resource once and keeps them for the life of the
 * instance.
 */
package com.pelrano.grateful.repository;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Stream;
import com.pelrano.grateful.R;
import com.pelrano.grateful.data.DeathQuotes;

import java.util.Arrays;
import java.util.List;

public class GratefulQuotesStorage {

    private static final String TAG = "[GRTF]WiseRepository";
    private final Context context;
    private List<DeathQuotes> cache;

    public GratefulQuotesStorage(Context context){
        this.context = context;
    }

    public List<DeathQuotes> findDeathQuotes() {
        if(cache != null) {
            return cache;
        }
        // Each line has the form "text<TAB>author", and the text is the first tab-separated field,
        // trimmed. The author is set only when a non-empty second field exists, so a line with no
        // tab gives a quote with a null author, which GratefulService then shows without a " -
        // author" suffix.
        cache = Stream.of(Arrays.asList(context.getResources().getStringArray(R.array.death_quotes))).map(line -> {
            DeathQuotes deathQuote = new DeathQuotes(line.split("\\t")[0].trim());
            if(line.split("\\t").length > 1 && !TextUtils.isEmpty(line.split("\\t")[1])) {
                deathQuote.setAuthor(line.split("\\t")[1].trim());
            }
            return deathQuote;
        }).toList();
        return cache;
    }

}
