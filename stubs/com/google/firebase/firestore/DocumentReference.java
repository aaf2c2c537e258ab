// Stand-in for Firestore's DocumentReference (firebase-firestore is not served by the registries
// here): one document of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One document, stored as Gson serializes the object (plain fields, nulls left out). Writes take
 * effect at once; the returned tasks are complete and call their listeners on the main looper.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> set(Object data) {
        db.write(collection, id, FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject());
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge(): writes only the fields the object has and keeps the others. */
    public Task<Void> set(Object data, SetOptions options) {
        // The options are ignored, so every call merges all fields, unlike Firestore, where
        // mergeFields merges only the named ones.
        return writeFields(FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject(), false);
    }

    /** Fails with a FirebaseFirestoreException when the document is missing. */
    public Task<Void> update(String field, Object value) {
        JsonObject fields = new JsonObject();
        // A dotted name is one top-level key here; Firestore reads it as a path into nested maps.
        fields.add(field, FirebaseFirestore.GSON.toJsonTree(value));
        return writeFields(fields, true);
    }

    /** Succeeds whether or not the document exists. */
    public Task<Void> delete() {
        db.write(collection, id, null);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Sends the document now and after every write that changes it, on the main looper, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(this::snapshot, listener);
    }

    private Task<Void> writeFields(JsonObject fields, boolean mustExist) {
        synchronized (db) {
            JsonObject old = db.documents(collection).get(id);
            if (old == null && mustExist) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            JsonObject doc = old == null ? new JsonObject() : old.deepCopy();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                doc.add(field.getKey(), field.getValue());
            }
            db.write(collection, id, doc);
        }
        return Tasks.forResult(null);
    }

    private DocumentSnapshot snapshot() {
        synchronized (db) {
            return new DocumentSnapshot(id, db.documents(collection).get(id));
        }
    }
}
