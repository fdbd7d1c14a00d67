/*
 * Keeps a horizontal scroll view in step with the table's other scroll views. During a move it
 * syncs at once through DataTable.syncHorizontalScroll, and on release or cancel it starts or
 * extends the table's shared HorizontalSyncThread so that syncing goes on for a while.
 */
package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 同步水平滚动的触摸事件监听器
 */
final class HeaderTouchListener implements View.OnTouchListener {
    final DataTable table;

    public HeaderTouchListener(DataTable dataTable, HorizontalScrollView scrollView) {
        super();
        table = dataTable;
        this.scrollView = scrollView;
    }

    private HorizontalScrollView scrollView;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A Thread cannot be started twice, so a finished one is replaced by a new instance,
            // while a live one only has its timer and target view reset.
            if (table.scrollSyncHandler == null) {
                table.scrollSyncHandler = new HorizontalSyncThread(table, scrollView);
                table.scrollSyncHandler.start();
            } else if (table.scrollSyncHandler.isAlive()) {
                table.scrollSyncHandler.restartSync(scrollView);
            } else {
                table.scrollSyncHandler = new HorizontalSyncThread(table, scrollView);
                table.scrollSyncHandler.start();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            DataTable.syncHorizontalScroll(table, scrollView);
            break;
        }
        // Returning false leaves the event to the scroll view itself.
        return false;
    }
}
