package com.fennoto.common.common.component;

/**
 * 标记接口
 */
public interface TableMarker {

}
