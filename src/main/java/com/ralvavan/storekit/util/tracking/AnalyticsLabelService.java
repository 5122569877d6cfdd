package com.ralvavan.storekit.util.tracking;

import android.text.TextUtils;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

/**
 * Gives the analytics labels of the store's elements.
 */
public class AnalyticsLabelService {

    public interface ILabelRetriever {
        void onLabelRetrieved(String label);
    }

    /**
     * The element's label, or its id when it has none.
     */
    public void getStoreElementLabel(StoreElementInterface storeElement, ILabelRetriever listener) {
        listener.onLabelRetrieved(TextUtils.isEmpty(storeElement.getLabel()) ? storeElement.getId() : storeElement.getLabel());
    }
}
