/*
 * Closes the menu on any grid tap and, unless the tapped cell is the trailing cancel entry at
 * position textIds.length, reports that item's text resource id to the listener.
 */
package com.fennoto.common.common.component;

import android.view.View;
import android.widget.AdapterView;

final class ToolBarMenuItemClickListener implements AdapterView.OnItemClickListener {
  final ToolBarMenuDialog owner;

  ToolBarMenuItemClickListener(ToolBarMenuDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
    owner.dialog.cancel();
    // 最后一项是取消
    if (owner.textIds.length == position) return;
    if (owner.listener != null) owner.listener.onItemSelected(owner.textIds[position]);
  }
}
