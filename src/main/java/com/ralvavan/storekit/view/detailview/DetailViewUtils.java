package com.ralvavan.storekit.view.detailview;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list of a detail screen: its highlight row (when there is one) above its items.
 */
public class DetailViewUtils {

    /**
     * Shows the highlight, if any, and the items.
     */
    public static void updateList(StoreKitListBuilder<StoreKitItem> listBuilder, List<StoreKitItem> items, StoreKitItem highlightItem) {
        updateList(listBuilder, items, highlightItem, ConnectionError.NO_ERROR);
    }

    /**
     * Same after a load: on an error, the highlight above a no-content row, or the no-content view
     * when there is no highlight.
     */
    public static void updateList(StoreKitListBuilder<StoreKitItem> listBuilder, List<StoreKitItem> items, StoreKitItem highlightItem, ConnectionError error) {
        List<StoreKitItem> rows = new ArrayList<>();
        if (highlightItem != null) {
            rows.add(highlightItem);
        }
        if (ConnectionError.isSuccess(error)) {
            rows.addAll(items);
        } else if (highlightItem != null) {
            rows.add(new StoreKitItem<NoContentDTO>(null, new NoContentDTO(error), 4));
        } else {
            listBuilder.updateNoContentView(error);
            return;
        }
        listBuilder.updateItems(rows);
    }
}
