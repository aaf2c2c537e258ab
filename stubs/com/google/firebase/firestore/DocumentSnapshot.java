// Stand-in for Firestore's DocumentSnapshot (firebase-firestore is not served by the registries
// here): a document of the in-memory FirebaseFirestore as read at one moment.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * A document's id and its data at the time of the read (null data when it does not exist).
 */
public class DocumentSnapshot {
    private final String id;
    final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** The data as an object of the given class, filled by field name; null when missing. */
    public <T> T toObject(Class<T> valueType) {
        // Gson fills fields directly, ignoring setters and @PropertyName, which Firestore uses.
        return data == null ? null : FirebaseFirestore.GSON.fromJson(data, valueType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && id.equals(((DocumentSnapshot) o).id)
                && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, data);
    }
}
