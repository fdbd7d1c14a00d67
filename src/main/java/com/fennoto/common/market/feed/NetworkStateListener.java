/*
 * Receives NetworkMonitor state codes and NetworkCheckTask's -1/-2 network lost/restored signals.
 */
package com.fennoto.common.market.feed;

public abstract interface NetworkStateListener
{
  public abstract void onStateChanged(int state);
}
