package com.android.volley;

/**
 * A RequestQueue whose network queue is an EmulationPriorityBlockingQueue, which delays or fails
 * requests when EMULATE_ENABLE is set. Requests skip the cache and are put straight on that queue,
 * which posts emulated errors through this queue's delivery.
 */
public class EmulationRequestQueue extends RequestQueue {

    private final EmulationPriorityBlockingQueue _networkQueue = new EmulationPriorityBlockingQueue();
    private final NetworkDispatcher[] _dispatchers;
    private final Network _network;

    public EmulationRequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, 0);
        _network = network;
        _dispatchers = new NetworkDispatcher[threadPoolSize];
        _networkQueue.setDelivery(getResponseDelivery());
    }

    @Override
    public void start() {
        stop();
        for (int i = 0; i < _dispatchers.length; i++) {
            _dispatchers[i] = new NetworkDispatcher(_networkQueue, _network, getCache(), getResponseDelivery());
            _dispatchers[i].start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        for (NetworkDispatcher dispatcher : _dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    @Override
    <T> void beginRequest(Request<T> request) {
        _networkQueue.put(request);
    }
}
