/*
 * Decodes a protocol table of column names and a flat, row-major cell list with Domain's
 * cursor-based readers, and hands rows out as Domain records.
 */
package com.fennoto.cis.trade.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A named table of the trade protocol, cells row by row:
 * str name | u16 columns | columns x str | u32 cells | cells x str (see Domain for str).
 */
public class Table {
	private String name;
	private int type;
	private final List<String> columns = new ArrayList<String>();
	private final List<String> cells = new ArrayList<String>();

	public Table() {
	}

	public final String getName() {
		return name;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getColumnCount() {
		return columns.size();
	}

	public final int getCellCount() {
		return cells.size();
	}

	/**
	 * Row i as a Domain named after the table, keys = column names.
	 */
	public final Domain getRow(int i) {
		Domain row = new Domain(name, String.valueOf(i));
		for (int c = 0; c < columns.size(); c++) {
			// Row-major index: with 3 columns, row 2 spans cells 6 to 8; cells past the end read
			// as null rather than throwing.
			int cell = i * columns.size() + c;
			row.put(columns.get(c), cell < cells.size() ? cells.get(cell) : null);
		}
		return row;
	}

	public final void clear() {
		name = null;
		columns.clear();
		cells.clear();
	}

	public final void parse(byte[] data) {
		// Clearing first lets one Table be reused; columns carry a 2-byte count but cells a 4-byte
		// one.
		clear();
		int[] pos = new int[1];
		name = Domain.readString(data, pos);
		int count = Domain.readInt(data, pos, 2);
		for (int i = 0; i < count; i++) {
			columns.add(Domain.readString(data, pos));
		}
		count = Domain.readInt(data, pos, 4);
		for (int i = 0; i < count; i++) {
			cells.add(Domain.readString(data, pos));
		}
	}

	@Override
	public String toString() {
		return name + columns + cells;
	}
}
