/*
 * Shows a help dialog whose text depends on MarketConfig.showIndexes, with an OK button that
 * closes it through HelpDialogOkListener. All setup happens in onCreate, using resources looked up
 * by name after MarketConfig.applyLocale has run on them.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

public final class HelpDialog extends Dialog
{
    private Resources resources;
    private Context context;

    public HelpDialog(Context context1)
    {
        super(context1);
        context = context1;
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        resources = context.getResources();
        MarketConfig.applyLocale(resources);
        setTitle(MarketConfig.getResourceId(resources, "help_title", "string"));
        setContentView(MarketConfig.getResourceId(resources, "market_helpdialog", "layout"));
        TextView textview = (TextView)findViewById(MarketConfig.getResourceId(resources, "Help_Text", "id"));
        // When showIndexes is false, the help_text_hk string is shown instead of help_text.
        if(MarketConfig.showIndexes)
            textview.setText(MarketConfig.getResourceId(resources, "help_text", "string"));
        else
            textview.setText(MarketConfig.getResourceId(resources, "help_text_hk", "string"));
        View button = findViewById(MarketConfig.getResourceId(resources, "ButtonOk", "id"));
        button.setOnClickListener(new HelpDialogOkListener(this));
        android.view.WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        // A near-zero dim amount together with FLAG_DIM_BEHIND leaves the screen behind almost
        // undimmed.
        layoutparams.dimAmount = 0.001F;
        getWindow().setAttributes(layoutparams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
