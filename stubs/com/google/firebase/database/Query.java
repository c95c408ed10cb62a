/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the query rules of
 * the real client for what the app calls. Children are ordered by key, or by a child's value
 * (missing first, then false, true, numbers, strings, objects; ties by key); startAt and equalTo
 * filter on that order; the limits take the first or last children that remain. Listeners are
 * answered on the main thread after the call returns; a value listener removed before then hears
 * nothing.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private String orderByChild;
    /**
     * The bounds on the order's values; null where the query sets none.
     */
    private Object startAt;
    private Object endAt;
    private int limitToFirst;
    private int limitToLast;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.startAt = startAt;
        query.endAt = endAt;
        query.limitToFirst = limitToFirst;
        query.limitToLast = limitToLast;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderByChild = child;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.startAt = value;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.startAt = value;
        query.endAt = value;
        return query;
    }

    /**
     * A limit of zero or less means no limit here, while the real client throws
     * IllegalArgumentException.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitToFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        answer(listener, false);
    }

    /**
     * The data never changes here, so the listener hears the current value once.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listening.add(listener);
        answer(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listening.remove(listener);
    }

    private void answer(final ValueEventListener listener, final boolean removable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An offline client has nothing to answer with.
                if (database.connect() && (!removable || database.listening.contains(listener))) {
                    // At the root this gives an empty key, while the real client gives null.
                    String key = path.substring(path.lastIndexOf('/') + 1);
                    listener.onDataChange(new DataSnapshot(key, select(database.read(path))));
                }
            }
        });
    }

    private Object select(Object node) {
        boolean filtered = orderByChild != null || startAt != null || endAt != null || limitToFirst > 0 || limitToLast > 0;
        if (!(node instanceof Map) || !filtered) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            Object value = orderValue(child);
            if ((startAt == null || compare(value, startAt) >= 0) && (endAt == null || compare(value, endAt) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int order = Query.compare(orderValue(a), orderValue(b));
                return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limitToFirst > 0 && children.size() > limitToFirst) {
            children = children.subList(0, limitToFirst);
        }
        // Both limits apply here, first then last, while the real client throws when a second
        // limit is set.
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderByChild == null) {
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderByChild) : null;
    }

    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
