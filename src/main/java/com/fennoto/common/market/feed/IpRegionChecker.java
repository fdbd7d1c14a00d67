/*
 * Background thread that fetches a JSON response through MarketConfig.downloadText and, when its
 * code is 0, sets MarketConfig.isChinaIp by whether data.country_id equals CN. Any other code or
 * any failure leaves the flag unchanged.
 */
package com.fennoto.common.market.feed;

import org.json.JSONObject;

final class IpRegionChecker extends Thread {

    IpRegionChecker() {
    }

    public final void run() {
        try {
            String jsonStr = MarketConfig.downloadText("http://ip.taobao.com/service/getIpInfo.php?ip=" + "myip");
            JSONObject jsonObj = new JSONObject(jsonStr);
            int code = jsonObj.getInt("code");
            if (code == 0) {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                String countryId = dataObj.getString("country_id");
                if ("CN".equals(countryId)) {
                    MarketConfig.isChinaIp = true;
                } else {
                    MarketConfig.isChinaIp = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
