/*
 * Serializable pair of an int code and a String label, with no serialVersionUID declared.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class IdLabel implements Serializable {

    public String label;
    public int    code;
}
