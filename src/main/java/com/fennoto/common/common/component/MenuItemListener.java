package com.fennoto.common.common.component;

public interface MenuItemListener {
  /**
   * ToolBarMenuDialog passes the textIds value at the tapped position.
   */
  void onItemSelected(int taggedInt);
}
