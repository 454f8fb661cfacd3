// Stand-in for the Firebase Realtime Database SDK, which is not served here: a path into the
// database. A single-value listener reads the whole database as one JSON document (shaped like
// a Realtime Database JSON export) from the URL in the system property "firebase.database.url",
// and is called once, on the main thread, with the node at this path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(segments.toArray(new String[0]));
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        final Object node;
        try {
            // The database is read and parsed on the calling thread before this returns; Firebase
            // returns at once and reads in the background.
            node = readNode();
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError(-1, "Cannot read the database: " + e);
            main.post(() -> listener.onCancelled(error));
            return;
        }
        final DataSnapshot snapshot = new DataSnapshot(node);
        main.post(() -> listener.onDataChange(snapshot));
    }

    private Object readNode() throws Exception {
        String url = System.getProperty("firebase.database.url");
        if (url == null) {
            throw new IllegalStateException("firebase.database.url is not set");
        }
        Object node;
        try (InputStream in = new URL(url).openStream()) {
            node = new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)).nextValue();
        }
        for (String segment : path) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(segment);
            } else if (node instanceof JSONArray) {
                try {
                    node = ((JSONArray) node).opt(Integer.parseInt(segment));
                } catch (NumberFormatException e) {
                    node = null;
                }
            } else {
                node = null;
            }
        }
        return node;
    }
}
