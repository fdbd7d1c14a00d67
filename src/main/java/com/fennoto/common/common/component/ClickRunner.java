/*
 * A thread that, when started, calls the spinner's click listener away from the caller's thread.
 */
package com.fennoto.common.common.component;

final class ClickRunner extends Thread {
  final ClickControlledSpinner spinner;

  ClickRunner(ClickControlledSpinner spinner) {
    this.spinner = spinner;
  }

  @Override
  public final void run() {
    this.spinner.clickListener.onClick();
  }
}
