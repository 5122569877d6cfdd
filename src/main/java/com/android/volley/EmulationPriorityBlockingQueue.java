/*
 * Holds Volley requests in a priority queue that, while the static EMULATE_ENABLE switch is on,
 * can delay each put by EMULATE_DELAY milliseconds or randomly fail the request instead of
 * queueing it. Delayed work runs on a shared Handler, and failures go to the ResponseDelivery set
 * through setDelivery, which must be set before an emulated error fires.
 */
package com.android.volley;

import android.os.Handler;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.VolleyConnectionError;

import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;

public class EmulationPriorityBlockingQueue extends PriorityBlockingQueue<Request<?>>
{
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class, so delayed
	 * puts and errors run on that thread.
	 */
	private static final Handler 	sHandler = new Handler();
	public static boolean			EMULATE_ENABLE = false;
	public static int				EMULATE_DELAY = 1000;
	public static float 			ERROR_EMU_RATE = 0.7f; // Set to exceed one to trigger error
	private ResponseDelivery		_delivery;
	
	@Override
	public void put(final Request request)
	{
		if (EMULATE_ENABLE)
		{
			if (shouldEmulateError(request))
			{
				request.addMarker("emulated-error (+" + EMULATE_DELAY + "ms)");
				sHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The failed request never enters the queue, so only the delivery hears
						// about it.
						_delivery.postError(request, new VolleyConnectionError(createCustomError("Emulated random error, error rate=" + (ERROR_EMU_RATE * 100) + "%, sleep=" + EMULATE_DELAY + "ms")));
					}
				}, EMULATE_DELAY);
			}
			else if (EMULATE_DELAY > 0)
			{
				request.addMarker("emulated-delay (+" + EMULATE_DELAY + "ms)");
				sHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The qualified super call skips this override, so the request is queued
						// once, without a second delay.
						EmulationPriorityBlockingQueue.super.put(request);
					}
				}, EMULATE_DELAY);
			}
			else
			{
				super.put(request);
			}
		}
		else
		{
			super.put(request);
		}
	}
	
	private ConnectionError createCustomError(String message)
	{
		return new ConnectionError(ConnectionError.ConnectionErrorType.UnknownError, message, 99999);
	}
	
	private boolean shouldEmulateError(Request request)
	{
		// nextFloat() is in [0,1). With a rate of 0.7 the threshold is 0.3, so about 70% of
		// requests fail; any rate above 1 gives a negative threshold, so every request fails.
		return new Random().nextFloat() > (1.0f - ERROR_EMU_RATE);
	}
	
	public ResponseDelivery getDelivery()
	{
		return _delivery;
	}
	
	public void setDelivery(ResponseDelivery delivery)
	{
		this._delivery = delivery;
	}
}
