/*
 * Switches IndexList between index groups when a header tab is clicked, using the view's id as the
 * group number 0 to 4. It clears the table, moves the highlight from the tab stored in sortColumn
 * to the clicked one, and picks the code array and market mode for the group. It then resets the
 * header titles and the row selection and starts loading. Clicking the tab that is already
 * selected does nothing.
 */
package com.fennoto.common.market;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

final class IndexTypeClickListener implements View.OnClickListener
{
	final IndexList owner;
	/**
	 * Vertical padding reapplied to both tabs, since setting a background can replace a view's
	 * padding.
	 */
	private final int padding;
	
	IndexTypeClickListener(IndexList indexlist, int pad)
	{
		owner = indexlist;
		padding = pad;
	}

	public final void onClick(View view)
    {
        TextView textview1 = (TextView)view;
        int i = textview1.getId();
        if(i != owner.sortColumn)
        {
            // Old rows are dropped before the switch so values for the previous group are not
            // shown while loading.
            owner.getTable().setCellTexts((CharSequence[][])null);
            owner.getTable().setLoaded(false);
            View view1 = owner.sortHeader.findViewById(owner.sortColumn);
            if(view1 == null)
            {
                // If sortColumn names no view in the header, the click is only logged and nothing
                // else changes.
                Log.e(owner.logTag, (new StringBuilder("no view has selected! selectedIndexTypeId=")).append(owner.sortColumn).toString());
            } else
            {
                // Move the highlight from the previous tab to the clicked one
                TextView textview2 = (TextView)view1;
                textview2.setPadding(0, padding, 1, padding);
                textview2.setBackgroundDrawable(null);
                // The unselected tab gets white text (-1) and the selected one opaque black
                // (0xff000000).
                textview2.setTextColor(-1);
                textview1.setPadding(0, padding, 1, padding);
                textview1.setBackgroundResource(MarketConfig.getResourceId(owner.resources, "shape", "drawable"));
                textview1.setTextColor(0xff000000);
                // Groups 0 and 1 use selectHkMarket and groups 2 to 4 use selectOtherMarket; group
                // 4 invalidates the table instead of hiding the delay tip, and ids outside 0 to 4
                // still update sortColumn and reload.
                switch(i)
                {
                default:
                    break;

                case 0:
                    owner.codes = IndexList.hkIndexCodes;
                    owner.hideDelayTip();
                    owner.selectHkMarket();
                    break;

                case 1: 
                    owner.codes = IndexList.fxIndexCodes;
                    owner.hideDelayTip();
                    owner.selectHkMarket();
                    break;

                case 2:
                	owner.codes = IndexList.cnIndexCodes;
                    owner.hideDelayTip();
                    owner.selectOtherMarket();
                    break;

                case 3: 
                	
                    owner.codes = IndexList.usIndexCodes;
                    owner.hideDelayTip();
                    owner.selectOtherMarket();
                    break;

                case 4: 
                    owner.codes = IndexList.globalIndexCodes;
                    owner.invalidateTable();
                    owner.selectOtherMarket();
                    break;
                }
                // Stored so the next click can find this tab and remove its highlight.
                owner.sortColumn = i;
                owner.getTable().setHeaderTitles(owner.resources.getTextArray(owner.getColumnTitleArrayId()));
                owner.getTable().selectRow(-1);
                owner.showProgressAndLoad();
            }
        }
    }
}
