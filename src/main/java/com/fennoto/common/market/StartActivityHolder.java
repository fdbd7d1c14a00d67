package com.fennoto.common.market;

import com.a.a.c.a;

/**
 * Subclass of a that keeps a reference to the given StartActivity.
 */
final class StartActivityHolder extends a {
    final StartActivity activity;

    StartActivityHolder(StartActivity a) {
        this.activity = a;
    }
}
