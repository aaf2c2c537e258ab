// Stand-in for Firestore's FirebaseFirestoreException (firebase-firestore is not served by the
// registries here).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Takes only a message; the real class also requires an error Code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
