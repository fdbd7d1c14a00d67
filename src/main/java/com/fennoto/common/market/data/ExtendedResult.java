/*
 * Generic PendingRequest result carrying an untyped Object payload that readers must cast, plus
 * code, name and several int fields such as type, market and dataFlag.
 */
package com.fennoto.common.market.data;

public final class ExtendedResult extends PendingRequest {

    public String code;
    public String name;
    public Object payload;
    public int    count;
    public int    total;
    public int    offset;
    public int    type;
    public int    market;
    public int    dataFlag;
    public int    position;
}
