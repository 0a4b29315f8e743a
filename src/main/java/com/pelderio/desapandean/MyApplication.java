/*
 * Application subclass that initializes the default FirebaseApp in onCreate, before any activity
 * of the process is created.
 */
package com.pelderio.desapandean;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Inisialisasi Firebase
        FirebaseApp.initializeApp(this);

    }
}
