// Stand-in for Firestore's QueryDocumentSnapshot (firebase-firestore is not served by the
// registries here).
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, JsonObject data) {
        super(id, data);
    }
}
