/*
 * Shows a table of quotes for the symbols in MarketConfig.symbolList. createDataModel copies the
 * symbols into stockCodes, fills the reused quoteList and loads it in two rounds through the
 * shared HistoryDownloader and QuoteService. buildRows turns each QuoteItem into 11 text columns
 * and attaches up or down icons to the change-percent column, and createDefaultColors picks each
 * row's colour from the sign of the price change. fillColors sizes the columns against the display
 * width, the selection helpers read the current data source, and onResume requests a reload before
 * the base class resumes.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.util.Log;

import com.fennoto.common.common.component.CellIcons;
import com.fennoto.common.common.component.CellPosition;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.HashMap;
import java.util.Map;

public class HistoryList extends MarketDataTableUITemplate {

	/**
	 * Shared downloader. Its pendingRequest field gates createDataModel: a new load starts only
	 * while it is null.
	 */
	private HistoryDownloader loader = HistoryDownloader.getInstance(0);
	/**
	 * Created on first load and then reused, so each reload overwrites its codes, count and state
	 * in place.
	 */
	private CodeList2 quoteList;
	/**
	 * Copy of MarketConfig.symbolList from the last load. It is null until createDataModel first
	 * runs, and getSelectedStocks returns it.
	 */
	private String[] stockCodes;
	
	/**
	 * Returns null unless the model is a CodeList2. Otherwise it returns one row of 11 columns per
	 * entry: name, last price, change percent, change, volume, amount, previous close, open, high,
	 * low and market name. As a side effect it replaces the table's cell icons.
	 */
	@Override
    protected final CharSequence[][] buildRows(Object dataModel) {
        CharSequence[][] rows = null;
        if (dataModel == null || !(dataModel instanceof CodeList2)) {
             return rows;
        }

        CodeList2 codeList = (CodeList2) dataModel;
        Map<CellPosition, CellIcons> cellIcons = new HashMap<CellPosition, CellIcons>();
        rows = new CharSequence[codeList.entries.size()][11];
        for (int i = 0; i < codeList.entries.size(); ++i) {
            QuoteItem v = (QuoteItem) codeList.entries.get(i);

            rows[i][0] = v.name;
            rows[i][1] = NumberUtils.formatDecimal(v.lastPrice, v.decimals);
            // The '%' is stripped so the cell holds a bare number, e.g. "-1.25%" becomes "-1.25".
            // The icon test below checks only for a leading '-', so a zero change counts as up.
            rows[i][2] = ChangeFormatter.formatChangePercent(v.lastPrice, v.prevClose).replace("%","");
            rows[i][3] = ChangeFormatter.formatChange(v.lastPrice, v.prevClose, v.decimals);
            rows[i][4] = NumberUtils.formatAbbreviated(v.volume, true);
    		
            rows[i][5] = NumberUtils.formatAbbreviated(v.amount, true);
    					
            rows[i][6] = NumberUtils.formatDecimal(v.prevClose, v.decimals);
            rows[i][7] = NumberUtils.formatDecimal(v.open, v.decimals);
            rows[i][8] = NumberUtils.formatDecimal(v.high, v.decimals);
            rows[i][9] = NumberUtils.formatDecimal(v.low, v.decimals);
            rows[i][10] = QuoteService.getMarketName(v.code);
            
            // column 2 holds the change percentage
            cellIcons.put(new CellPosition(i, 2),
                    new CellIcons(getButtonDrawable(MarketConfig.sortMode, rows[i][2].toString().startsWith("-") ? false : true, false),
                    		getButtonDrawable(MarketConfig.sortMode, rows[i][2].toString().startsWith("-") ? false : true, true)));
        }
        
        // The icon map is rebuilt on every call and handed to the table, so any call to buildRows
        // also refreshes the icons.
        getTable().setCellBackgrounds(cellIcons);

        return rows;
    }

    private QuoteItem getSelectedItem() {
        QuoteItem item = null;
        try {

        	int rowIndex = getTable().getSelectedRow();
        	// With no row selected (-1), the first row is used.
        	if (rowIndex == -1) rowIndex = 0;

            Object dataModel = getDataSource();
            if (dataModel != null && dataModel instanceof CodeList2) {
                item = (QuoteItem)(((CodeList2)dataModel).entries.get(rowIndex));
            }
        } catch (Exception e) {
            Log.e(logTag, "getSelectedItem():" + e);
            e.printStackTrace();
        }
        return item;
    }
	
	@Override
    protected final Object createDataModel() {
		// While a request is pending, this skips loading and returns whatever quoteList already
		// holds, which may be null.
		if (loader.pendingRequest == null) {
	    	stockCodes = new String[MarketConfig.symbolList.size()];
	    	for (int i = 0; i < MarketConfig.symbolList.size(); i++)
	    		stockCodes[i] = (String) MarketConfig.symbolList.get(i);
	    	
	        // An empty symbol list clears quoteList, so the table gets a null model.
	        if (stockCodes != null && stockCodes.length > 0) {
	            if(quoteList == null)
	            	quoteList = new CodeList2();
	            quoteList.codes = stockCodes;
	            quoteList.count = stockCodes.length;
	            // state and isRunning are reset here and again before the second round, so each
	            // round starts from the same values.
	            quoteList.state = 0;
	            MarketConfig.isRunning = false;
	            // This runs in two rounds. The code list is sent and loaded, then state and
	            // isRunning are reset before the stock-code request is sent and loaded again.
	            loader.sendBatchRequest(quoteList);
	            try {
		            QuoteService.fetch(quoteList);
		            
	            	quoteList.state = 0;
	            	MarketConfig.isRunning = false;
		            loader.requestCodeList(quoteList);
		            
		            QuoteService.fetch(quoteList);
	            }catch(QueryTimeoutException e)
	            {
	                // A timeout is not rethrown. The rows built here are not kept, and the method
	                // still returns the list as far as it was filled.
	                buildRows(quoteList);
	            }
	            finally  
	            {  
	            	// Runs whether the fetches succeed, time out or throw, so the gate at the top
	            	// opens again for the next load.
	            	loader.pendingRequest = null;
	            }
	            
	        } else {
	            quoteList = null;
	        }
    	}
        return quoteList;
    }
    
    /**
     * Adds six items in this order and attaches HistoryMenuListener to handle them.
     */
    @Override
    protected final void setupToolBar(ToolBar toolbar) {
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_rank", "string"),
                MarketConfig.getResourceId(resources, "menu_paihangbang1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_paihangbang2", "drawable")));
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_choice", "string"),
                MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_price", "string"),
                MarketConfig.getResourceId(resources, "menu_baojia1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_baojia2", "drawable")));
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_refresh", "string"),
                MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_more", "string"),
                MarketConfig.getResourceId(resources, "menu_caidan1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_caidan2", "drawable")));
        toolbar.addItem(new MenuItemData(
                MarketConfig.getResourceId(resources, "bottom_back", "string"),
                MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
        toolbar.setListener(new HistoryMenuListener(this));
    }

    /**
     * Fills the array with column widths: column 0 gets sampleWidthCjk8 and all others
     * sampleWidth9. Widths are summed until the total passes the display width. With a 480 px
     * display and widths 100, 60, 60 and so on, the sum reaches 520 at index 7. desiredLength
     * becomes 6, extraPixels is -40, and adjust is -40/7 = -5, so columns 0 through 6 each lose 5
     * px. If every column fits, or column 0 alone overflows, no widths change.
     */
    @Override
    protected final void fillColors(int[] widthSamples) {
        for (int i = 0; i < widthSamples.length; ++i) {
            if (i == 0) {
            	widthSamples[i]=sampleWidthCjk8;
            } else {
            	widthSamples[i]=sampleWidth9;
            }
        }

        // Holds the full display width in pixels.
        final int columnWidth = getWindowManager().getDefaultDisplay().getWidth();
        int basePixels = 0;
        int desiredLength = 0;
        for (; desiredLength < widthSamples.length; ++desiredLength) {
            basePixels += (widthSamples[desiredLength]);
            if (basePixels > columnWidth) {
                break;
            }
        }
        if (desiredLength > 0 && desiredLength < widthSamples.length) {
            desiredLength = desiredLength - 1;
            int extraPixels = columnWidth - basePixels;
            int adjust = extraPixels/(desiredLength+1);
            for (int i = desiredLength; i >= 0; --i) {
            	widthSamples[i] = widthSamples[i] + adjust;
            }
        }
    }

    @Override
    protected final int getColumnTitleArrayId() {
        return MarketConfig.getResourceId(resources, "stock_titles", "array");
    }

    /**
     * Uses the base class colours unless the model is a CodeList2. Otherwise it gives one colour
     * per entry: type 0 when the price rose, 1 when it fell and 2 when it is unchanged, each
     * looked up with the current MarketConfig.sortMode.
     */
    @Override
    protected final int[] createDefaultColors(Object dataModel) {
        int[] out = super.createDefaultColors(dataModel);
        if (dataModel == null || !(dataModel instanceof CodeList2)) {
            return out;
        }

        CodeList2 quotes = (CodeList2) dataModel;
        out = new int[quotes.entries.size()];
        for (int i = 0; i < out.length; ++i) {
            QuoteItem v = (QuoteItem)quotes.entries.get(i);
            double diff = ChangeFormatter.difference(v.lastPrice, v.prevClose);
            if (diff > 0) {
                out[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
            } else if (diff < 0) {
                out[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
            } else {
                out[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 2);
            }
        }
        return out;
    }

    /**
     * Returns code and name of the selected row, or of row 0 when nothing is selected. Returns
     * null when no item can be read.
     */
    @Override
    protected final String[] getSelectedStock() {
        QuoteItem item = getSelectedItem();
        return (item != null) ? new String[]{item.code, item.name} : null;
    }

    @Override
    protected final String getSortKey() {
        return resources.getString(MarketConfig.getResourceId(resources, "history_label", "string"));
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing InquiryActivity forward instead of
     * stacking a new one. This screen is then marked for reload.
     */
    @Override
    protected final void onDataChanged() {
        Intent intent = new Intent();
        intent.setClass(this, InquiryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        markNeedsReload();
    }

    /**
     * Returns a string resource id, not the text itself.
     */
    @Override
    protected final int getDisplayMode() {
        return MarketConfig.getResourceId(resources, "inquiry_text", "string");
    }

    /**
     * Returns the field itself, so callers see the same array that the next load replaces.
     */
    @Override
    protected final String[] getSelectedStocks() {
    	return stockCodes;
    }
    
    @Override
    protected void onResume() {
    	// Marked before super.onResume(), so the base class's resume already sees the reload
    	// request.
    	markNeedsReload();
    	super.onResume();
    }
}
