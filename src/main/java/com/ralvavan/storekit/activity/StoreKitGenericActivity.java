/*
 * Gives each kiosk activity a network receiver. The receiver is created in onCreate through the
 * overridable createBroadcastReceiver, registered in onResume and unregistered in onPause, so it
 * acts only while the activity is resumed. The receiver's update calls onUpdate, which subclasses
 * override to reload their data.
 */
package com.ralvavan.storekit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

/**
 * Base of the kiosk's activities: shows the network snackbars while resumed.
 */
public abstract class StoreKitGenericActivity extends AppCompatActivity {

    protected SKNetworkBroadcastReceiver _broadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity; onResume and onPause rely on it being non-null.
        _broadcastReceiver = createBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _broadcastReceiver.register();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration made in each onResume.
        _broadcastReceiver.unregister();
        super.onPause();
    }

    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {

            @Override
            public View getContainer() {
                // The root of the content view, where the receiver shows its snackbars.
                return findViewById(android.R.id.content);
            }

            @Override
            public void onUpdate(Context context, @Nullable Intent intent) {
                StoreKitGenericActivity.this.onUpdate();
            }
        };
    }

    /**
     * Reloads the screen's data: after connectivity comes back, or on Retry after a failed request.
     */
    protected void onUpdate() {
    }
}
