// Stand-in for FirebaseDatabase (firebase-database is not served by the registries here); the app
// only switches on its offline persistence.
package com.google.firebase.database;

/**
 * Keeps the persistence flag; unlike the real one it may be set again, as each new Application in
 * the same process does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }
}
