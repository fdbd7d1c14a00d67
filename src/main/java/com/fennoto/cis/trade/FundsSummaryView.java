/*
 * Custom view that paints the funds summary and turns taps on it into actions. onDraw paints the
 * user and acid row, the currency row and three label rows, then drawHoldings paints the values of
 * the TradeConfig.pendingList entry whose currencyCode equals activity.currency. While drawing,
 * onDraw stores the bounds of the acid and currency areas in fields that onTouchEvent tests, so
 * taps follow the layout of the last frame. onMeasure sizes the view to the display width and six
 * rows.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

final class FundsSummaryView extends View {

	final FundsActivity activity;
	/**
	 * rowHeight is 1.5 lineHeight, set in the constructor, so lineHeight 20 gives 30.
	 * acidSectionStart and acidSectionEnd are the x range of the acid hit area from the last
	 * onDraw.
	 */
	int rowHeight, acidSectionStart = 0;

	float acidSectionEnd = 0;
	/**
	 * x range and y band of the currency hit area; they stay 0 until a frame is drawn with a
	 * non-null currency, so until then no tap can fall inside.
	 */
	float ccySectionStart = 0;
	float ccySectionEnd = 0;
	float ccyRowTop = 0;
	float ccyRowBottom = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// leftMargin and rightMargin sit digitWidth either side of the middle of screenWidth -
			// 10: screenWidth 490 and digitWidth 10 give 230 and 250. Right-column labels start at
			// rightMargin.
			int leftMargin = (activity.screenWidth - 10) >> 1;
			int rightMargin = leftMargin  + activity.digitWidth;
			leftMargin -= activity.digitWidth;
			// rowCount is the text baseline and starts at 1.5 lineHeight, e.g. 30 for lineHeight
			// 20.
			int rowCount = activity.lineHeight >> 1;
            rowCount += activity.lineHeight;
			String userID = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "trade_user", "string"));
			String acidLabel = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "trade_acid", "string"));
			activity.paint.setColor(activity.labelColor);

			// labels are underlined and end in a small triangle
			String userIdPadding = "   " + userID + "    ";
			// The underline sits lineHeight/2 below the baseline, and the triangle is right-angled
			// at the end of the padded label with both legs lineHeight/2.
			canvas.drawLine(0, rowCount + (activity.lineHeight >> 1), 
					activity.paint.measureText(userIdPadding), rowCount + (activity.lineHeight >> 1), activity.paint);
			Path path = new Path();
			path.moveTo(activity.paint.measureText(userIdPadding), rowCount);
			path.lineTo(activity.paint.measureText(userIdPadding), rowCount + (activity.lineHeight >> 1));
			path.lineTo(activity.paint.measureText(userIdPadding) - (activity.lineHeight >> 1), rowCount + (activity.lineHeight >> 1));
			path.close();
			canvas.drawPath(path, activity.paint);

			String acidPadding = "   " + acidLabel + "    ";
			canvas.drawLine(rightMargin, rowCount + (activity.lineHeight >> 1), 
					rightMargin + activity.paint.measureText(acidPadding), rowCount + (activity.lineHeight >> 1), activity.paint);
			Path path1 = new Path();
			path1.moveTo(rightMargin + activity.paint.measureText(acidPadding), rowCount);
			path1.lineTo(rightMargin + activity.paint.measureText(acidPadding), rowCount + (activity.lineHeight >> 1));
			path1.lineTo(rightMargin + activity.paint.measureText(acidPadding) - (activity.lineHeight >> 1), 
					rowCount + (activity.lineHeight >> 1));
			path1.close();
			canvas.drawPath(path1, activity.paint);

			activity.paint.setColor(activity.labelColor);
			canvas.drawText(userIdPadding, 0f, rowCount, activity.paint);
			activity.paint.setColor(activity.titleColor);
			// truncateToWidth gets the room between the end of the padded label and leftMargin as
			// its width, so the value stops short of the right column.
			String masked = FundsActivity.truncateToWidth(activity, (leftMargin - activity.paint.measureText(userIdPadding)), TradeConfig.password);
			canvas.drawText(masked, activity.paint.measureText(userIdPadding), rowCount, activity.paint);
			activity.paint.setColor(activity.labelColor);

			acidSectionStart = rightMargin;
			canvas.drawText(acidPadding, rightMargin, rowCount, activity.paint);
			acidSectionEnd = activity.screenWidth - 10 - activity.paint.measureText(masked);
			activity.paint.setColor(activity.titleColor);
			canvas.drawText(TradeConfig.orderType, rightMargin + activity.paint.measureText(acidPadding), rowCount, activity.paint);

			// Each section step adds rowHeight plus lineHeight/2: with lineHeight 20 the baselines
			// are 30, 70, 110, then 140 and 170 for the plain rowHeight steps, and the currency
			// band spans 50 to 80.
			rowCount += rowHeight;
			rowCount += (activity.lineHeight >> 1);
			ccyRowTop = rowCount - activity.lineHeight;
			ccyRowBottom = rowCount + (activity.lineHeight >> 1);

			activity.paint.setColor(activity.labelColor);
			canvas.drawText(activity.resources.getString(MarketConfig.getResourceId(activity.resources, "trade_ccy_type_selection", "string")), 0f, rowCount, activity.paint);
			if (activity.currency != null) {
				String currencyPadding = "    " + OrderFormatter.formatCurrency(activity.resources, activity.currency, activity.currency) + "    ";
				ccySectionStart = activity.paint.measureText(activity.resources.getString(MarketConfig.getResourceId(activity.resources, "trade_ccy_type_selection", "string")));
				canvas.drawText(currencyPadding, ccySectionStart, rowCount, activity.paint);
				ccySectionEnd = ccySectionStart + activity.paint.measureText(currencyPadding);
				canvas.drawLine(ccySectionStart, rowCount + (activity.lineHeight >> 1), 
						ccySectionEnd, rowCount + (activity.lineHeight >> 1), activity.paint);
				Path path2 = new Path();
				path2.moveTo(ccySectionEnd, rowCount);
				path2.lineTo(ccySectionEnd, rowCount + (activity.lineHeight >> 1));
				path2.lineTo(ccySectionEnd - (activity.lineHeight >> 1), rowCount + (activity.lineHeight >> 1));
				path2.close();
				canvas.drawPath(path2, activity.paint);
			}

			rowCount += rowHeight;
			rowCount += (activity.lineHeight >> 1);
			activity.paint.setColor(activity.labelColor);
			canvas.drawText(activity.resources.getString(MarketConfig.getResourceId(activity.resources, "cis_trade_available_balance_label", "string")), 0, rowCount, activity.paint);
			String label = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "cis_trade_purchasing_power", "string"));
			canvas.drawText(label, rightMargin, rowCount, activity.paint);
			rowCount += rowHeight;
			label = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "cis_trade_credit_limit", "string"));
			canvas.drawText(label, 0, rowCount, activity.paint);
			label = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "cis_trade_holding_value", "string"));
			canvas.drawText(label, rightMargin, rowCount, activity.paint);
			rowCount += rowHeight;
			label = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "cis_trade_mortgage_value", "string"));
			canvas.drawText(label, 0, rowCount, activity.paint);

			// drawHoldings computes its own baselines, so any change to the steps above must be
			// matched there.
			drawHoldings(canvas);
		} catch (Exception e) {
			// Any exception, including one from drawHoldings, is logged and ends the frame;
			// whatever was drawn before it stays.
			e.printStackTrace();
		}
	}

	// draws the values of the selected currency next to the labels drawn in onDraw
	private void drawHoldings(Canvas canvas) {
		// Starts as an empty Account; the loop keeps the last entry whose currencyCode matches, so
		// with duplicates the later one wins. A null activity.currency throws here and onDraw's
		// catch ends the frame.
		Account selected = new Account();
		for (int i = 0; i < TradeConfig.pendingList.size(); i++)
			if (activity.currency.equals(((Account) TradeConfig.pendingList.get(i)).currencyCode))
				selected = (Account) TradeConfig.pendingList.get(i);
		if (selected != null) {
			// Values are right-aligned by subtracting their measured width: left-column values end
			// at (screenWidth - 10)/2 - digitWidth, the same leftMargin as onDraw, and
			// right-column values at screenWidth - 10.
			int rightMargin = activity.screenWidth - 10;
			int leftMargin = (rightMargin >> 1) - activity.digitWidth;
			int rowCount = activity.lineHeight;
            // lineHeight + lineHeight/2 + 2 × (rowHeight + lineHeight/2) is onDraw's first balance
            // baseline: 20 + 10 + 2 × 40 = 110 for lineHeight 20.
            rowCount += (activity.lineHeight >> 1) + (rowHeight + (activity.lineHeight >> 1)) * 2;
			activity.paint.setColor(activity.titleColor);
			String formatted = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(selected.availableBalance, 0d), 3);
			canvas.drawText(formatted, leftMargin - activity.paint.measureText(formatted), rowCount, activity.paint);
			formatted = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(selected.purchasingPower, 0d), 3);
			canvas.drawText(formatted, rightMargin - activity.paint.measureText(formatted), rowCount, activity.paint);

			rowCount += rowHeight;
			// "N/A" is drawn as is; any other credit limit has its commas removed before parsing,
			// so "1,234.5" is parsed as 1234.5.
			if (selected.creditLimit.equals("N/A"))
				formatted = selected.creditLimit;
			else {
				String amount = selected.creditLimit;
				if (amount.indexOf(",") != -1)
					amount = amount.replace(",", "");
				amount = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(amount, 0d), 3);
				formatted = amount;
			}
			canvas.drawText(formatted, leftMargin - activity.paint.measureText(formatted), rowCount, activity.paint);
			formatted = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(selected.totalMarketValue, 0d), 3);
			canvas.drawText(formatted, rightMargin - activity.paint.measureText(formatted), rowCount, activity.paint);

			rowCount += rowHeight;
			// marketValue also keeps "N/A" as is, but is parsed without removing commas.
			if (selected.marketValue.equals("N/A"))
				formatted = selected.marketValue;
			else
				formatted = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(selected.marketValue, 0d), 3);
			canvas.drawText(formatted, leftMargin - activity.paint.measureText(formatted), rowCount, activity.paint);
		}
	}

	public FundsSummaryView(FundsActivity activity, Context context) {
		super(context);
		this.activity = activity;
		rowHeight = activity.lineHeight + (activity.lineHeight >> 1);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		activity.getWindowManager().getDefaultDisplay().getHeight();
		// Height is six rows, e.g. 6 × 30 = 180 for lineHeight 20; width is the display width
		// whatever the measure specs ask.
		setMeasuredDimension(width, rowHeight * 6);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// The first-row band runs from lineHeight/2 to 2 lineHeight (10 to 40 for lineHeight 20).
		// The user area reaches to screenWidth/2 - digitWidth, the other two areas use bounds
		// stored by onDraw, and only the first matching area acts.
		if (touchX > 0 && touchX < ((activity.screenWidth) >> 1) - activity.digitWidth
				&& touchY > (activity.lineHeight >> 1)&& touchY < (activity.lineHeight << 1)) 
			new AlertDialog.Builder(activity)
		.setTitle(MarketConfig.getResourceId(activity.resources, "trade_user", "string"))
		.setMessage(TradeConfig.password)
		.setPositiveButton(MarketConfig.getResourceId(activity.resources, "dialog_ok", "string"), 
				new UserInfoDialogListener(this)).create().show();
		else if (touchX > acidSectionStart && touchX < acidSectionEnd
				&& touchY > (activity.lineHeight >> 1)&& touchY < (activity.lineHeight << 1)) 
			new AlertDialog.Builder(activity)
		.setTitle(MarketConfig.getResourceId(activity.resources, "trade_acid", "string"))
		.setMessage(TradeConfig.orderType)
		.setPositiveButton(MarketConfig.getResourceId(activity.resources, "dialog_ok", "string"), 
				new AcidInfoDialogListener(this)).create().show();
		else if (touchX > ccySectionStart && touchX < ccySectionEnd
				&& touchY > ccyRowTop && touchY < ccyRowBottom) {
			// The tap reaches the currency spinner only when it exists and is enabled, and
			// performClick opens its choice list as a direct tap would.
			if (activity.currencySpinner != null 
					&& activity.currencySpinner.isEnabled())
				activity.currencySpinner.performClick();
		}
		// Returning false for every event means the view does not claim the gesture, so after a
		// down event it gets no more events of it; the action is not checked, so the areas react
		// to the down event.
		return false;
	}
}
