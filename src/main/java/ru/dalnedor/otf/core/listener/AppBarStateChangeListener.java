/*
 * Turns the stream of app bar offsets into three states and calls onStateChanged only when the
 * state differs from the last one reported.
 */
package ru.dalnedor.otf.core.listener;

import android.support.design.widget.AppBarLayout;

/**
 * Reports only changes of the app bar state: fully expanded, fully collapsed, or in between.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first in-between offset is not reported, while a first offset of 0
     * reports EXPANDED.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State newState;
        if (verticalOffset == 0) {
            newState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            newState = State.COLLAPSED;
        } else {
            newState = State.IDLE;
        }

        if (newState != currentState) {
            currentState = newState;
            onStateChanged(appBarLayout, newState);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
