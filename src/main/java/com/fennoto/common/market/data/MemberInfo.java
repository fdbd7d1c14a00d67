/*
 * Serializable record of name, code, level and count, with no serialVersionUID.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class MemberInfo implements Serializable {

    public String name;
    public String code;
    public int	  level;
    public int	  count;
}
