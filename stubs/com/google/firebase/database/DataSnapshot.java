// Stand-in for the Firebase Realtime Database SDK, which is not served here: one node of the
// JSON database. Children come in the database's key order (integer keys first, numerically,
// then the other keys in string order; array elements by index). getValue maps a JSON object
// onto a class through its no-arg constructor and public set<Key> setters or public fields.
package com.google.firebase.database;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            keys.sort(DataSnapshot::compareKeys);
            for (String key : keys) {
                children.add(new DataSnapshot(object.opt(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.add(new DataSnapshot(array.opt(i)));
                }
            }
        }
        return children;
    }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        return valueType.cast(convert(value, valueType));
    }

    private static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object convert(Object v, Class<?> type) {
        if ((type == int.class || type == Integer.class) && v instanceof Number) {
            return ((Number) v).intValue();
        }
        if ((type == long.class || type == Long.class) && v instanceof Number) {
            return ((Number) v).longValue();
        }
        if ((type == double.class || type == Double.class) && v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (type == boolean.class && v instanceof Boolean) {
            return v;
        }
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof JSONObject) {
            return toBean((JSONObject) v, type);
        }
        // Here a value that cannot be converted gives an IllegalArgumentException, whereas
        // Firebase throws a DatabaseException.
        throw new IllegalArgumentException(
                "Cannot convert " + v.getClass().getName() + " to " + type.getName());
    }

    private static Object toBean(JSONObject object, Class<?> type) {
        try {
            Object bean = type.getConstructor().newInstance();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = object.opt(key);
                if (v == JSONObject.NULL || key.isEmpty()) {
                    continue;
                }
                // Keys are matched only to set<Key> setters and same-named public fields, and
                // annotations such as @PropertyName are ignored here, unlike Firebase.
                String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
                        setter = m;
                        break;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, convert(v, setter.getParameterTypes()[0]));
                    continue;
                }
                Field field;
                try {
                    field = type.getField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.set(bean, convert(v, field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map a value onto " + type.getName(), e);
        }
    }
}
