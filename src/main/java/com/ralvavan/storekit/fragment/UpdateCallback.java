package com.ralvavan.storekit.fragment;

/**
 * A fragment that reloads its content when its activity asks for an update.
 */
public interface UpdateCallback {

    void update();
}
