/*
 * Runs table building and row updates on the handler's thread, picking the step by msg.what. Codes
 * 1 to 4 build the header and body tables, 5 syncs horizontal scrolling, 6 updates one row and 7
 * updates many rows. Any exception from a step is logged with its message code and swallowed, so
 * one bad message does not stop later ones.
 */
package com.fennoto.common.common.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.TableRow;

import java.util.Iterator;
import java.util.Map;

final class DataTableHandler extends Handler {
  final DataTable table;

  DataTableHandler(DataTable table) {
    this.table = table;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    try {
      switch (msg.what) {
        case 1: // 建立列头固定列表
          table.buildHeaderFixedTable();
          break;
        case 2: // 建立列头可滚动列表
          table.buildHeaderScrollTable();
          break;
        case 3: // 建立左侧固定列
          table.buildFixedTable();
          break;
        case 4: // 建立中间可滚动列
          table.buildScrollTable();
          break;
        case 5: // 可滚动视图滚动
          HorizontalScrollView hsv = (HorizontalScrollView) msg.obj;
          DataTable.syncHorizontalScroll(table, hsv);
          break;
        case 6: // 更新一行
          TableRow[] rowArray = (TableRow[]) msg.obj;
          Bundle bundle = msg.getData();
          // For code 6, obj is a two-row array and the bundle carries the row data under rowData.
          // If noNeedToUpdateCols is present, every column except those is updated; otherwise
          // isNeedUpdateBaseCell decides, and it reads as false when absent.
          ColumnState rowData = (ColumnState) bundle.getSerializable("rowData");
          int[] noNeedToUpdateCols = bundle.getIntArray("noNeedToUpdateCols");

          if (noNeedToUpdateCols == null) {
            // 指定需要更新的单元格
            boolean isNeedUpdateBaseCell = bundle.getBoolean("isNeedUpdateBaseCell");
            DataTable.updateRowData(table, rowArray[0], rowArray[1], rowData, isNeedUpdateBaseCell);
          }
          // 除了指定的不需要更新，其他的都需要更新
          else {
            DataTable.updateRowDataSkipping(table, rowArray[0], rowArray[1], rowData, noNeedToUpdateCols);
          }
          break;
        case 7: // 更新多行
          Bundle bundle2 = msg.getData();
          // For code 7, obj maps each row's ColumnState to its two-row array, and the bundle's
          // single set of options applies to every row in the map.
          Map rowTableMaps = (Map) msg.obj;

          noNeedToUpdateCols = bundle2.getIntArray("noNeedToUpdateCols");
          if (noNeedToUpdateCols == null) {
            // 指定需要更新的单元格
            boolean isNeedUpdateBaseCell = bundle2.getBoolean("isNeedUpdateBaseCell");

            Iterator it = rowTableMaps.keySet().iterator();
            while (it.hasNext()) {
              rowData = (ColumnState) it.next();
              rowArray = (TableRow[]) rowTableMaps.get(rowData);
              DataTable.updateRowData(table, rowArray[0], rowArray[1], rowData, isNeedUpdateBaseCell);
            }
          }
          // 除了指定的不需要更新，其他的都需要更新
          else {
            Iterator it = rowTableMaps.keySet().iterator();
            while (it.hasNext()) {
              rowData = (ColumnState) it.next();
              rowArray = (TableRow[]) rowTableMaps.get(rowData);
              DataTable.updateRowDataSkipping(table, rowArray[0], rowArray[1], rowData, noNeedToUpdateCols);
            }
          }
          break;
      }
    }
    catch (Exception e) {
      // Catching here keeps a malformed message from escaping handleMessage.
      Log.e(DataTable.TAG, "handleMessage() msg.what="+msg.what+" "+e.toString());
      e.printStackTrace();
    }
  }
}
