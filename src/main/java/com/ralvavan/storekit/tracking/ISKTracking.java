package com.ralvavan.storekit.tracking;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

/**
 * Records what the user does in the store. Events are built with one of the create methods, filled
 * with the fluent setters and sent with onTrackEvent. Type codes: 0 banner click, 1 list see-all,
 * 2 grid see-all, 4 spotlight information, 6 list cell, 7 grid cell, 8 video play, 11 to 17 issue
 * buttons (see SKHighlightButtonsControllerInterface).
 */
public interface ISKTracking {

    interface StoreEvent {

        StoreEvent setType(int type);

        StoreEvent setReference(String reference);

        StoreEvent setElementRef(StoreElementInterface storeElement);

        StoreEvent setStoreModelRef(StoreModel storeModel);

        StoreEvent setItemName(String itemName);

        StoreEvent setVideoName(String videoName);

        StoreEvent setVideoUrl(String videoUrl);

        StoreEvent setVideoId(String videoId);

        StoreEvent setIssueRef(Issue issue);

        StoreEvent setTitleRef(Title title);

        StoreEvent setSourceRef(Source source);

        StoreEvent setException(Exception exception);

        StoreEvent setCurrentViewName(String viewName);
    }

    /**
     * An event on a store element of a store model (banner click).
     */
    StoreEvent createSMStoreElementEvent();

    /**
     * A video event.
     */
    StoreEvent createStoreVideoEvent();

    /**
     * An event on an element holding items (see-all, cell, spotlight).
     */
    StoreEvent createSEContainerEvent();

    /**
     * An event on an issue (its buttons).
     */
    StoreEvent createKioskElementEvent();

    void onTrackEvent(StoreEvent event);
}
