/*
 * Posts an empty message to the activity's uiHandler5 every 500 ms until the activity's isActive
 * flag turns false.
 */
package com.fennoto.common.market;

final class CursorBlinkTask implements Runnable {
    final InquiryActivity activity;

    CursorBlinkTask(InquiryActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        do {
            if (!activity.isActive)
                break;
            // An interrupt is only logged, and the loop then continues, so the isActive check is
            // the only way out.
            try {
                activity.uiHandler5.sendEmptyMessage(0);
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }
}
