package com.zaltaro.exitads.util;

/**
 * The table that names files and keys. Each entry is a token made from its own index, so a
 * decoded name is a stable, file-safe join of tokens.
 */
public class StringTable {

	public static final String[] CHAR_TABLE = new String[64];

	static {
		initTable();
	}

	public static void initTable() {
		for (int i = 0; i < CHAR_TABLE.length; i++) {
			// Entry i is "c" followed by i. For example, decode(1, 23) gives "c1c23".
			CHAR_TABLE[i] = "c" + i;
		}
	}

	public static String decode(int... indexes) {
		StringBuilder sb = new StringBuilder();
		for (int i : indexes) {
			// An index outside 0 to 63 throws ArrayIndexOutOfBoundsException.
			sb.append(CHAR_TABLE[i]);
		}
		return sb.toString();
	}
}
