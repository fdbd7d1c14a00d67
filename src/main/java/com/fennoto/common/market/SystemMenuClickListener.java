/*
 * Opens the screen or dialog chosen from the system list that KLineMainMenuListener shows. which
 * is the tapped position in the systemlist array, so the case order here must match the order of
 * the array's items.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class SystemMenuClickListener implements DialogInterface.OnClickListener {
   final KLineMainMenuListener menu;

   SystemMenuClickListener(KLineMainMenuListener menu) {
      this.menu = menu;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent;
      // Positions 0, 4, 5 and 6 start activities with REORDER_TO_FRONT, and positions 1 to 3 show
      // dialogs built on the K-line activity. Any other position does nothing.
      switch(which) {
      case 0:
         intent = new Intent();
         intent.setClass(this.menu.activity, ParameterActivity.class);
         // The flag reorders an existing instance to the front instead of starting another.
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.menu.activity.startActivity(intent);
         break;
      // Each dialog is created fresh on every tap.
      case 1:
         (new FlowDialog(this.menu.activity)).show();
         break;
      case 2:
         (new LoginTipDialog(this.menu.activity)).show();
         break;
      case 3:
         (new HelpDialog(this.menu.activity)).show();
         break;
      case 4:
         intent = new Intent();
         intent.setClass(this.menu.activity, ServiceActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.menu.activity.startActivity(intent);
         break;
      case 5:
         intent = new Intent();
         intent.setClass(this.menu.activity, DutyActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.menu.activity.startActivity(intent);
         break;
      case 6:
         intent = new Intent();
         intent.setClass(this.menu.activity, TradeTelActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.menu.activity.startActivity(intent);
         break;
      default:
         break;
      }

   }
}
