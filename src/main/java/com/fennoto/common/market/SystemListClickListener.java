/*
 * Maps the index chosen in the system-menu dialog to a screen or dialog for menuListener.detail.
 * Indexes 0, 4, 5 and 6 start activities with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing
 * instance is brought forward rather than duplicated. Indexes 1–3 create and show a new dialog
 * each time.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class SystemListClickListener implements android.content.DialogInterface.OnClickListener
{

    final MenuItemListener menuListener;

    SystemListClickListener(MenuItemListener menuitemlistener)
    {
        menuListener = menuitemlistener;
    }

    public final void onClick(DialogInterface dialoginterface, int systemid)
    {
        // The case order must match the item order of the list that opens this listener; an index
        // outside 0–6 does nothing.
        switch(systemid)
        {
        // 参数设置
        case 0:
            Intent intent1 = new Intent();
            intent1.setClass(menuListener.detail, ParameterActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            menuListener.detail.startActivity(intent1);
            break;
        // 流量统计
        case 1:
            FlowDialog flowDialog = new FlowDialog(menuListener.detail);
            flowDialog.show();
            break;
        // 登录提示
        case 2:
        	LoginTipDialog loginTipDialog = new LoginTipDialog(menuListener.detail);
        	loginTipDialog.show();
        	break;
        // 帮助
        case 3:
        	HelpDialog helpDialog = new HelpDialog(menuListener.detail);
        	helpDialog.show();
        	break;
        // 客服电话
        case 4:
        	Intent intent2 = new Intent();
        	intent2.setClass(menuListener.detail, ServiceActivity.class);
        	intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	menuListener.detail.startActivity(intent2);
            break;
        // 免责声明
        case 5:
            Intent intent3 = new Intent();
            intent3.setClass(menuListener.detail, DutyActivity.class);
            intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            menuListener.detail.startActivity(intent3);
            break;
        // 交易电话
        case 6:
        	Intent intent4 = new Intent();
            intent4.setClass(menuListener.detail, TradeTelActivity.class);
            intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            menuListener.detail.startActivity(intent4);
        	break;
        }
    }
}
