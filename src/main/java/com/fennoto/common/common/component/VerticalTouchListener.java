/*
 * On touch-up or cancel, starts a ScrollEndThread on the table's vertical scroll view. It does so
 * only when a callback is set and no earlier thread is still running, so repeated releases share
 * one check.
 */
package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * 垂直的划动触摸事件监听器 在用户离开拉条后触发一段线程 以在用户停止划动一段时间后 获取当前拉条位置的数据
 */
final class VerticalTouchListener implements View.OnTouchListener {
    final DataTable table;

    VerticalTouchListener(DataTable dataTable) {
        super();
        this.table = dataTable;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (table.callback != null && (table.scrollEndHandler == null || !table.scrollEndHandler.isAlive())) {
                table.scrollEndHandler = new ScrollEndThread(table, table.vScrollView);
                table.scrollEndHandler.start();
            }
            break;
        }
        // Returning false lets the scroll view handle the touch.
        return false;
    }
}
