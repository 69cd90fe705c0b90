/*
 * Reads tolerate loose types: a value stored as text reads as a number or boolean by parsing its
 * text, and any value reads as a string through toString. Null writes of numbers and booleans
 * remove the key, and nested records are Bundles put under the key, lists being ArrayLists of
 * Bundles.
 */
package com.zenrirex.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ValueAccessor over a Bundle; numbers stored as text read back as numbers.
 */
public class BundleAccessor extends ValueAccessor {

    private final Bundle bundle;

    public BundleAccessor(Bundle bundle) {
        this.bundle = bundle;
    }

    private Number number(String key) {
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        // Text that is not a number, such as "abc", throws NumberFormatException here.
        return value == null ? null : Double.valueOf(value.toString());
    }

    @Override
    public String getString(String key) {
        Object value = bundle.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public Integer getInteger(String key) {
        Number value = number(key);
        // Truncates: a stored 2.9 or "2.9" reads as 2.
        return value == null ? null : value.intValue();
    }

    @Override
    public Boolean getBoolean(String key) {
        Object value = bundle.get(key);
        // Only "true" in any case reads true; "1" or "yes" read false.
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    @Override
    public Double getDouble(String key) {
        Number value = number(key);
        return value == null ? null : value.doubleValue();
    }

    @Override
    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    @Override
    public void putInteger(String key, Integer value) {
        // A null value removes the key, so the Bundle keeps no entry and a later read gives null.
        if (value == null) {
            bundle.remove(key);
        }
        else {
            bundle.putInt(key, value);
        }
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            bundle.remove(key);
        }
        else {
            bundle.putBoolean(key, value);
        }
    }

    @Override
    public void putDouble(String key, Double value) {
        if (value == null) {
            bundle.remove(key);
        }
        else {
            bundle.putDouble(key, value);
        }
    }

    @Override
    public ValueAccessor getChild(String key) {
        Bundle child = bundle.getBundle(key);
        return child == null ? null : new BundleAccessor(child);
    }

    @Override
    public List<ValueAccessor> getChildren(String key) {
        ArrayList<Bundle> list = bundle.getParcelableArrayList(key);
        if (list == null) {
            return null;
        }
        List<ValueAccessor> children = new ArrayList<>();
        for (Bundle child : list) {
            children.add(new BundleAccessor(child));
        }
        return children;
    }

    @Override
    public ValueAccessor putChild(String key) {
        // The child is put into the parent before anything is written to it; DataModel.write then
        // fills it through the returned accessor.
        Bundle child = new Bundle();
        bundle.putBundle(key, child);
        return new BundleAccessor(child);
    }
}
