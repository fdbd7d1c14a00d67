/*
 * Background thread that loads a PDF section through StockSectionActivity.loadSection, then
 * dismisses the progress dialog and posts message 1 to the activity's pdfHandler.
 */
package com.fennoto.common.market;

final class PdfLoadThread extends Thread {
    private final String pdfPath;
    final StockSectionHandler handler;

    PdfLoadThread(StockSectionHandler h, String path) {
        this.handler = h;
        this.pdfPath = path;
    }

    @Override
    public final void run() {
        this.handler.activity.loadSection(this.pdfPath);
        this.handler.activity.progressDialog.dismiss();
        this.handler.activity.pdfHandler.sendEmptyMessage(1);
    }
}
