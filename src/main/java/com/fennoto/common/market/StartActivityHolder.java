/*
 * Binds the type argument Response<SymbolGroup> to its base class and keeps the StartActivity it
 * was built with, declaring no methods of its own.
 */
package com.fennoto.common.market;

import com.a.a.c.a;
import com.fennoto.common.market.data.Response;
import com.fennoto.common.market.data.SymbolGroup;

final class StartActivityHolder extends a<Response<SymbolGroup>> {
    final StartActivity activity;

    StartActivityHolder(StartActivity a) {
        this.activity = a;
    }
}
