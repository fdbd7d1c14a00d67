/*
 * A plain ViewFlipper subclass with only the Context constructor, so it can be built in code but
 * not inflated from layout XML.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper of the index ticker (BaseActivity.setupOverlays).
 */
public class MyViewFlipper extends ViewFlipper {
  public MyViewFlipper(Context context) {
    super(context);
  }
}
