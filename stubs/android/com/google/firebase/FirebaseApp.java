/*
 * Stand-in for Firebase's FirebaseApp. Firebase needs Google Play services and Google's servers,
 * which these machines lack; this keeps just the application context for FirebaseMessaging.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static List<FirebaseApp> getApps(Context context) {
        return defaultApp == null ? Collections.emptyList() : Collections.singletonList(defaultApp);
    }

    /** Makes the app of this context the default one. */
    public static FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
