/*
 * Checks how ContentValuesWrapper reads booleans stored as text and writes nulls, where a null
 * under _id removes the key but other nulls are stored.
 */
package com.zenrirex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentValuesWrapperTest {

    private final ContentValues values = new ContentValues();
    private final ContentValuesWrapper wrapper = new ContentValuesWrapper(values, RuntimeEnvironment.getApplication());

    @Test
    public void readsBooleansStoredAsStrings() {
        // "true", "1" and uppercase "Y" read as true; lowercase "y" and "0" read as false; an
        // absent key gives null, not false.
        values.put("t", "true");
        values.put("one", "1");
        values.put("y", "Y");
        values.put("lower", "y");
        values.put("zero", "0");
        assertTrue(wrapper.getBoolean("t"));
        assertTrue(wrapper.getBoolean("one"));
        assertTrue(wrapper.getBoolean("y"));
        assertFalse(wrapper.getBoolean("lower"));
        assertFalse(wrapper.getBoolean("zero"));
        assertNull(wrapper.getBoolean("absent"));

        wrapper.putBoolean("b", true);
        // Booleans are written as the integer 1, which reads back as true.
        assertEquals(Integer.valueOf(1), values.getAsInteger("b"));
        assertTrue(wrapper.getBoolean("b"));
    }

    @Test
    public void nullIdIsLeftOutWhileOtherNullsAreWritten() {
        wrapper.putInteger("_id", 5);
        wrapper.putString("name", "x");
        // A null _id removes the key written before it, while null name and d are stored as keys
        // with null values.
        wrapper.putInteger("_id", null);
        wrapper.putString("name", null);
        wrapper.putDouble("d", null);
        assertFalse(values.containsKey("_id"));
        assertTrue(values.containsKey("name"));
        assertNull(wrapper.getString("name"));
        assertTrue(values.containsKey("d"));

        // The removal also holds when _id was first written as a string.
        wrapper.putString("_id", "9");
        wrapper.putString("_id", null);
        assertFalse(values.containsKey("_id"));
    }
}
