/*
 * Holds a cell's pixel size, an icon size and two drawables, which are read only through getters.
 * The one constructor records the width and height, leaves both icon dimensions at -1 and marks
 * the object as sized, so every instance reports isSized() as true. The two drawable fields are
 * private and have no setter.
 */
package com.fennoto.common.common.component;

import android.graphics.drawable.Drawable;

/** 单元格中的图标信息 */
public final class CellIcons {

    /** 是否自适应图标和单元格的大小 */
    private boolean sized = false;

    /** 单元格的宽度 */
    private int width = -1;

    /** 单元格的高度 */
    private int height = -1;

    /** 图标的宽度 */
    private int iconWidth = -1;

    /** 图标的高度 */
    private int iconHeight = -1;

    /** 第一个图标 */
    private Drawable firstIcon;

    /** 第二个图标 */
    private Drawable secondIcon;

    /**
     * Both values are stored as given with no range check, so zero or negative sizes pass through
     * unchanged.
     */
    public CellIcons(int width, int height) {
        this.width = width;
        this.height = height;
        this.iconWidth = -1;
        this.iconHeight = -1;
        this.sized = true;
    }

    /**
     * 单元格是否作过自适应
     * 
     * @return <code>false</code> 未自适应；<code>true</code> 已自适应。
     */
    public final  boolean isSized() {
        return this.sized;
    }

    /**
     * 获得第一个图标
     * 
     * @return 第一个图标
     */
    public final  Drawable getFirstIcon() {
        return this.firstIcon;
    }

    /**
     * 获得第二个图标
     * 
     * @return 第二个图标
     */
    public final  Drawable getSecondIcon() {
        return this.secondIcon;
    }

    /**
     * 获得图标的宽度。注意，图标宽度不等于单元格的宽度
     * 
     * @return 图标的宽度
     */
    public final  int getIconWidth() {
        return this.iconWidth;
    }

    /**
     * 获得图标的高度。注意，图标高度不等于单元格的高度
     * 
     * @return 图标的高度
     */
    public final  int getIconHeight() {
        return this.iconHeight;
    }

    /**
     * 获得单元格的宽度
     * 
     * @return 单元格的宽度
     */
    public final  int getWidth() {
        return this.width;
    }

    /**
     * 获得单元格的高度
     * 
     * @return 单元格的高度
     */
    public final  int getHeight() {
        return this.height;
    }

}
