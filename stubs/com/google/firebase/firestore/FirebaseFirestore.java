// Stand-in for Firestore (firebase-firestore is not served by the registries here): a small
// working in-memory database with the members the app calls.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Holds the documents (Gson JSON trees by collection and id) and the snapshot listeners of the
 * running Application. Data access is synchronized on the instance; events go to the main looper.
 */
public class FirebaseFirestore {
    static final Gson GSON = new Gson();
    private static FirebaseFirestore instance;
    private static Application instanceApp;

    private final Map<String, TreeMap<String, JsonObject>> collections = new HashMap<>();
    private final List<Runnable> watches = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A new Application (as in every Robolectric test) gets a new, empty database. */
    public static synchronized FirebaseFirestore getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || app != instanceApp) {
            instance = new FirebaseFirestore();
            instanceApp = app;
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized TreeMap<String, JsonObject> documents(String collection) {
        return collections.computeIfAbsent(collection, name -> new TreeMap<>());
    }

    /**
     * Stores a document (null removes it) and notifies each listener whose result changed. Stored
     * trees are never changed in place, so snapshots share them.
     */
    synchronized void write(String collection, String id, JsonObject data) {
        if (data == null) {
            documents(collection).remove(id);
        } else {
            documents(collection).put(id, data);
        }
        for (Runnable watch : watches) {
            watch.run();
        }
    }

    /**
     * Registers a listener on what reader returns: it gets the current result at once and then
     * each result that differs from the last one it got, until the registration is removed.
     */
    synchronized <T> ListenerRegistration listen(Supplier<T> reader, EventListener<T> listener) {
        Object[] last = {null};
        boolean[] removed = {false};
        Runnable refresh = () -> {
            T now = reader.get();
            if (!now.equals(last[0])) {
                last[0] = now;
                mainHandler.post(() -> {
                    if (!removed[0]) {
                        // The error argument is always null here; Firestore passes an exception,
                        // with a null value, when a listen fails.
                        listener.onEvent(now, null);
                    }
                });
            }
        };
        watches.add(refresh);
        refresh.run();
        return () -> {
            synchronized (this) {
                removed[0] = true;
                watches.remove(refresh);
            }
        };
    }
}
