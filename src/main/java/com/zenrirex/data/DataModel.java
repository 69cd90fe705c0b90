/*
 * read walks the model's public instance fields, asks the accessor for a value of each field's
 * type under the field's name and sets it when one comes back; write walks the same fields and
 * puts each value. The JSON and Bundle entry points wrap their source in JsonHelper or
 * BundleAccessor and go through read or write, and the static factories first create a fresh
 * instance with the public no-argument constructor. Nested models and model arrays recurse through
 * readModel, so a whole tree is read in one call.
 */
package com.zenrirex.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data models: their public fields, each under its own name, are read from and
 * written to any ValueAccessor (JSON, Bundle, ContentValues and so a database row). Fields may be
 * strings, integers, doubles, booleans, nested models and, read only, arrays of models (the last
 * two only where the store nests). A value the store lacks leaves the field as it was.
 */
public abstract class DataModel {

    public void read(ValueAccessor values) {
        try {
            // getFields gives public fields including inherited ones, in no set order, so no field
            // may depend on another being read first.
            for (Field field : getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = field.getName();
                Class<?> type = field.getType();
                Object value;
                if (type == String.class) {
                    value = values.getString(key);
                }
                else if (type == Integer.class || type == int.class) {
                    value = values.getInteger(key);
                }
                else if (type == Double.class || type == double.class) {
                    value = values.getDouble(key);
                }
                else if (type == Boolean.class || type == boolean.class) {
                    value = values.getBoolean(key);
                }
                else if (DataModel.class.isAssignableFrom(type)) {
                    ValueAccessor child = values.getChild(key);
                    // A nested model is built new and replaces the field's object; it is not
                    // merged into the one already there.
                    value = child == null ? null : readModel(type, child);
                }
                else if (type.isArray() && DataModel.class.isAssignableFrom(type.getComponentType())) {
                    List<ValueAccessor> children = values.getChildren(key);
                    value = null;
                    if (children != null) {
                        // For "gridItems": [{...}, {...}] this makes a GridItem[2], filling each
                        // slot from its own child.
                        value = Array.newInstance(type.getComponentType(), children.size());
                        for (int i = 0; i < children.size(); i++) {
                            Array.set(value, i, readModel(type.getComponentType(), children.get(i)));
                        }
                    }
                }
                else {
                    // Fields of any other type, such as long, float or List, are left untouched.
                    continue;
                }
                if (value != null) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(ValueAccessor values) {
        try {
            for (Field field : getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = field.getName();
                Class<?> type = field.getType();
                // Primitive fields come back boxed here, so they pass straight to the boxed puts;
                // a null nested model puts no child.
                Object value = field.get(this);
                if (type == String.class) {
                    values.putString(key, (String) value);
                }
                else if (type == Integer.class || type == int.class) {
                    values.putInteger(key, (Integer) value);
                }
                else if (type == Double.class || type == double.class) {
                    values.putDouble(key, (Double) value);
                }
                else if (type == Boolean.class || type == boolean.class) {
                    values.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof DataModel) {
                    ((DataModel) value).write(values.putChild(key));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads into this instance, so fields the JSON lacks keep their current values.
     */
    public void fromJson(JSONObject json) {
        read(new JsonHelper(json));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        write(new BundleAccessor(bundle));
        return bundle;
    }

    public static <T extends DataModel> T fromJson(Class<T> type, JSONObject json) {
        T model = newModel(type);
        model.fromJson(json);
        return model;
    }

    public static <T extends DataModel> T fromBundle(Class<T> type, Bundle bundle) {
        return readModel(type, new BundleAccessor(bundle));
    }

    /**
     * The models of a JSON array of objects; anything else gives an empty list.
     */
    public static <T extends DataModel> List<T> parseList(Class<T> type, Object data) {
        List<T> list = new ArrayList<>();
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                // One model per index, in array order.
                list.add(fromJson(type, array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Package-visible so DatabaseTable can read rows through ContentValuesWrapper; type must be a
     * DataModel subclass or the cast throws ClassCastException.
     */
    static <T> T readModel(Class<T> type, ValueAccessor values) {
        T model = newModel(type);
        ((DataModel) model).read(values);
        return model;
    }

    private static <T> T newModel(Class<T> type) {
        try {
            // Needs a public no-argument constructor; a non-static inner class has none and fails
            // here.
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
