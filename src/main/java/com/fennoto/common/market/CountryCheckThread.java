package com.fennoto.common.market;

import org.json.JSONObject;

import com.fennoto.common.market.feed.MarketConfig;

final class CountryCheckThread extends Thread {
	final StartActivity activity;

	CountryCheckThread(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			String response = StartActivity.fetchUrl("http://ip.taobao.com/service/getIpInfo.php?ip=myip");
			JSONObject json = new JSONObject(response);
			// A nonzero code starts the anonymous login (startStartupThread) from this worker thread. Network or parse
			// errors are only logged, and isChinaIp keeps its earlier value.
			if(json.getInt("code") == 0) {
				if("CN".equals(json.getJSONObject("data").getString("country_id"))) {
					MarketConfig.isChinaIp = true;
				}
				else {
					MarketConfig.isChinaIp = false;
				}
			}
			else {
				activity.startStartupThread();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
