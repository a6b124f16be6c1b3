/*
 * A FrameLayout hidden until animateToggle shows it by sliding it down from above its own top; the
 * next call hides it at once, with no animation.
 */
package com.pelvelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Drop-down panel holding its children. It starts closed (gone); animateToggle() slides it open
 * from the top or hides it again.
 */
public class SlidingDrawer extends FrameLayout {

    private boolean opened = false;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void animateToggle() {
        opened = !opened;
        if (opened) {
            setVisibility(VISIBLE);
            // On Y it moves from -1 to 0 of its own height, that is, from one full height above
            // its place down into it, over 200 ms.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            startAnimation(animation);
        } else {
            // Stops a slide still in progress so it does not keep running after the view is gone.
            clearAnimation();
            setVisibility(GONE);
        }
    }
}
