/*
 * Builds a grid menu dialog from a list of MenuItemData. The constructor copies each item's text
 * and image resource ids, and show inflates the layout, fills the grid with those items plus a
 * trailing cancel item, and attaches the key and item-click listeners.
 * ToolBarMenuItemClickListener then turns the clicked position into a text resource id for the
 * MenuItemListener.
 */
package com.fennoto.common.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class ToolBarMenuDialog {
  private Context context;
  private Resources resources;
  Dialog dialog;
  private GridView gridView;
  private View view;
  /**
   * Parallel arrays indexed by menu position; the adapter's extra cancel entry sits at index
   * textIds.length.
   */
  int[] textIds;
  int[] imageIds;
  MenuItemListener listener = null;

  public ToolBarMenuDialog(Context context, ArrayList menuItemDatas, MenuItemListener listener) {
    this.context = context;
    resources = context.getResources();
    textIds = new int[menuItemDatas.size()];
    imageIds = new int[menuItemDatas.size()];
    for (int i = 0; i < textIds.length; i++) {
      textIds[i] = ((MenuItemData) menuItemDatas.get(i)).getTextRes();
      imageIds[i] = ((MenuItemData) menuItemDatas.get(i)).getImageRes();
    }
    this.listener = listener;
  }

  private SimpleAdapter createAdapter(int[] menuTexts, int[] menuImages) {

    ArrayList items = new ArrayList();
    for (int i = 0; i < menuTexts.length; i++) {
      HashMap itemMap = new HashMap();

      itemMap.put("itemImage", menuImages[i]);
      itemMap.put("itemText", resources.getString(menuTexts[i]));
      items.add(itemMap);
    }

    // The cancel item is appended after the real items, so the grid has one more cell than
    // textIds: 4 items show 5 cells, with cancel last.
    HashMap itemMap = new HashMap();
    itemMap.put("itemImage", MarketConfig.getResourceId(resources, "menu_quit", "drawable"));
    itemMap.put("itemText", resources.getString(MarketConfig.getResourceId(resources, "key_cancel", "string")));
    items.add(itemMap);

    SimpleAdapter adapter = new SimpleAdapter(context, items,
        MarketConfig.getResourceId(resources, "market_toolbar_item_menu", "layout"), new String[]{"itemImage", "itemText"},
        new int[]{MarketConfig.getResourceId(resources, "item_image", "id"),
                  MarketConfig.getResourceId(resources, "item_text", "id")});
    return adapter;
  }

  public final Dialog show() {
    LayoutInflater i = LayoutInflater.from(this.context);
    this.view = i.inflate(MarketConfig.getResourceId(resources, "market_toolbar_gridview_menu", "layout"), null);

    // This field must be set before any grid click, because the item listener cancels the dialog
    // through it.
    dialog = new Dialog(this.context, MarketConfig.getResourceId(resources, "selectorDialog", "style"));
    dialog.setContentView(this.view);

    dialog.setOnKeyListener(new ToolBarMenuKeyListener(this));

    gridView = (GridView) view.findViewById(MarketConfig.getResourceId(resources, "gridview", "id"));
    gridView.setAdapter(createAdapter(textIds, imageIds));

    // 监听menu选项
    gridView.setOnItemClickListener(new ToolBarMenuItemClickListener(this));

    // The dialog is also stored globally in MarketConfig.lockDialog. It is returned without being
    // shown, so the caller must call show() on it.
    MarketConfig.lockDialog = dialog;

    return dialog;
  }
}
