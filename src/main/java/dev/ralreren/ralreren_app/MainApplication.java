/*
 * The app's Application: registers ActivityCreatedCallback so every activity gets its
 * LifecycleReporter.
 */
package dev.ralreren.ralreren_app;

import android.app.Application;

import unnamed.ActivityCreatedCallback;

public final class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityCreatedCallback());
    }
}
