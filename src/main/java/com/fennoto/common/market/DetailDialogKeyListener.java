/*
 * Dismisses the DetailList loading dialog when the back key reaches it. Returning false leaves the
 * key event unconsumed, so the dialog's own back handling still runs.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DetailDialogKeyListener implements DialogInterface.OnKeyListener
{
  final DetailList detailList;
  
  DetailDialogKeyListener(DetailList list)
  {
    this.detailList = list;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode,
      KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
      detailList.loadingDialog.dismiss();
    
    return false;
  }

}
