// Stand-in for Firestore's Query (firebase-firestore is not served by the registries here): runs
// over the in-memory documents of FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * An immutable query. Results are ordered by document id, or by the orderBy field and then id;
 * with orderBy, documents lacking the field are left out and startAt/endAt are inclusive bounds.
 */
public class Query {
    final FirebaseFirestore db;
    final String collection;
    private final List<Predicate<JsonObject>> filters;
    private final String orderField;
    private final String start;
    private final String end;

    Query(FirebaseFirestore db, String collection) {
        this(db, collection, new ArrayList<>(), null, null, null);
    }

    private Query(FirebaseFirestore db, String collection, List<Predicate<JsonObject>> filters,
                  String orderField, String start, String end) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
        this.orderField = orderField;
        this.start = start;
        this.end = end;
    }

    public Query whereEqualTo(String field, Object value) {
        JsonElement wanted = FirebaseFirestore.GSON.toJsonTree(value);
        return where(doc -> wanted.equals(doc.get(field)));
    }

    public Query whereArrayContains(String field, Object value) {
        JsonElement wanted = FirebaseFirestore.GSON.toJsonTree(value);
        return where(doc -> doc.get(field) instanceof JsonArray && ((JsonArray) doc.get(field)).contains(wanted));
    }

    public Query orderBy(String field) {
        // Replaces any earlier orderBy; Firestore instead adds a further ordering.
        return new Query(db, collection, filters, field, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, collection, filters, orderField, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, collection, filters, orderField, start, value);
    }

    public Task<QuerySnapshot> get() {
        // Already complete when returned; Firestore's get completes later.
        return Tasks.forResult(run());
    }

    /** Sends the result now and after every write that changes it, on the main looper, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this::run, listener);
    }

    private Query where(Predicate<JsonObject> filter) {
        List<Predicate<JsonObject>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(db, collection, all, orderField, start, end);
    }

    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, JsonObject> doc : db.documents(collection).entrySet()) {
                if (matches(doc.getValue())) {
                    result.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
                }
            }
        }
        if (orderField != null) {
            // A stable sort: equal values stay in id order.
            result.sort(Comparator.comparing(doc -> orderKey(doc.data)));
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(JsonObject doc) {
        for (Predicate<JsonObject> filter : filters) {
            if (!filter.test(doc)) {
                return false;
            }
        }
        if (orderField == null) {
            return true;
        }
        String key = orderKey(doc);
        return key != null && (start == null || key.compareTo(start) >= 0) && (end == null || key.compareTo(end) <= 0);
    }

    /** The orderBy field's value as a string; null when the document lacks it. */
    private String orderKey(JsonObject doc) {
        JsonElement value = doc.get(orderField);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
