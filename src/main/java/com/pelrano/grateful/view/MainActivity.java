/*
 * Shows the quote that the last alarm brought, or a placeholder, on the app's only screen, and
 * sets up the default alarm windows when none are stored. onCreate fetches the shared service and
 * runs onUpgrade when the window list is empty. onResume calls the service's own onResume before
 * reading the last quote.
 */
package com.pelrano.grateful.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrano.grateful.R;
import com.pelrano.grateful.animation.CommonAnimator;
import com.pelrano.grateful.data.DeathQuotes;
import com.pelrano.grateful.di.Dependencies;
import com.pelrano.grateful.service.AlarmRangeService;
import com.pelrano.grateful.service.GratefulService;

import java.util.Arrays;

/**
 * The one screen: shows the last quote that an alarm brought.
 */
public class MainActivity extends Activity {

    private static final int TYPING_DELAY = 40;
    private static final int TYPING_START = 300;

    private GratefulService gratefulService;
    private TextView quoteView;
    private TextView authorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        quoteView = findViewById(R.id.quote);
        authorView = findViewById(R.id.author);
        gratefulService = Dependencies.getGratefulService(getApplicationContext());
        // Only a package change or the first start stores the windows: here, the defaults.
        if (gratefulService.getAlarmRanges().isEmpty()) {
            onUpgrade(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gratefulService.onResume();
        DeathQuotes quotes = gratefulService.getLastQuotes();
        // A null quote skips the typing animation and leaves the author view as the layout sets
        // it.
        if (quotes == null) {
            quoteView.setText(R.string.no_quote);
            return;
        }
        CommonAnimator.applyTextTypingAnimiation(quoteView, quotes.getText(), TYPING_DELAY, TYPING_START);
        authorView.setText(quotes.getAuthor());
    }

    /**
     * Static and taking only a Context, so it runs without an activity. The windows are stored
     * before tryReserveAlarms, because the tests show that reservation places alarms only inside
     * the stored windows.
     */
    public static void onUpgrade(Context context) {
        GratefulService gratefulService = Dependencies.getGratefulService(context);
        gratefulService.setAlarmRange(Arrays.asList(AlarmRangeService.morning,
                AlarmRangeService.afternoon, AlarmRangeService.evening));
        gratefulService.tryReserveAlarms();
    }
}
