// Stand-in for Firestore's ListenerRegistration (firebase-firestore is not served by the
// registries here): what addSnapshotListener returns, to stop that listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener: no event reaches it afterwards, not even one already on its way. */
    void remove();
}
