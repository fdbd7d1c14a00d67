/*
 * Holds fixed arrays of index code strings. Each allIndexCodes array is the hk array with the same
 * suffix (Full, Core, WithA399, NoIfc) followed by NDJI, NNASDAQ and NSP500. The Core and NoIfc
 * variants are the Full and WithA399 variants without EHIFC.
 */
package com.fennoto.common.common.util;

/**
 * Shared index code arrays.
 */
public final class IndexCodes {

    /**
     * final fixes only the array references, so an element written by any caller would be seen by
     * every user; treat these arrays as read-only.
     */
    public static final String[] hkIndexCodesFull = new String[] { "EHSI", "EHIFC", "EHSCEI", "EHSCCI" };

    public static final String[] hkIndexCodesCore = new String[] { "EHSI", "EHSCEI", "EHSCCI" };

    public static final String[] hkCodesWithA399 = new String[] { "EHSI", "EHIFC", "B1A0001", "A399001", "A399300" };

    public static final String[] hkCodesNoIfc = new String[] { "EHSI", "B1A0001", "A399001", "A399300" };

    public static final String[] allIndexCodesFull = new String[] { "EHSI", "EHIFC", "EHSCEI", "EHSCCI", "NDJI",
            "NNASDAQ", "NSP500" };

    public static final String[] allIndexCodesCore = new String[] { "EHSI", "EHSCEI", "EHSCCI", "NDJI", "NNASDAQ",
            "NSP500" };

    public static final String[] allIndexCodesWithA399 = new String[] { "EHSI", "EHIFC", "B1A0001", "A399001",
            "A399300", "NDJI", "NNASDAQ", "NSP500" };

    public static final String[] allIndexCodesNoIfc = new String[] { "EHSI", "B1A0001", "A399001", "A399300", "NDJI",
            "NNASDAQ", "NSP500" };
}
