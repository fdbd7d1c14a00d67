/*
 * Polls the scroll view every 200 ms and stops once two consecutive readings match. If the table
 * has a callback, it then recomputes the visible range, first for pendingCount and then for the
 * current vertical scroll offset, and calls onScrollSettled.
 */
package com.fennoto.common.common.component;

import android.widget.ScrollView;

import java.util.concurrent.TimeUnit;

/**
 * 拉条滚动结束的检测线程，用于在用户停止划动拉条时 根据当前位置计算需要展示数据的范围，并回调通知视图更新
 */
final class ScrollEndThread extends Thread {
    final DataTable table;

    public ScrollEndThread(DataTable dataTable, ScrollView scrollView) {
        super();
        table = dataTable;
        this.scrollView = scrollView;
        lastScrollY = scrollView.getScrollY();
    }

    private int lastScrollY;

    private ScrollView scrollView;

    @Override
    public final void run() {
        // The loop has no time limit and ends only when the position stops changing; an
        // interrupted sleep does not end it.
        while (true) {
            try {
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {

            }
            int scrollY = scrollView.getScrollY();
            if (lastScrollY == scrollY) {
                if (table.callback != null) {
                    table.computeVisibleRange(table.pendingCount);
                    scrollY = table.vScrollView.getScrollY();
                    table.computeVisibleRange(scrollY);
                    table.callback.onScrollSettled();
                }
                break;
            }
            lastScrollY = scrollY;
        }
    }
}
