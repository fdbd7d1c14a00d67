/*
 * Pairs a label with either a drawable resource id or a decoded bitmap; IconListAdapter shows the
 * bitmap when it is non-null and the resource id otherwise.
 */
package com.fennoto.common.market;

import android.graphics.Bitmap;

public final class IconItem
{
    /**
     * Stays 0 when the item is built from a bitmap.
     */
    private int iconResId;
    private final CharSequence label;
    private Bitmap icon;

    public IconItem(CharSequence charsequence, int i)
    {
        iconResId = i;
        label = charsequence;
    }

    public IconItem(CharSequence charsequence, Bitmap bitmap)
    {
        icon = bitmap;
        label = charsequence;
    }

    public final Bitmap getIcon()
    {
        return icon;
    }

    public final CharSequence getLabel()
    {
        return label;
    }

    public final int getIconResId()
    {
        return iconResId;
    }
}
