/*
 * Routes bottom-menu picks on a ChoiceList screen by comparing the selected id with string
 * resource ids looked up by name. Rank and index picks open those list activities. Price detail,
 * reload, back and the "more" dialog are handed to ChoiceList's own methods. Ids that match no
 * entry are ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class ChoiceListMenuListener implements MenuItemListener
{
    final ChoiceList list;

    ChoiceListMenuListener(ChoiceList listX)
    {
        this.list = listX;
    }

    @Override
    public final void onItemSelected(int id)
    {
        if (id == MarketConfig.getResourceId(list.resources, "bottom_rank", "string"))
        {
            Intent intent = new Intent();

            intent.setClass(list, RankList.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings a RankList already in the task to the front
            // instead of stacking a second one. The same flag is used for IndexList below.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            list.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(list.resources, "bottom_index", "string"))
        {
            Intent intent = new Intent();

            intent.setClass(list, IndexList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            list.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(list.resources, "bottom_price", "string"))
        {
            list.openPriceDetail(false);
        } else if (id == MarketConfig.getResourceId(list.resources, "bottom_refresh", "string"))
        {
            list.reloadData();
        } else if (id == MarketConfig.getResourceId(list.resources, "bottom_back", "string"))
        {
            list.goBackAndFinish(false);
        } else if (id == MarketConfig.getResourceId(list.resources, "bottom_more", "string"))
        {
            // The isShowing check keeps show from being called on a dialog that is already on
            // screen.
            if (!list.menuDialog.isShowing())
            {
                list.menuDialog.show();
            }
        }
    }
}
