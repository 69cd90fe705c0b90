package com.zenrirex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenrirex.location.Location2;

/**
 * The saved locations: places, one of which is the selected (current) place, and the device's
 * own position (isCurrentLocation), kept in one row.
 */
public class LocationStore {

    private final DatabaseTable table;
    private Context context;
    private boolean deviceLocation;

    public LocationStore(String tableName) {
        this.table = new DatabaseTable(tableName);
    }

    /**
     * Reads through context from now on; with deviceLocation the device's position, once one is
     * saved, is the current location instead of the selected place.
     */
    public void setSource(Context context, boolean deviceLocation) {
        // The application context is kept, so the store never holds on to a screen.
        this.context = context.getApplicationContext();
        this.deviceLocation = deviceLocation;
    }

    /**
     * Saves a place as the selected place, or the device's position over the one before. A place
     * without a guid takes the guid of the same place (name and coordinates) saved before, else a
     * new one, which is set on the location.
     */
    public void save(Context context, Location2 location) {
        if (this.context == null) {
            // A save before setSource also sets the context for later reads, with deviceLocation
            // left false.
            this.context = context.getApplicationContext();
        }
        // A null isCurrentLocation counts as a place.
        boolean device = Boolean.TRUE.equals(location.isCurrentLocation);
        SQLiteDatabase db = table.getDatabase(context);
        String tableName = table.getTableName();
        if (location.guid == null) {
            Location2 existing = device
                    ? findDevice(context)
                    : table.findFirstWhere(Location2.class, context,
                            "isCurrentLocation IS NOT 1 AND name IS ? AND latitude = ? AND longitude = ?",
                            location.name, String.valueOf(location.latitude), String.valueOf(location.longitude));
            // The guid is set before the values are written below, so the row carries it. A new
            // guid is the highest plus one, e.g. 1, 2, 5 gives 6; an empty table gives 1.
            location.guid = existing != null ? existing.guid
                    : (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(guid), 0) + 1 FROM " + tableName, null);
        }
        ContentValues values = new ContentValues();
        location.write(new ContentValuesWrapper(values, context));
        db.beginTransaction();
        try {
            if (!device) {
                // Every row, the device row included, is unselected first, so exactly one place
                // stays selected. Saving the device position leaves the selection alone.
                ContentValues unselect = new ContentValues();
                unselect.put("selected", 0);
                db.update(tableName, unselect, null, null);
                values.put("selected", 1);
            }
            String[] guid = {location.guid.toString()};
            // Updates the row with this guid, or inserts one when none exists.
            if (db.update(tableName, values, "guid = ?", guid) == 0) {
                db.insertOrThrow(tableName, null, values);
            }
            // The unselect and the save commit together or not at all.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The device's position when it is the source and known, else the selected place; null when
     * neither is saved or nothing set the context yet.
     */
    public Location2 getCurrentLocation() {
        if (context == null) {
            return null;
        }
        // The device row wins only when it is the source and one has been saved.
        Location2 location = deviceLocation ? findDevice(context) : null;
        return location != null ? location : table.findFirst(Location2.class, context, "selected", "1");
    }

    private Location2 findDevice(Context context) {
        return table.findFirst(Location2.class, context, "isCurrentLocation", "1");
    }
}
