/*
 * Swaps the undo button image between pressed and normal drawables as the finger goes down and up.
 * Each touch event also counts as user activity for the idle timer.
 */
package com.garnenor.homeloader.app;

import android.view.MotionEvent;
import android.view.View;

import com.garnenor.homeloader.R;

class UndoTouchListener implements View.OnTouchListener {
    final ZSFormViewActivity activity;

    UndoTouchListener(final ZSFormViewActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        this.activity.touched = true;
        this.activity.idleTimer.onUserActivity(this.activity);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.activity.undoButton.setImageDrawable(this.activity.getResources().
                        getDrawable(R.drawable.undo_nform_pressed));
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.activity.undoButton.setImageDrawable(this.activity.getResources().
                        getDrawable(R.drawable.undo_nform_main));
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the button's own click handling still
        // receives it.
        return false;
    }
}
