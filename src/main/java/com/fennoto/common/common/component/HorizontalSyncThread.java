/*
 * Runs for five seconds after its last restartSync call and checks every 200 ms whether the
 * table's fixed and header horizontal scroll positions differ. Whenever they do, it posts a
 * message with what 5 and the source scroll view to the table's handler, which does the actual
 * scrolling.
 */
package com.fennoto.common.common.component;

import android.os.Message;
import android.widget.HorizontalScrollView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 用于同步水平滚动的线程
 */
final class HorizontalSyncThread extends Thread {
    final DataTable table;

    public HorizontalSyncThread(DataTable dataTable, HorizontalScrollView scrollView) {
        super();
        table = dataTable;
        restartSync(scrollView);
    }

    /** 最近一次获得同步的时间 */
    private long lastTouchTime;

    /** 用于同步的Scroll视图 */
    private HorizontalScrollView scrollView;

    public final void restartSync(HorizontalScrollView scrollView) {
        lastTouchTime = new Date().getTime();
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // A restartSync call 3 s in keeps the loop running until 8 s, and an interrupted sleep
        // does not end it.
        while ((new Date().getTime() - lastTouchTime) < 5000) {
            if (table.fixedHScrollView.getScrollX() != table.headerHScrollView.getScrollX()) {
                Message msg = new Message();
                msg.obj = scrollView;
                msg.what = 5;
                table.handler.sendMessage(msg);
            }
            try {
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {

            }
        }
    }
}
