/*
 * Holds one menu entry's text and image resource ids, an int tag and a list of sub-items;
 * ToolBarMenuDialog reads the text and image ids when it builds its grid.
 */
package com.fennoto.common.common.component;

import java.util.ArrayList;

public final class MenuItemData {
  private int textRes;
  private int imageRes;
  private int tag;
  private ArrayList subItems = new ArrayList();

  public MenuItemData(int textRes, int imageRes, int tag) {
    this.imageRes = imageRes;
    this.textRes = textRes;
    this.tag = tag;
  }

  public final int getTextRes() {
    return textRes;
  }

  public final void setTextRes(int textRes) {
    this.textRes = textRes;
  }

  public final int getImageRes() {
    return imageRes;
  }

  public final void setImageRes(int imageRes) {
    this.imageRes = imageRes;
  }

  public final int getTag() {
    return tag;
  }

  public final void setTag(int tag) {
    this.tag = tag;
  }

  /**
   * Returns the list itself, so callers add sub-items through it.
   */
  public final ArrayList getSubItems() {
    return subItems;
  }
}
