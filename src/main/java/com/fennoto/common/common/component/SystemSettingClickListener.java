/*
 * Handles a choice in the system settings list shown by ToolBarMenuListener, turning the tapped
 * index into a screen or dialog opened with the toolbar's context. Indices 0, 4, 5 and 6 start
 * activities, 1 to 3 show dialogs, and any other index does nothing.
 */
package com.fennoto.common.common.component;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.common.market.DutyActivity;
import com.fennoto.common.market.FlowDialog;
import com.fennoto.common.market.HelpDialog;
import com.fennoto.common.market.LoginTipDialog;
import com.fennoto.common.market.ParameterActivity;
import com.fennoto.common.market.ServiceActivity;
import com.fennoto.common.market.TradeTelActivity;

final class SystemSettingClickListener implements DialogInterface.OnClickListener {
  final ToolBarMenuListener owner;

  SystemSettingClickListener(ToolBarMenuListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int n) {
    // The index is the position in the systemlist array, so the case order must follow that
    // array's order.
    switch (n) {
      case 0: // 参数设置
        // 这里是进入参数并设置界面的OnClick
        Intent intent = new Intent();
        intent.setClass(owner.owner.context, ParameterActivity.class);
        // REORDER_TO_FRONT brings a running instance of the activity forward instead of stacking a
        // new copy; the other activity cases use the same flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.owner.context.startActivity(intent);
        break;
      case 1: // 流量统计设置
        new FlowDialog(owner.owner.context).show();
        break;
      case 2:
        new LoginTipDialog(owner.owner.context).show();
        break;
      case 3:
        new HelpDialog(owner.owner.context).show();
        break;
      case 4:
        Intent intent2 = new Intent();
        intent2.setClass(owner.owner.context, ServiceActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.owner.context.startActivity(intent2);
        break;
      case 5: // 职责声明
        Intent intent3 = new Intent();
        intent3.setClass(owner.owner.context, DutyActivity.class);
        intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.owner.context.startActivity(intent3);
        break;
      case 6:
        Intent intent4 = new Intent();
        intent4.setClass(owner.owner.context, TradeTelActivity.class);
        intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        owner.owner.context.startActivity(intent4);
        break;
      default:
        break;
    }
  }
}
