/*
 * Handles the inquiry menu of a DetailList. The inquiry item opens InquiryActivity with the
 * screen's ids and a "nextactivity" extra of "DetailList". The previous and next items step
 * through trades through DetailList's static helpers. Ids that match no entry are ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class DetailInquiryMenuListener implements MenuItemListener
{
    final DetailList detailList;

    DetailInquiryMenuListener(DetailList list)
    {
        this.detailList = list;
    }

    @Override
    public final void onItemSelected(int id)
    {
        if (id == MarketConfig.getResourceId(detailList.resources,
                "inquiry_text", "string"))
        {
            Intent intent = new Intent();

            intent.setClass(detailList, InquiryActivity.class);

            Bundle bundle = new Bundle();

            // ids is passed on as is, so InquiryActivity receives the same id array the detail
            // screen holds.
            bundle.putStringArray("ids", detailList.ids);
            bundle.putString("nextactivity", "DetailList");

            intent.putExtras(bundle);

            detailList.startActivity(intent);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_prev", "string"))
            DetailList.showPreviousTrade(detailList);
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_next", "string"))
            DetailList.showNextTrade(detailList);
    }
}
