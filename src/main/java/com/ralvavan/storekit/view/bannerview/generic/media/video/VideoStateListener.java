package com.ralvavan.storekit.view.bannerview.generic.media.video;

/**
 * Told when a banner's video starts or pauses.
 */
public interface VideoStateListener {

    void onStart();

    void onPause();
}
