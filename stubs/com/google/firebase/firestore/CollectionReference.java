// Stand-in for Firestore's CollectionReference (firebase-firestore is not served by the
// registries here): a collection of the in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import java.security.SecureRandom;

/**
 * A collection, queried as a whole, and the way to its documents.
 */
public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String name) {
        super(db, name);
    }

    /** A new document with an id of 20 random letters and digits. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }
}
