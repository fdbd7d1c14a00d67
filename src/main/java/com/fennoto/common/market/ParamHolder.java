package com.fennoto.common.market;

import com.a.a.c.a;

/**
 * Subclass of a that keeps a reference to the given LocalDataLoadTask.
 */
final class ParamHolder extends a {
    final LocalDataLoadTask holder;

    ParamHolder(LocalDataLoadTask task) {
        this.holder = task;
    }
}
