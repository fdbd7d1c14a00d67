/*
 * Adapts a list of IconItem rows to views inflated from the market_icon_list_item layout, each
 * showing a label and an icon. Two static factories build that list from labels paired either with
 * encoded image bytes or with drawable ids. getView fills the closed view, and getDropDownView
 * does the same while highlighting the row at selectedPosition, which callers set through
 * setSelectedPosition.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public final class IconListAdapter extends ArrayAdapter
{
    /**
     * Row drawn with the selected background in the drop-down; it starts at 0, so the first row is
     * highlighted until it is set.
     */
    private int selectedPosition;
    /**
     * The same list passed to the ArrayAdapter superclass; rows are read from it by index.
     */
    private List items;
    private Resources resources;
    private LayoutInflater inflater;

    public IconListAdapter(Context context, List list)
    {
        super(context, MarketConfig.getResourceId(context.getResources(), "market_icon_list_item", "layout"), list);
        items = list;
        resources = context.getResources();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null when either argument is null or their lengths differ, e.g. three labels with
     * two byte arrays. Otherwise it returns one IconItem per label, with element i of the list
     * holding that label's encoded image bytes.
     */
    public static List createItemsFromBitmaps(CharSequence acharsequence[], List list)
    {
        Object obj = null;
        if(acharsequence != null && list != null && acharsequence.length == list.size())
        {
            obj = new ArrayList();
            for(int i = 0; i < acharsequence.length; i++)
            {
                // decodeStream yields null for bytes it cannot decode, and such an item then falls
                // back to its resource id, which is 0 here.
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream((byte[])list.get(i)));
                ((List) (obj)).add(new IconItem(acharsequence[i], bitmap));
            }

        }
        return ((List) (obj));
    }

    /**
     * Same contract as createItemsFromBitmaps, but each label is paired with a drawable id; the
     * labeled block only lets the null case skip straight to the return.
     */
    public static List createItemsFromResIds(CharSequence acharsequence[], int ai[])
    {
        Object obj;
label0:
        {
            obj = null;
            if(acharsequence == null || ai == null || acharsequence.length != ai.length)
                break label0;
            obj = new ArrayList();
            for(int i = 0; i < acharsequence.length; i++)
                ((List) (obj)).add(new IconItem(acharsequence[i], ai[i]));

        }
        return ((List) (obj));
    }

    public final void setSelectedPosition(int i)
    {
        selectedPosition = i;
    }

    public final View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        // A recycled view is reused as it is; every field is set below, so no content from an
        // earlier row remains.
        if(view == null)
            view = inflater.inflate(MarketConfig.getResourceId(resources, "market_icon_list_item", "layout"), viewgroup, false);
        // The background is set in both branches because a recycled view may still carry the
        // highlight from another row; -1 is opaque white.
        if(i == selectedPosition)
            view.setBackgroundResource(MarketConfig.getResourceId(resources, "selectedbackground", "drawable"));
        else
            view.setBackgroundColor(-1);
        ((TextView)view.findViewById(MarketConfig.getResourceId(resources, "Adapter_Label", "id"))).setText(((IconItem)items.get(i)).getLabel());
        ImageView imageview = (ImageView)view.findViewById(MarketConfig.getResourceId(resources, "Adapter_Icon", "id"));
        IconItem iconitem = (IconItem)items.get(i);
        // A bitmap takes priority over the resource id.
        if(iconitem.getIcon() == null)
            imageview.setImageResource(iconitem.getIconResId());
        else
            imageview.setImageBitmap(iconitem.getIcon());
        return view;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Same as getDropDownView, but without the selection background.
        if(view == null)
            view = inflater.inflate(MarketConfig.getResourceId(resources, "market_icon_list_item", "layout"), viewgroup, false);
        ((TextView)view.findViewById(MarketConfig.getResourceId(resources, "Adapter_Label", "id"))).setText(((IconItem)items.get(i)).getLabel());
        ImageView imageview = (ImageView)view.findViewById(MarketConfig.getResourceId(resources, "Adapter_Icon", "id"));
        IconItem iconitem = (IconItem)items.get(i);
        if(iconitem.getIcon() == null)
            imageview.setImageResource(iconitem.getIconResId());
        else
            imageview.setImageBitmap(iconitem.getIcon());
        return view;
    }
}
