/*
 * Reuses SystemBottomMenuListener's bottom-bar handling unchanged for FlowActivity and adds no
 * behaviour of its own.
 */
package com.fennoto.common.market;

/**
 * FlowActivity's bottom bar: choice, rank, index, the HSI trend and back.
 */
final class FlowBottomListener extends SystemBottomMenuListener {
	FlowBottomListener(FlowActivity activity) {
		super(activity);
	}
}
