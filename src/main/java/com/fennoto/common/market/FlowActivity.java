/*
 * Shows two counters with a "B" suffix, the time elapsed since MarketConfig.lastQueryTime, and the
 * last clear time. All of these are read once from static MarketConfig fields in onCreate, so
 * onResume does not refresh them. The Clear button's ClearClickListener zeroes both counters,
 * stamps MarketConfig.lastUpdateDate with the current time and rewrites the affected views through
 * the activity's fields. Toolbars follow the other screens, with FlowBackListener on top and
 * FlowBottomListener below.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlowActivity extends BaseActivity  {
	
	Resources res;
	
	/**
	 * sendView shows MarketConfig.lastTickTime and receiveView shows lastSyncTime, both through
	 * NumberUtils.formatAbbreviated with a trailing "B"; ClearClickListener also writes them.
	 */
	TextView sendView;
	TextView receiveView;
	TextView onlineTimeView;
	TextView clearTimeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		MarketConfig.applyLocale(res);
		setContentView(MarketConfig.getResourceId(res, "market_flow", "layout"));
		ToolBar toolBar = new ToolBar(FlowActivity.this, 0, null);
		toolBar.setTitleResId(MarketConfig.getResourceId(res, "system_flow", "string"));
		toolBar.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
		toolBar.setListener(new FlowBackListener(this));
		((LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"))).addView(toolBar);
		
		sendView = (TextView) findViewById(MarketConfig.getResourceId(res, "Flow_Send", "id"));
		receiveView = (TextView) findViewById(MarketConfig.getResourceId(res, "Flow_Receive", "id"));
		onlineTimeView= (TextView) findViewById(MarketConfig.getResourceId(res, "Online_Time", "id"));
		clearTimeView = (TextView) findViewById(MarketConfig.getResourceId(res, "Clear_Time", "id"));
		
		sendView.setText(NumberUtils.formatAbbreviated(MarketConfig.lastTickTime, true)+"B");
		receiveView.setText(NumberUtils.formatAbbreviated(MarketConfig.lastSyncTime, true)+"B");
		
		// Elapsed whole seconds are split into hours, minutes and seconds. Example: 3725 s gives 1
		// hour, 2 minutes and 5 seconds. Hours do not wrap at 24.
		long date = (System.currentTimeMillis()-MarketConfig.lastQueryTime)/1000;
		int hour = ((int)date)/3600;
		int min= (int)(date%3600)/60;
		int second = ((int)date)%60;
		onlineTimeView.setText(hour + res.getString(MarketConfig.getResourceId(res, "hour", "string"))+min+ res.getString(MarketConfig.getResourceId(res, "minute", "string"))+ second +res.getString(MarketConfig.getResourceId(res, "second", "string")));
		// Until a first clear, the view keeps its layout text; SimpleDateFormat uses the device's
		// default time zone and locale.
		if(MarketConfig.lastUpdateDate != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			clearTimeView.setText(format.format(MarketConfig.lastUpdateDate));
		}
		
		(this.findViewById(MarketConfig.getResourceId(res, "ButtonClear", "id"))).setOnClickListener(new FlowActivity.ClearClickListener(this));
		
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		// Built only into an empty layout, with the same five labels and icon pairs as
		// DutyActivity, in the same order: choice, rank, index, inquiry, back.
		if(bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(FlowActivity.this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			
			int choiceLabelRes = MarketConfig.getResourceId(res, "bottom_choice", "string");
			int choiceIconRes1 = MarketConfig.getResourceId(res, "menu_zixuan1", "drawable");
			int choiceIconRes2 = MarketConfig.getResourceId(res, "menu_zixuan2", "drawable");
			bottomToolBar.addItem(new MenuItemData(choiceLabelRes, choiceIconRes1, choiceIconRes2));
			
			int rankLabelRes = MarketConfig.getResourceId(res, "bottom_rank", "string");
			int rankIconRes1 = MarketConfig.getResourceId(res, "menu_paihangbang1", "drawable");
			int rankIconRes2 = MarketConfig.getResourceId(res, "menu_paihangbang2", "drawable");
			bottomToolBar.addItem(new MenuItemData(rankLabelRes,  rankIconRes1, rankIconRes2));
			
			int indexLabelRes = MarketConfig.getResourceId(res, "bottom_index", "string");
			int indexIconRes1 = MarketConfig.getResourceId(res, "menu_zhishu1", "drawable");
			int indexIconRes2 = MarketConfig.getResourceId(res, "menu_zhishu2", "drawable");
			bottomToolBar.addItem(new MenuItemData(indexLabelRes, indexIconRes1, indexIconRes2));
			
			int inquiryLabelRes = MarketConfig.getResourceId(res, "bottom_inquiry", "string");
			int inquiryIconRes1 = MarketConfig.getResourceId(res, "menu_geguziliao1", "drawable");
			int inquiryIconRes2 = MarketConfig.getResourceId(res, "menu_geguziliao2", "drawable");
			bottomToolBar.addItem(new MenuItemData(inquiryLabelRes, inquiryIconRes1, inquiryIconRes2));
			
			int backLabelRes = MarketConfig.getResourceId(res, "bottom_back", "string");
			int backIconRes1 = MarketConfig.getResourceId(res, "menu_fanhui1", "drawable");
			int backIconRes2 = MarketConfig.getResourceId(res, "menu_fanhui2", "drawable");
			bottomToolBar.addItem(new MenuItemData(backLabelRes, backIconRes1, backIconRes2));
			
			bottomToolBar.setListener(new FlowBottomListener(this));
		}
		
		// Unlike DutyActivity, this screen records itself once in onCreate rather than on every
		// resume.
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
		super.setupOverlays(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	
	
	/**
	 * Keeps an explicit reference to the activity and updates its views from the click callback,
	 * which runs on the UI thread.
	 */
	class ClearClickListener implements OnClickListener {
		
		FlowActivity activity;
		
		ClearClickListener(FlowActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			// Both counters are zeroed before the views are rewritten, so the views show the
			// formatted value of 0 followed by "B".
			MarketConfig.lastSyncTime = 0L;
			MarketConfig.lastTickTime = 0L;
			
			activity.sendView.setText(NumberUtils.formatAbbreviated(MarketConfig.lastTickTime, true)+"B");
			activity.receiveView.setText(NumberUtils.formatAbbreviated(MarketConfig.lastSyncTime, true)+"B");
			
			// The clear time is set to now and shown in the same format onCreate uses, so
			// reopening the screen displays it again.
			MarketConfig.lastUpdateDate = new Date();
			if(MarketConfig.lastUpdateDate != null) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				activity.clearTimeView.setText(format.format(MarketConfig.lastUpdateDate));
			}
		}
	}
	
	
	
}
