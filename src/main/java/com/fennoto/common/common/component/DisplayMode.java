/*
 * Three constants with no fields; switch on them to pick the drawing.
 */
package com.fennoto.common.common.component;

/**
 * How BrokerQueueView draws its queue: normal, broker codes only, or all data.
 */
public enum DisplayMode {
  DISPLAY_NORMAL, DISPLAY_CODE_ONLY, DISPLAY_ALL_DATA
}
