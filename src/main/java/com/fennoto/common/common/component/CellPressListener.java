/*
 * Gives a table cell pressed feedback: on touch-down the table applies the pressed style, and on
 * up or cancel it reverts the style unless table.selectedRow equals this listener's columnIndex.
 */
package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class CellPressListener implements View.OnTouchListener {
  final DataTable table;
  private final int columnIndex;

  private final CellPosition cell;
  private final TextView label;

  CellPressListener(DataTable table, TextView label, CellPosition cell, int columnIndex) {
    this.table = table;
    this.label = label;
    this.cell = cell;
    this.columnIndex = columnIndex;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: // 手指落下
        table.applyCellStyle(label, cell, true);
        break;
      case MotionEvent.ACTION_UP: // 手指抬起
      case MotionEvent.ACTION_CANCEL: // 手指点击的区域无效
        if (table.selectedRow != columnIndex) table.applyCellStyle(label,cell, false);
        break;
    }
    // Returning false leaves the event unconsumed, so the view's click handling still runs.
    return false;
  }
}
