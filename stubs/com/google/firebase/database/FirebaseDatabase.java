/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (the Firebase SDK is not served
 * here): keeps only the persistence setting.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private boolean persistenceEnabled = false;

    /**
     * Only stores the flag; Firebase also throws once the database is already in use.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }
}
