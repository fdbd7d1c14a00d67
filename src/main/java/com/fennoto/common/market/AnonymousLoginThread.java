package com.fennoto.common.market;

import org.json.JSONObject;

import com.fennoto.common.market.feed.MarketConfig;

final class AnonymousLoginThread extends Thread {
	final StartActivity activity;

	AnonymousLoginThread(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			String response = StartActivity.fetchUrl("http://data.example/app/login/anonymous-login?session=&org=YOUR_ORG_ID&version=6.0&network=wifi&ver=3.1.1&lang=chs");
			JSONObject json = new JSONObject(response);
			// A missing data or PkgData key makes getJSONObject throw, so isChinaIp keeps its
			// earlier value; the error is only logged.
			JSONObject data = json.getJSONObject("data");
			if(data != null) {
				data = data.getJSONObject("PkgData");
				if(data != null) {
					if("CN".equals(data.getString("country_id"))) {
						MarketConfig.isChinaIp = true;
					}
					else {
						MarketConfig.isChinaIp = false;
					}
				}
			}

			return;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
