/*
 * UI-thread handler for TeletextActivity, keyed by message code: 1 refreshes the price views from
 * stockPrice, 2 adds the expand button, 3 shows the suspended-tips hint and 4 updates the title.
 */
package com.fennoto.common.market;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

final class TeletextHandler extends Handler {
    final TeletextActivity activity;

    TeletextHandler(TeletextActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                TeletextActivity.updatePriceViews(this.activity, this.activity.stockPrice);
                return;
            case 2:
                TeletextActivity.addExpandButton(this.activity);
                return;
            case 3:
                // The hint view is built only once; later code-3 messages just make the existing
                // view visible again.
                if (this.activity.hintView == null) {
                    // LOYOUT_MIDDLE_X holds the display height and LOYOUT_MIDDLE_Y holds the
                    // width, and the padding below uses them in that way.
                    int LOYOUT_MIDDLE_X = this.activity.getWindowManager().getDefaultDisplay().getHeight();
                    int LOYOUT_MIDDLE_Y = this.activity.getWindowManager().getDefaultDisplay().getWidth();
                    LinearLayout linear = new LinearLayout(this.activity);
                    this.activity.hintView = new TextView(this.activity);
                    String suspendTips = this.activity.resources.getString(MarketConfig.getResourceId(this.activity.resources, "teletext_suspended_tips", "string"));
                    this.activity.hintView.setText(suspendTips);
                    // Colour -65536 is opaque red, and gravity 17 centres the text.
                    this.activity.hintView.setTextColor(-65536);
                    this.activity.hintView.setGravity(17);
                    this.activity.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.resources.getDimension(MarketConfig.getResourceId(this.activity.resources, "sp12", "dimen")));
                    Paint p = this.activity.hintView.getPaint();
                    // Width and height are measured from the text's paint in pixels, and the
                    // height runs from the font's top to its descent.
                    int hintW = (int) Math.ceil((double) p.measureText(suspendTips));
                    Paint.FontMetrics fm = p.getFontMetrics();
                    // For example, a display 480 wide and 800 high with a 200×30 hint gives a left
                    // padding of (480-200)/2 = 140 and a top padding of (800-30)/2-10 = 375.
                    int hintH2 = (int) Math.ceil((double) (fm.descent - fm.top));
                    linear.addView(this.activity.hintView);
                    // Center the hint text on the screen
                    linear.setPadding((LOYOUT_MIDDLE_Y - hintW) / 2, (LOYOUT_MIDDLE_X - hintH2) / 2 - 10, 0, 0);
                    // -2 is WRAP_CONTENT for both dimensions, and addContentView places the hint
                    // over the existing content.
                    this.activity.addContentView(linear, new LinearLayout.LayoutParams(-2, -2));
                    return;
                }
                this.activity.hintView.setVisibility(View.VISIBLE);
                return;
            case 4:
                this.activity.updateTitle();
                return;
            default:
                return;
        }
    }
}
