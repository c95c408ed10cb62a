/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the value at a path
 * or a query's result. Numbers are Long or Double, objects are maps; getValue(Class) maps the
 * value onto a bean with Jackson.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        try {
            return value == null ? null : FirebaseDatabase.MAPPER.convertValue(value, valueType);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Can't convert " + key + " to " + valueType.getName(), e);
        }
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String name = path;
        for (String segment : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            name = segment;
        }
        return new DataSnapshot(name, node);
    }

    public long getChildrenCount() {
        // A JSON array has no children here, while Firebase keeps an array's items as children
        // keyed 0, 1 and on.
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * In key order, or in the query's order for a query's result.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
