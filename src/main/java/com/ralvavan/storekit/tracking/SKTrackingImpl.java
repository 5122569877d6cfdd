/*
 * Tracks store events as one text line per event. Each create method starts an SKStoreEvent with a
 * kind word. The fluent setters append name=value pairs in call order and skip null values.
 * onTrackEvent logs the finished text at info level. Object references are reduced to their ids,
 * so the event text holds only identifiers.
 */
package com.ralvavan.storekit.tracking;

import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

/**
 * Records each event in the Android log (tag {@link #TAG}), one line an event.
 */
public class SKTrackingImpl implements ISKTracking {

    /**
     * Filter logcat on this tag to see only the tracking lines.
     */
    public static final String TAG = "SKTracking";

    /**
     * An event: its kind (the create method it came from) and the values set on it.
     */
    public static class SKStoreEvent implements StoreEvent {

        /**
         * The views an event can come from.
         */
        public enum SKTrackingFromViewType {
            se_subscription,
            se_spotlightReference,
            detailview
        }

        /**
         * Grows with each put, with the kind as its first word. For example,
         * createSEContainerEvent().setType(1) gives "SEContainer type=1".
         */
        protected final StringBuilder _values = new StringBuilder();

        public SKStoreEvent(String kind) {
            _values.append(kind);
        }

        /**
         * A null value adds nothing, so an unset field never shows as name=null. It returns this
         * so setters chain. Calling the same setter twice appends the pair twice instead of
         * replacing it.
         */
        protected StoreEvent put(String name, Object value) {
            if (value != null) {
                _values.append(' ').append(name).append('=').append(value);
            }
            return this;
        }

        @Override
        public StoreEvent setType(int type) {
            // The int is boxed and so is never null: type always appears, 0 included.
            return put("type", type);
        }

        @Override
        public StoreEvent setReference(String reference) {
            return put("reference", reference);
        }

        @Override
        public StoreEvent setElementRef(StoreElementInterface storeElement) {
            // Logs only the element id. A null element becomes a null value, which put skips.
            return put("element", storeElement == null ? null : storeElement.getId());
        }

        @Override
        public StoreEvent setStoreModelRef(StoreModel storeModel) {
            return put("storeModel", storeModel == null ? null : storeModel.getId());
        }

        @Override
        public StoreEvent setItemName(String itemName) {
            return put("item", itemName);
        }

        @Override
        public StoreEvent setVideoName(String videoName) {
            return put("videoName", videoName);
        }

        @Override
        public StoreEvent setVideoUrl(String videoUrl) {
            return put("videoUrl", videoUrl);
        }

        @Override
        public StoreEvent setVideoId(String videoId) {
            return put("videoId", videoId);
        }

        @Override
        public StoreEvent setIssueRef(Issue issue) {
            return put("issue", issue == null ? null : issue.getId());
        }

        @Override
        public StoreEvent setTitleRef(Title title) {
            return put("title", title == null ? null : title.getId());
        }

        @Override
        public StoreEvent setSourceRef(Source source) {
            return put("source", source == null ? null : source.getId());
        }

        @Override
        public StoreEvent setException(Exception exception) {
            // Appends the exception's toString, which gives its class name and message but not the
            // stack trace.
            return put("exception", exception);
        }

        @Override
        public StoreEvent setCurrentViewName(String viewName) {
            return put("view", viewName);
        }

        @Override
        public String toString() {
            return _values.toString();
        }
    }

    @Override
    public StoreEvent createSMStoreElementEvent() {
        return new SKStoreEvent("SMStoreElement");
    }

    @Override
    public StoreEvent createStoreVideoEvent() {
        return new SKStoreEvent("StoreVideo");
    }

    @Override
    public StoreEvent createSEContainerEvent() {
        return new SKStoreEvent("SEContainer");
    }

    @Override
    public StoreEvent createKioskElementEvent() {
        return new SKStoreEvent("KioskElement");
    }

    @Override
    public void onTrackEvent(StoreEvent event) {
        Log.i(TAG, event.toString());
    }
}
