/*
 * Binds the type argument Response<SymbolGroup> to its base class and keeps the LocalDataLoadTask
 * it was built with, declaring no methods of its own.
 */
package com.fennoto.common.market;

import com.a.a.c.a;
import com.fennoto.common.market.data.Response;
import com.fennoto.common.market.data.SymbolGroup;

final class ParamHolder extends a<Response<SymbolGroup>> {
    final LocalDataLoadTask holder;

    ParamHolder(LocalDataLoadTask task) {
        this.holder = task;
    }
}
