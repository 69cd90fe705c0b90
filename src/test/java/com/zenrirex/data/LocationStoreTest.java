/*
 * Checks that LocationStore saves Location2 rows to the rb_location table, and that a store
 * reading the table reports Shul with guid 1 as current even after another place is saved. A
 * second place is found by its GUID through DatabaseTable. A separate test checks that fromJson
 * reads a place search entry.
 */
package com.zenrirex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.db.Tables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills the fields that save writes, with a fixed zone, candle offset and locked flag so
     * reading back can check each.
     */
    private static Location2 place(String name, double lat, double lng) {
        Location2 location = new Location2();
        location.name = name;
        location.latitude = lat;
        location.longitude = lng;
        location.timeZoneId = "America/New_York";
        location.candleOffset = 18;
        location.locked = false;
        return location;
    }

    @Test
    public void savedLocationIsCurrentAndFoundByGuid() {
        String table = Tables.rb_location.getTableName();
        // The first place is saved by a separate store instance, so the second store works over
        // rows it did not write itself.
        new LocationStore(table).save(context, place("Shul", 40.7, -74.0));
        LocationStore store = new LocationStore(table);
        Location2 other = place("Other", 41.0, -73.0);
        store.save(context, other);
        // The same place saved again (as the app does at each start) keeps its row.
        store.save(context, place("Shul", 40.7, -74.0));

        Location2 current = store.getCurrentLocation();
        assertEquals("Shul", current.name);
        assertEquals(40.7, current.latitude, 0);
        assertEquals("America/New_York", current.timeZoneId);
        assertEquals(Integer.valueOf(18), current.candleOffset);
        assertEquals(Boolean.FALSE, current.locked);
        // Guid 1 shows the resaved Shul kept its first row instead of taking a third.
        assertEquals(Integer.valueOf(1), current.guid);

        // save fills in other.guid, which the lookup uses as the GUID value.
        Location2 found = new DatabaseTable(table).findFirst(Location2.class, context, "GUID", other.guid.toString());
        assertEquals("Other", found.name);
        assertEquals(Integer.valueOf(2), found.guid);
    }

    @Test
    public void readsPlaceSearchEntry() throws Exception {
        Location2 location = new Location2();
        // lat and lng come as strings and srtm3 as a number; the test expects srtm3 to become
        // elevation 15.0, geonameId to become the locationCode string, and countryCode IL to set
        // inIsrael.
        location.fromJson(new JSONObject("{\"geonameId\": 293397, \"countryCode\": \"IL\", \"lat\": \"32.08088\","
                + " \"lng\": \"34.78057\", \"srtm3\": 15, \"timezone\": {\"timeZoneId\": \"Asia/Jerusalem\"}}"));
        assertEquals("293397", location.locationCode);
        assertEquals(32.08088, location.latitude, 0);
        assertEquals(34.78057, location.longitude, 0);
        assertEquals(15.0, location.elevation, 0);
        assertEquals("Asia/Jerusalem", location.timeZoneId);
        assertTrue(location.inIsrael);
    }
}
