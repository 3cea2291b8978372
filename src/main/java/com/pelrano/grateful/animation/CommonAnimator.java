/*
 * Two static helpers drive view animations: one fades a view out using the anim_fade_out resource,
 * and the other types a string into a TextView through an RxJava timer chain that updates the text
 * on the Android main thread.
 */
package com.pelrano.grateful.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelrano.grateful.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CommonAnimator {

    public static void applyFadeOutAnimiation(View view, int startOffset, int duration) {
        // Cancels any animation still running on the view, so the new fade does not overlap it.
        view.clearAnimation();
        Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_fade_out);
        fadeOut.setStartOffset(startOffset);
        fadeOut.setDuration(duration);
        // Keeps the view at the faded end state after the animation finishes instead of snapping
        // back to full opacity.
        fadeOut.setFillAfter(true);
        view.startAnimation(fadeOut);
    }

    // Reveals the text one character at a time, waiting `delay` ms between characters.
    public static void applyTextTypingAnimiation(TextView view, String whole, int delay, int sliceDelay) {
        // Emits prefix lengths 0 through whole.length(), so the first frame is empty text; after
        // the sliceDelay wait, concatMap holds each value for delay ms in order, so "Hi" with
        // delay 100 shows "", "H", "Hi" at about 100, 200 and 300 ms.
        Flowable.range(0, whole.length() + 1)
                .delaySubscription(sliceDelay, TimeUnit.MILLISECONDS)
                .concatMap(integer -> Flowable.just(integer).delay(delay, TimeUnit.MILLISECONDS))
                .subscribeOn(Schedulers.trampoline()).observeOn(AndroidSchedulers.mainThread())
                .forEach(integer -> view.setText(whole.substring(0, integer)));
    }

}
