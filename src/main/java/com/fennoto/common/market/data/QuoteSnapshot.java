package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * value27 and value29 through value52 are ints; every other valueNN is a float. No
 * serialVersionUID is declared.
 */
public final class QuoteSnapshot extends PriceQuote implements Serializable {

    public float value01;
    public float value02;
    public float value03;
    public float value04;
    public float value05;
    public float value06;
    public float value07;
    public float value08;
    public float value09;
    public float value10;
    public float value11;
    public float value12;
    public float value13;
    public float value14;
    public float value15;
    public float value16;
    public float value17;
    public float value18;
    public float value19;
    public float value20;
    public float value21;
    public float value22;
    public float value23;
    public float value24;
    public float value25;
    public float value26;
    public float value28;
    public int value27;
    public int value29;
    public int value30;
    public int value31;
    public int value32;
    public int   value33;
    public int   value34;
    public int   value35;
    public int   value36;
    public int   value37;
    public int   value38;
    public int   value39;
    public int   value40;
    public int   value41;
    public int   value42;
    public int   value43;
    public int   value44;
    public int   value45;
    public int   value46;
    public int   value47;
    public int   value48;
    public int   value49;
    public int   value50;
    public int   value51;
    public int   value52;
    public float value53;
    public float value54;
    public float value55;
    public float value56;
    public float value57;
    public float value58;
    public float value59;
    public float value60;
    public float value61;
    public float value62;
    public float value63;
    public float value64;
    public float value65;
    public float value66;

    // Copies values from the second snapshot into the first; the grouped blocks are copied only when changeType is set.
    public static boolean copyFrom(QuoteSnapshot src, QuoteSnapshot quoteSnapshot, boolean changeType) {
        // Returns false and copies nothing when either argument is null. Fields from PriceQuote
        // are never copied, and neither are value27, value29, value30, value51, value52 or
        // value53. With changeType true 60 of the 66 declared fields are copied; with false only
        // 30 are, because each guarded block holds 5 fields and there are 6 such blocks.
        if (src == null || quoteSnapshot == null) {
            return false;
        } else {
            src.value54 = quoteSnapshot.value54;
            src.value55 = quoteSnapshot.value55;
            src.value56 = quoteSnapshot.value56;
            src.value57 = quoteSnapshot.value57;
            src.value58 = quoteSnapshot.value58;
            // When changeType is false, the destination keeps its earlier values for this block
            // and the other guarded blocks.
            if (changeType) {
                src.value59 = quoteSnapshot.value59;
                src.value60 = quoteSnapshot.value60;
                src.value61 = quoteSnapshot.value61;
                src.value62 = quoteSnapshot.value62;
                src.value63 = quoteSnapshot.value63;
            }
            src.value64 = quoteSnapshot.value64;
            src.value65 = quoteSnapshot.value65;
            src.value66 = quoteSnapshot.value66;
            src.value01 = quoteSnapshot.value01;
            src.value02 = quoteSnapshot.value02;
            if (changeType) {
                src.value03 = quoteSnapshot.value03;
                src.value04 = quoteSnapshot.value04;
                src.value05 = quoteSnapshot.value05;
                src.value06 = quoteSnapshot.value06;
                src.value07 = quoteSnapshot.value07;
            }
            src.value08 = quoteSnapshot.value08;
            src.value09 = quoteSnapshot.value09;
            src.value10 = quoteSnapshot.value10;
            src.value11 = quoteSnapshot.value11;
            src.value12 = quoteSnapshot.value12;
            if (changeType) {
                src.value13 = quoteSnapshot.value13;
                src.value14 = quoteSnapshot.value14;
                src.value15 = quoteSnapshot.value15;
                src.value16 = quoteSnapshot.value16;
                src.value17 = quoteSnapshot.value17;
            }
            src.value18 = quoteSnapshot.value18;
            src.value19 = quoteSnapshot.value19;
            src.value20 = quoteSnapshot.value20;
            src.value21 = quoteSnapshot.value21;
            src.value22 = quoteSnapshot.value22;
            if (changeType) {
                src.value23 = quoteSnapshot.value23;
                src.value24 = quoteSnapshot.value24;
                src.value25 = quoteSnapshot.value25;
                src.value26 = quoteSnapshot.value26;
                // value28 belongs to this float block even though it is declared after value26.
                src.value28 = quoteSnapshot.value28;
            }
            // value27, value29 and value30 are skipped; copying resumes at value31.
            src.value31 = quoteSnapshot.value31;
            src.value32 = quoteSnapshot.value32;
            src.value33 = quoteSnapshot.value33;
            src.value34 = quoteSnapshot.value34;
            src.value35 = quoteSnapshot.value35;
            if (changeType) {
                src.value36 = quoteSnapshot.value36;
                src.value37 = quoteSnapshot.value37;
                src.value38 = quoteSnapshot.value38;
                src.value39 = quoteSnapshot.value39;
                src.value40 = quoteSnapshot.value40;
            }
            src.value41 = quoteSnapshot.value41;
            src.value42 = quoteSnapshot.value42;
            src.value43 = quoteSnapshot.value43;
            src.value44 = quoteSnapshot.value44;
            src.value45 = quoteSnapshot.value45;
            if (changeType) {
                src.value46 = quoteSnapshot.value46;
                src.value47 = quoteSnapshot.value47;
                src.value48 = quoteSnapshot.value48;
                src.value49 = quoteSnapshot.value49;
                src.value50 = quoteSnapshot.value50;
            }
            // value51 to value53 are never copied in either mode.
            return true;
        }
    }
}
