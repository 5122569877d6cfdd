package com.ralvavan.storekit.util.tracking;

import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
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

    /**
     * The spotlight card's label (or id), then the name of the issue it shows: "label/issue name".
     */
    public void getSpotlightLabel(StoreElementCardInterface storeElement, final IssueKiosk issueKiosk, final ILabelRetriever listener) {
        getStoreElementLabel(storeElement, new ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                listener.onLabelRetrieved(label + "/" + issueKiosk.getName());
            }
        });
    }
}
