/*
 * Adapts a single Title to the store element list interface, so a title can be handled like a
 * configured store element. The label comes from the title's name. Both id and reference come from
 * the title's id. The height is fixed at construction, and the type is always TITLE. Every other
 * property returns a fixed neutral value (false, 0 or null), except hasSeeAllButton, which returns
 * true, so callers must handle null target, render, references, image ids, content, extras and
 * store model.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;

import java.util.List;

public class TitleWrapper implements StoreElementListInterface {

    /**
     * Must be non-null, because the label, id and reference getters dereference it.
     */
    private final Title _title;
    private final int _height;

    public TitleWrapper(Title title, int height) {
        _title = title;
        _height = height;
    }

    @Override
    public String getLabel() {
        return _title.getName();
    }

    /**
     * Always 0, consistent with hasLimit reporting that no limit applies.
     */
    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public boolean hasLimit() {
        return false;
    }

    @Override
    public String getId() {
        return _title.getId();
    }

    @Override
    public StoreElementType getType() {
        return StoreElementType.TITLE;
    }

    @Override
    public StoreElementTarget getTarget() {
        return null;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public String getBackgroundColor() {
        return null;
    }

    @Override
    public boolean hasBackgroundColor() {
        return false;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public StoreElementRender getRender() {
        return null;
    }

    /**
     * Same value as getId, so resolving the reference leads back to the wrapped title.
     */
    @Override
    public String getReference() {
        return _title.getId();
    }

    @Override
    public List<String> getReferences() {
        return null;
    }

    @Override
    public void setReferences(List<String> references) {

    }

    /**
     * Every wrapped title offers a see-all button.
     */
    @Override
    public boolean hasSeeAllButton() {
        return true;
    }

    @Override
    public List<String> getImageIdList() {
        return null;
    }

    @Override
    public StoreElement.Content getContent() {
        return null;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public Object getExtraFields() {
        return null;
    }

    @Nullable
    @Override
    public StoreModel getStoreModel() {
        return null;
    }

}
