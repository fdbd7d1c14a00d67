/*
 * Identifies a table cell by row and column so it can serve as a map key. equals matches two
 * objects only if they are of exactly the same class and have equal row and column, and hashCode
 * mixes both values with the factor 31.
 */
package com.fennoto.common.common.component;

/** 用于表示单元格的位置 */
public final class CellPosition {

    /** 单元格的行号 */
    int row;

    /** 单元格的列号 */
    private int column;

    public CellPosition() {}

    /**
     * @param row 行号
     * @param column 列号
     */
    public CellPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public final  boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            CellPosition p = (CellPosition) obj;
            if (column != p.column) {
                return false;
            } else if (row != p.row) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final  int hashCode() {
        // For row 2 and column 3 the hash is 31 * (31 * 1 + 3) + 2 = 1056, while row 3 and column
        // 2 give 1026, so swapped positions do not collide.
        final int prime = 31;
        int result = 1;
        result = prime * result + column;
        result = prime * result + row;
        return result;
    }

}
