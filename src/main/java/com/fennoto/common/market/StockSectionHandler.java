/*
 * Handler that drives PDF display for StockSectionActivity in two steps. Message 0 carries a URL,
 * shows the progress dialog and starts a PdfLoadThread for it. Message 1 logs the info file length
 * and opens PDFActivity if one is pending.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class StockSectionHandler extends Handler {
    final StockSectionActivity activity;

    StockSectionHandler(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                try {
                    // Any exception while showing the dialog or starting the thread is only
                    // printed, and no load takes place.
                    this.activity.progressDialog.show();
                    new PdfLoadThread(this, (String) msg.obj).start();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                Log.i("info_file.length()", new StringBuilder(String.valueOf(this.activity.infoFile.length())).toString());
                // openPdfPending is cleared before the activity starts, so a repeated message 1
                // opens the viewer only once.
                if (this.activity.openPdfPending) {
                    Intent intent = new Intent(this.activity, PDFActivity.class);
                    intent.putExtra("pdf", this.activity.pdfPath);
                    this.activity.openPdfPending = false;
                    this.activity.startActivity(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
