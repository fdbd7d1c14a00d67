/*
 * Menu handler for a market table template that refreshes its data or moves the table selection up
 * or down.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class TemplateMenuListener implements MenuItemListener {
   final MarketDataTableUITemplate template;

   TemplateMenuListener(MarketDataTableUITemplate template) {
      this.template = template;
   }
   @Override
   public final void onItemSelected(int itemId) {
      // displayMode is tested first, so if it equals the prev or next resource id the refresh
      // wins; unmatched ids are ignored.
      if (itemId == template.displayMode) {
         template.onDataChanged();
      } else if (itemId == MarketConfig.getResourceId(template.resources, "menu_prev", "string")) {
         template.moveSelectionUp();
      } else if (itemId == MarketConfig.getResourceId(template.resources, "menu_next", "string")) {
         template.moveSelectionDown();
      }
   }
}
