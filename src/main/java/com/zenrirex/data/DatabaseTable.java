package com.zenrirex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrirex.siddurlib.db.SiddurDatabase;

/**
 * One table of the siddur database, read into DataModels: a row goes through ContentValues and
 * ContentValuesWrapper, so its columns fill the fields of the same name.
 */
public class DatabaseTable {

    private final String tableName;

    public DatabaseTable(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public SQLiteDatabase getDatabase(Context context) {
        return SiddurDatabase.get(context).getWritableDatabase();
    }

    /**
     * The first row whose column holds value, or null.
     */
    public <T extends DataModel> T findFirst(Class<T> type, Context context, String column, String value) {
        // column is joined into the SQL, so it must be a column name. value is bound, and in a
        // column with numeric affinity SQLite compares "1" as the number 1.
        return findFirstWhere(type, context, column + " = ?", value);
    }

    /**
     * The first row matching selection ("?" for each of args), or null.
     */
    public <T extends DataModel> T findFirstWhere(Class<T> type, Context context, String selection, String... args) {
        // The limit "1" fetches at most one row.
        Cursor cursor = getDatabase(context).query(tableName, null, selection, args, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Read by type: the text of a REAL column keeps only six significant digits.
            ContentValues values = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                    values.put(cursor.getColumnName(i), cursor.getDouble(i));
                }
                else {
                    // Integer columns arrive as text and NULL columns as null.
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            return DataModel.readModel(type, new ContentValuesWrapper(values, context));
        } finally {
            // The cursor is closed on every path, including the empty one.
            cursor.close();
        }
    }
}
