/*
 * Runs one search request three times under the static switches of EmulationPriorityBlockingQueue:
 * first off, then on with a rate that makes the request fail, then on with rate 0 so the request
 * is only held back. Each callback appends to _results and _errors together, so index n of both
 * lists is the n-th answer, and awaitAnswers blocks on that count. tearDown puts the switches
 * back.
 */
package com.android.volley;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request queue's network queue emulates failures and delays only when asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestEmulationTest {

    private final List<ConnectionError> _errors = new ArrayList<>();
    private final List<List<String>> _results = new ArrayList<>();

    @After
    public void tearDown() {
        // Static fields keep their values for later tests in the same JVM, so both are returned to
        // off and 0.7.
        EmulationPriorityBlockingQueue.EMULATE_ENABLE = false;
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 0.7f;
    }

    private void request() {
        SearchServiceInterface service = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
        service.retrieveSearchableFields(259, new Callback<List<String>>() {
            @Override
            public void callback(List<String> result, int flags, ConnectionError error) {
                _results.add(result);
                _errors.add(error);
            }
        });
    }

    private void awaitAnswers(final int count) {
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                // This is an equality check, so a call for count n waits until exactly n answers
                // have arrived.
                return _results.size() == count;
            }
        });
    }

    @Test
    public void emulationFailsOrDelaysRequestsOnlyWhenEnabled() throws Exception {
        Catalog.start();
        Context context = StoreKitApplication.getInstance();
        final List<Intent> broadcasts = new ArrayList<>();
        // Collects every intent sent on the error action of RequestManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(RequestManager.INTENT_NAME_ERROR));

        request();
        awaitAnswers(1);
        assertEquals(3, _results.get(0).size());

        EmulationPriorityBlockingQueue.EMULATE_ENABLE = true;
        // With emulation on, a rate of 2 makes the next request fail, as the asserts below expect.
        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 2f;
        request();
        // Advances the main looper clock by the emulated delay so that held-back work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EmulationPriorityBlockingQueue.EMULATE_DELAY));
        awaitAnswers(2);
        assertNull(_results.get(1));
        // The failure arrives as a null result with error code 99999, plus one error broadcast
        // that carries the error as an extra.
        assertEquals(99999, _errors.get(1).getCode());
        assertEquals(1, broadcasts.size());
        assertNotNull(broadcasts.get(0).getSerializableExtra(RequestManager.INTENT_VOLLEY_ERROR));

        EmulationPriorityBlockingQueue.ERROR_EMU_RATE = 0f;
        request();
        // Real time passes and the looper is drained, yet no third answer comes. With rate 0 the
        // request is only delayed, and its answer waits until the looper clock moves on by
        // EMULATE_DELAY.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, _results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EmulationPriorityBlockingQueue.EMULATE_DELAY));
        awaitAnswers(3);
        assertEquals(3, _results.get(2).size());
    }
}
