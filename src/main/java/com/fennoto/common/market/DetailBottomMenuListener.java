/*
 * Handles the bottom menu of a DetailList screen. Choice, trend and price picks open other views,
 * the last two through DetailNavigator.loadQuote for the current trade. The remaining picks
 * refresh the quote, go back or show the "more" dialog. A refresh shows the loading dialog, sends
 * the trade to marketService and fetches it on a DetailRefreshRunnable thread, which reports back
 * through detailList.handler. The Intent created at the top is used only by the choice branch.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.net.Uri;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class DetailBottomMenuListener implements MenuItemListener
{
    final DetailList detailList;

    DetailBottomMenuListener(DetailList list)
    {
        this.detailList = list;
    }

    @Override
    public final void onItemSelected(int id)
    {
        Intent intent = new Intent();

        if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_choice", "string"))
        {
            intent.setClass(detailList, ChoiceList.class);

            detailList.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_trend", "string"))
        {
            new DetailNavigator().loadQuote(detailList,
                    detailList.trade.name, detailList.ids, DetailTrend.class,
                    true);
        }
        /* codes starting with 'E' open the web quote page */
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_price", "string"))
        {
            // Only when the config is loaded and web quotes are enabled is the code split by its
            // first character. Otherwise PriceDetail is opened with true as the last argument,
            // where the non-'E' branch passes false.
            if (MarketConfig.isLoaded && MarketConfig.webQuoteEnabled)
            {
                String code;
                code = detailList.trade.name;

                // trade.name must be non-empty here, because its first character is read.
                if ('E' != code.charAt(0))
                {
                    new DetailNavigator().loadQuote(detailList,
                            code, detailList.ids,
                            PriceDetail.class, false);
                } else
                {
                    String iCode;
                    String localUrl;
                    
                    Intent openLink;

                    // The leading 'E' is stripped and the rest becomes the page id. A name of just
                    // "E" leaves nothing, so a fixed default id is used in its place.
                    code = code.substring(1);
                    iCode = "".equals(code) ? "00001" : code;
                    localUrl = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id="
                            + iCode;

                    // ACTION_VIEW hands the address to whatever app on the device handles web
                    // links, so the page opens outside this screen.
                    openLink = new Intent(Intent.ACTION_VIEW);
                    openLink.setData(Uri.parse(localUrl));
                    detailList.startActivity(openLink);
                }
            } else
            {
                new DetailNavigator().loadQuote(detailList,
                        detailList.trade.name, detailList.ids,
                        PriceDetail.class, true);
            }
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_refresh", "string"))
        {
            // A refresh starts only while no request is pending and no load handler exists, so
            // presses made during a load are ignored.
            if ((detailList.marketService.pendingRequest == null)
                    && (detailList.loadHandler == null))
            {
                detailList.loadingDialog.show();
                detailList.dimWindow();

                // Before the trade is sent, it is given the current languageIndex as its market
                // and 0 as its request type.
                detailList.trade.market = MarketConfig.languageIndex;
                detailList.trade.requestType = 0;

                detailList.marketService.sendNotify(detailList.trade);

                // The fetch blocks, so it runs on a new thread, and the screen is updated later
                // through detailList.handler.
                new Thread(new DetailRefreshRunnable(this)).start();
            }
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_back", "string"))
            detailList.goBackAndFinish(false);

        else if (id == MarketConfig.getResourceId(detailList.resources,
                "bottom_more", "string"))
            if (!detailList.menuDialog.isShowing())
                detailList.menuDialog.show();
    }
}
