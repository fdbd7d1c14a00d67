package com.fennoto.common.common.component;

import java.io.Serializable;

/**
 * 列的状态数据
 */
final class ColumnState implements Serializable {

    /**
     * 当前选中项的索引
     */
    public int selectedIndex;

    /**
     * 当前列的值列表
     */
    public CharSequence[] values;

    /**
     * 当前列的条目列表
     */
    public CharSequence[] entries;

}
