/*
 * Acts on a toolbar menu choice by comparing the reported text resource id with ids looked up by
 * name, then opens the matching screen with REORDER_TO_FRONT. The system settings entry instead
 * shows a list dialog, handled by SystemSettingClickListener, and returns early.
 */
package com.fennoto.common.common.component;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;

import com.fennoto.common.market.ChoiceList;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.RankList;
import com.fennoto.common.market.feed.MarketConfig;

final class ToolBarMenuListener implements MenuItemListener {
  final ToolBar owner;

  ToolBarMenuListener(ToolBar toolBar) {
    owner = toolBar;
  }

  @Override
  public final void onItemSelected(int resId) {
    // 根据不同按钮的事件跳转到指定的Activity
    Intent i = new Intent();
    // resId is the textIds value passed on by ToolBarMenuItemClickListener, so it is compared with
    // string resource ids.
    if (MarketConfig.getResourceId(owner.resources, "menu_home", "string") == resId) { // 行情
      // 跳转到行情界面
      i.setClass(owner.context, MainActivity.class);
    }
    else if (MarketConfig.getResourceId(owner.resources,"menu_optional", "string") == resId) { // 自选
      // 跳转到自选界面
      i.setClass(owner.context, ChoiceList.class);
    }
    else if (MarketConfig.getResourceId(owner.resources,"menu_rank", "string") == resId) { // 排行
      // 跳转到排行榜界面
      i.setClass(owner.context, RankList.class);
    }
    else if (MarketConfig.getResourceId(owner.resources,"menu_systemsetting", "string") == resId) { // 系统设置
      // 弹出一个Dialog
      AlertDialog setDialog = new AlertDialog.Builder(owner.context).setItems(MarketConfig.
          getResourceId(owner.resources,"systemlist", "array"), new SystemSettingClickListener(this)).show();// 这里是dialog里的OnClick事件响应。
      // The window keeps FLAG_DIM_BEHIND but with a dim amount of 0.001, so the background is
      // barely darkened.
      WindowManager.LayoutParams layoutParams = setDialog.getWindow().getAttributes();
      layoutParams.dimAmount = 0.001F;
      setDialog.getWindow().setAttributes(layoutParams);
      setDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      return;
    }
    else if (MarketConfig.getResourceId(owner.resources,"menu_trade", "string") == resId) { // 交易

      // Trade opens the login class when MarketConfig.currentPage is nonzero and the main class
      // when it is 0. Both classes are loaded by name, and a failed lookup only prints the stack
      // trace.
      if (MarketConfig.currentPage != 0) {
        try {
          i.setClass(owner.context, Class.forName(MarketConfig.loginClassName));
        }
        catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
      }
      else {
        try {
          i.setClass(owner.context, Class.forName(MarketConfig.mainClassName));
        }
        catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    owner.context.startActivity(i);
  }
}
