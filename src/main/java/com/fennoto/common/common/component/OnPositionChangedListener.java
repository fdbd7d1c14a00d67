package com.fennoto.common.common.component;

/** 当滚动条的位置发生变化时发出GUI回调 */
public interface OnPositionChangedListener {

    /**
     * 当滚动条滚动时进行的回调
     * 
     * @param newPosition 新的位置
     */
    public void onScrolled(int newPosition);
}
