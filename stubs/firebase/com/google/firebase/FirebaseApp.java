/*
 * Stand-in for Firebase's FirebaseApp, which no registry here serves. It is not Google's code:
 * it holds the application context of this app process.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts the default app for this process; each application start gets fresh state.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp was not called");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
