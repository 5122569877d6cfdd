/*
 * Turns system connectivity changes and request-error broadcasts into snackbars on a container
 * view that a subclass supplies, then calls onUpdate so the subclass can reload. register builds
 * the two receivers once and attaches them, and unregister detaches them and dismisses the
 * snackbars, so the two calls are meant to come in pairs. Each snackbar is created lazily by the
 * first event that finds a container, and later events reuse it.
 */
package com.ralvavan.storekit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.utils.Internet;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SKNetworkBroadcastReceiver {

	private Context _context;
	private BroadcastReceiver _connectivityBroadcast;
	private BroadcastReceiver _volleyErrorBroadcast;

	private Snackbar _snackBarNoConnectivity;
	private Snackbar _snackBarVolleyError;

	/**
	 * Constructor of SKNetworkBroadcastReceiver.
	 */
	public SKNetworkBroadcastReceiver(Context context) {
		// The receivers are held on the application context, so register and unregister go through
		// the same context whatever context was passed in.
		_context = context.getApplicationContext();
	}

	private void createReceivers() {
		if (_volleyErrorBroadcast == null) {
			_volleyErrorBroadcast = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					onVolleyError(context, intent);
				}
			};
		}

		if (_connectivityBroadcast == null) {
			// The flag is seeded with the state at creation time. The receivers are built only
			// once, so this state carries over between unregister and a later register.
			final AtomicBoolean wasConnected = new AtomicBoolean(Internet.checkInternetConnection(_context));
			_connectivityBroadcast = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					boolean isConnected = Internet.checkInternetConnection(context);
					// Only an online-to-online broadcast is ignored. For example, if the device
					// was online and is now offline, the subclass gets
					// onConnectivityChange(false). If it was offline and is now online, it gets
					// (true), which dismisses the snackbar and calls onUpdate.
					if (!isConnected || !wasConnected.get()) {
						onConnectivityChange(context, Internet.checkInternetConnection(context));
					}
					wasConnected.set(isConnected);
				}
			};
		}
	}

	/**
	 * Switches on network broadcast.
	 */
	public void register() {
		createReceivers();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		_context.registerReceiver(_connectivityBroadcast, intentFilter);
		LocalBroadcastManager.getInstance(_context).registerReceiver(_volleyErrorBroadcast,
				new IntentFilter(RequestManager.INTENT_NAME_ERROR));
	}

	/**
	 * Switches off network broadcast.
	 */
	public void unregister() {
		_context.unregisterReceiver(_connectivityBroadcast);
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(_volleyErrorBroadcast);
		dismissSnackBars();
	}

	/**
	 * Call to dismiss in one function snackbars.
	 */
	public void dismissSnackBars() {
		// The no-connectivity snackbar stays up while the device is still offline.
		if (_snackBarNoConnectivity != null && Internet.checkInternetConnection(_context)) {
			_snackBarNoConnectivity.dismiss();
		}
		if (_snackBarVolleyError != null) {
			_snackBarVolleyError.dismiss();
		}
	}

	public abstract View getContainer();

	public void onConnectivityChange(Context context, boolean isOnline) {
		// With no container, nothing is shown and onUpdate is not called.
		if (getContainer() != null) {
			if (_snackBarNoConnectivity == null) {
				_snackBarNoConnectivity = SKSnackbar.makeNoInternetSnackBar(getContainer(), null);
			}
			if (isOnline) {
				_snackBarNoConnectivity.dismiss();
				onUpdate(context, null);
			} else {
				showSnackbarOnce(_snackBarNoConnectivity);
			}
		}
	}

	public void onVolleyError(final Context context, final Intent intent) {
		if (getContainer() != null) {
			if (_snackBarVolleyError == null) {
				// The retry action captures the context and intent of the first error that builds
				// the snackbar. Later errors reuse that same snackbar and action.
				_snackBarVolleyError = SKSnackbar.makeTimeoutSnackBar(getContainer(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onUpdate(context, intent);
					}
				});
			}
			// Errors that arrive while offline are left to the no-connectivity snackbar.
			if (Internet.checkInternetConnection(context)) {
				showSnackbarOnce(_snackBarVolleyError);
			}
		}
	}

	protected void showSnackbarOnce(Snackbar snackbar) {
		// A snackbar that is already shown or queued is not queued a second time.
		if (!snackbar.isShownOrQueued()) {
			snackbar.show();
		}
	}

	/**
	 * This hook does nothing by default. It receives a null intent after reconnecting and the
	 * error intent when retry is tapped.
	 */
	public void onUpdate(Context context, @Nullable Intent intent) {
	}

}
