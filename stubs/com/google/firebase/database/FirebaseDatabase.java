/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: a working
 * in-memory database read from a JSON file. The system property firebase.database.file names the
 * file (default stubs/sample-data.json); the file is read again when the setting names another.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    public static final String FILE_SETTING = "firebase.database.file";

    static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /**
     * Key order: keys that are 32-bit integers first, by value, then the others as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null || ib != null) {
                return ia != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    /**
     * The value listeners that are added and not removed.
     */
    final Set<ValueEventListener> listening = Collections.newSetFromMap(new IdentityHashMap<ValueEventListener, Boolean>());
    private String loadedFile;
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Reads the data file unless it is the one already read; false when it can't be read, as an
     * offline client can't reach its server. Sign-in asks this too.
     */
    public synchronized boolean connect() {
        String file = System.getProperty(FILE_SETTING, "stubs/sample-data.json");
        if (file.equals(loadedFile)) {
            return true;
        }
        try {
            root = sorted(MAPPER.readValue(new File(file), Object.class));
            loadedFile = file;
            return true;
        } catch (IOException e) {
            root = null;
            loadedFile = null;
            return false;
        }
    }

    /**
     * The node at a path, null when it is missing.
     */
    synchronized Object read(String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    private static Object sorted(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.put((String) entry.getKey(), sorted(entry.getValue()));
        }
        return children;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
