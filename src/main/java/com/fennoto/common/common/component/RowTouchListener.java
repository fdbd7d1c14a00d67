/*
 * Turns touches on a table row into a row selection and a click notification. Touch-down stores
 * the vertical scroll offset in pendingCount and selects the row, a move marks the gesture as a
 * drag and reports onDragging, and touch-up notifies the row unless a drag moved the finger more
 * than 20 pixels vertically. Row ids are used as row indexes.
 */
package com.fennoto.common.common.component;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;

/**
 * 行触摸事件监听器。在用户点击某行时触发当前行的单击事件
 */
final class RowTouchListener implements View.OnTouchListener {
    final DataTable table;

    /** 下按点的初始位置 */
    private Point downPoint;

    /** 是否曾发生过划动的事件 */
    private boolean moved;

    RowTouchListener(DataTable dataTable) {
        table = dataTable;
        downPoint = new Point();
        moved = false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        TableRow row = (TableRow) v;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            table.pendingCount = table.vScrollView.getScrollY();
            downPoint.x = rawX;
            downPoint.y = rawY;
            int rowIdx = row.getId();
            if (table.selectedRow != rowIdx) {
                table.selectRow(rowIdx);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            moved = true;
            if (table.callback != null) {
                table.callback.onDragging();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!moved) {
                DataTable.notifyScrolled(table, row.getId());
            } else {
                final int YY = 20;

                // 垂直移动不超过阈值时仍视为单击
                if ((rawY - downPoint.y) <= YY && (downPoint.y - rawY) <= YY) {
                    DataTable.notifyScrolled(table, row.getId());
                }
                moved = false;
            }

            break;
        }
        // Returning true consumes every event on the row.
        return true;
    }
}
