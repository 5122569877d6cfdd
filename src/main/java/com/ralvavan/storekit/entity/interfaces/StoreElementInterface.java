package com.ralvavan.storekit.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.List;

/**
 * An element of a store model: what it points at (type, reference) and how it is drawn.
 */
public interface StoreElementInterface {

    String getId();

    StoreElementType getType();

    String getLabel();

    StoreElementTarget getTarget();

    /**
     * The element's height in pixels.
     */
    int getHeight();

    String getBackgroundColor();

    boolean hasBackgroundColor();

    boolean isSticky();

    boolean isHidden();

    StoreElementRender getRender();

    String getReference();

    List<String> getReferences();

    void setReferences(List<String> references);

    boolean hasSeeAllButton();

    List<String> getImageIdList();

    StoreElement.Content getContent();

    int getOrder();

    Object getExtraFields();

    @Nullable
    StoreModel getStoreModel();
}
