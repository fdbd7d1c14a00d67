/*
 * A callback for a click that takes no arguments: no view or position is passed.
 */
package com.fennoto.common.common.component;

public interface OnClickCallback {
  void onClick();
}
