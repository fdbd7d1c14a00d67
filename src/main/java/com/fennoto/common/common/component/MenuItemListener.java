package com.fennoto.common.common.component;

public interface MenuItemListener {
  /**
   * ToolBarMenuDialog passes the imageIds value at the tapped position.
   */
  void onItemSelected(int taggedInt);
}
