package com.fennoto.common.common.component;

import android.widget.TextView;

/** 单元格的单击事件监听器 */
public interface OnCellClickListener {

    /**
     * 单元格单击时的回调函数
     * 
     * @param cell 被点击的单元格
     * @param position 单元格的位置
     */
    public void onClick(TextView cell, CellPosition position);
}
