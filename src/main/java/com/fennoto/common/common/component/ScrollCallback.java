package com.fennoto.common.common.component;

/**
 * 用于用户划动时的回调
 */
public interface ScrollCallback {

    /**
     * 滚动停止时的回调
     */
    void onScrollSettled();

    /**
     * 拖动时的回调函数
     */
    void onDragging();
}
