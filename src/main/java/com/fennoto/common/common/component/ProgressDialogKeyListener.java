/*
 * Dismisses the progress dialog when Back is pressed, and returns false so the key is not consumed
 * and other handling still sees it.
 */
package com.fennoto.common.common.component;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
  private final ProgressDialog dialog;
  final ProgressDialogHelper owner;

  ProgressDialogKeyListener(ProgressDialogHelper owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
    if (keyCode == KeyEvent.KEYCODE_BACK) this.dialog.dismiss();
    return false;
  }
}
