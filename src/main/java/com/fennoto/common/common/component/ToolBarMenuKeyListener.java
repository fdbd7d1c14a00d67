/*
 * Dismisses the menu dialog when the Menu key is pressed; returning false leaves the key
 * unconsumed, so other key handling still runs.
 */
package com.fennoto.common.common.component;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ToolBarMenuKeyListener implements DialogInterface.OnKeyListener {
  final ToolBarMenuDialog owner;

  ToolBarMenuKeyListener(ToolBarMenuDialog owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      dialogInterface.dismiss();
    }
    return false;
  }
}
