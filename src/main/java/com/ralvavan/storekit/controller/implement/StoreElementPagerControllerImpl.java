package com.ralvavan.storekit.controller.implement;

import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;

/**
 * The default {@link StoreElementPagerControllerInterface}.
 */
public class StoreElementPagerControllerImpl implements StoreElementPagerControllerInterface {
}
