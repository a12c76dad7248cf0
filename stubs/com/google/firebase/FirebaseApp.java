/*
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK is not served here). No app is
 * initialised, since the project ships no Firebase configuration, so getApps is empty.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<FirebaseApp>();

    public static List<FirebaseApp> getApps(Context context) {
        return new ArrayList<FirebaseApp>(apps);
    }
}
