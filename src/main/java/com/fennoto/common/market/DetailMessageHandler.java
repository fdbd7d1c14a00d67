/*
 * Runs on the handler's thread after a K-line load and decides what happens from
 * marketService.pendingRequest. A request in state 1 that is a BoardList is stored as
 * detailList.tradeQuery and passed in a Bundle to KLineActivity. Any request not in state 1, or no
 * request at all, gets a "net_busy" toast. Every path ends by calling DetailList.clearLoadHandler
 * and dismissing the loading dialog.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.MarketConfig;

final class DetailMessageHandler extends Handler
{
    final DetailList detailList;

    DetailMessageHandler(DetailList list)
    {
        this.detailList = list;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        if ((detailList.marketService.pendingRequest != null)
                && (detailList.marketService.pendingRequest.state == 1))
        {
            // isRunning is set while the result is taken over and cleared again before the K-line
            // screen starts.
            MarketConfig.isRunning = true;

            // A state-1 request that is not a BoardList is dropped; the loading state is reset and
            // the dialog closed before returning.
            if (!(detailList.marketService.pendingRequest instanceof BoardList))
            {
                detailList.marketService.pendingRequest = null;
                MarketConfig.isRunning = false;
                DetailList.clearLoadHandler(detailList);
                detailList.loadingDialog.dismiss();
                return;
            }

            // The request moves into tradeQuery and is cleared from the service before
            // KLineActivity starts, so the refresh guard in the bottom menu sees no pending
            // request.
            detailList.tradeQuery = ((BoardList) detailList.marketService.pendingRequest);
            detailList.marketService.pendingRequest = null;

            MarketConfig.isRunning = false;

            Intent intent = new Intent();

            intent.setClass(detailList, KLineActivity.class);

            Bundle bundle = new Bundle();

            bundle.putStringArray("ids", detailList.ids);
            bundle.putString("title", detailList.title);
            bundle.putSerializable("kline", detailList.tradeQuery);
            // 小数点后几位
            bundle.putInt("accuracy", detailList.accuracy);

            intent.putExtras(bundle);

            detailList.startActivity(intent);

            // resumed is set to false after the K-line screen is started.
            detailList.resumed = false;
        }
        else
        {
            // makeText takes the "net_busy" resource id directly, and the toast is centred on the
            // screen.
            Toast toast = Toast.makeText(
                    detailList,
                    MarketConfig.getResourceId(detailList.resources,
                            "net_busy", "string"), Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // A request that did not end in state 1 is cleared when nothing is marked running.
            if ((!MarketConfig.isRunning)
                    && (detailList.marketService.pendingRequest != null)
                    && (detailList.marketService.pendingRequest.state != 1))
            {
                detailList.marketService.pendingRequest = null;
            }
        }

        DetailList.clearLoadHandler(detailList);
        detailList.loadingDialog.dismiss();
    }

}
