/*
 * Makes a ViewPager that ignores swipes while isScrollable is false, so pages move only through
 * setCurrentItem.
 */
package com.evrino.robot.voiceConnect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VoiceConnectCustomViewPager extends ViewPager {

    /**
     * Starts false and nothing in this class changes it, so both touch overrides return false and
     * neither the pager nor its intercept takes a drag.
     */
    private boolean isScrollable = false;

    public VoiceConnectCustomViewPager(Context context) {
        super(context);
    }

    public VoiceConnectCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable ) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
