package com.zenrirex.siddurlib.db;

/**
 * The registry of the siddur library's tables; SiddurDatabase creates them.
 */
public enum Tables {
	rb_location;

	public String getTableName() {
		// The constant's name is the SQL table name, so renaming it renames the table.
		return name();
	}
}
