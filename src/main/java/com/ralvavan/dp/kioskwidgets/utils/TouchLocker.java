/*
 * Counts touch locks across the process and mirrors that count onto the resumed activity's window
 * as FLAG_NOT_TOUCHABLE. A lazily created singleton registers itself for activity lifecycle
 * callbacks. It tracks the resumed activity and clears the flag when that activity pauses, so
 * locks still held when the next activity resumes apply to it. Each lock needs a matching unlock.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvavan.storekit.StoreKitApplication;

/**
 * Blocks touches on the shown activity while at least one lock is held.
 */
public class TouchLocker implements Application.ActivityLifecycleCallbacks {

    private static TouchLocker _instance;

    private Activity _activity;
    private int _locks;

    public static synchronized TouchLocker getInstance() {
        if (_instance == null) {
            _instance = new TouchLocker();
            // With no application instance, no callbacks are registered, so no activity is tracked
            // and lock only changes the count.
            if (StoreKitApplication.getInstance() != null) {
                StoreKitApplication.getInstance().registerActivityLifecycleCallbacks(_instance);
            }
        }
        return _instance;
    }

    public synchronized void lock() {
        _locks++;
        apply();
    }

    public synchronized void unlock() {
        // The count never drops below zero, so an unmatched unlock cannot cancel a later lock.
        if (_locks > 0) {
            _locks--;
        }
        apply();
    }

    private void apply() {
        // With no resumed activity the count is only stored, and onActivityResumed applies it
        // later.
        if (_activity != null) {
            if (_locks > 0) {
                _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        _activity = activity;
        apply();
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (_activity == activity) {
            // The paused window is made touchable again; apply adds the flag back on resume if
            // locks remain.
            _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            _activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
