/*
 * A Spinner that handles every touch itself and never passes it to the Spinner's own touch
 * handling. It records where a press began and whether the finger moved, and on release decides
 * whether the gesture counts as a click. A click starts a ClickRunner for this spinner, but only
 * when a callback is set and the view is enabled.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

public class ClickControlledSpinner extends Spinner {
    /**
     * Null until setClickListener is called, and while null, taps do nothing.
     */
    OnClickCallback clickListener;

    public ClickControlledSpinner(Context paramContext) {
        super(paramContext);

    }

    public ClickControlledSpinner(Context paramContext,
                                  AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);

    }

    public ClickControlledSpinner(Context paramContext,
                                  AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);

    }

    /**
     * Set by any ACTION_MOVE and cleared only by an ACTION_UP that follows a move.
     */
    private boolean moved = false;
    /**
     * Raw screen position of the last ACTION_DOWN; only its y is read when deciding on a click.
     */
    private Point downPoint = new Point();

    private void onClick() {
        if (clickListener != null && isEnabled()) {
            new ClickRunner(this).start();
        }
    }

    public final void setClickListener(OnClickCallback oncallback) {
        clickListener = oncallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        int i = (int) paramMotionEvent.getRawX();
        int j = (int) paramMotionEvent.getRawY();
        // Other actions, such as ACTION_CANCEL, are ignored, so moved can stay true into the next
        // gesture.
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                // after a move, only a vertical drift of at most 20 px still counts as a click
                if (moved) {
                    // Example: down at y=300 and up at y=315 gives a gap of 15, so it is a click;
                    // up at y=330 gives 30, so it is not.
                    if (j - downPoint.y <= 20 && downPoint.y - j <= 20) {
                        onClick();
                    }
                    moved = false;
                } else {
                    onClick();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downPoint.x = i;
                downPoint.y = j;
                break;
        }
        // Every event is consumed, including ones that produce no click.
        return true;
    }

}
