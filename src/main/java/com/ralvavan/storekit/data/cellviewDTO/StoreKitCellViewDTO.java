/*
 * Holds the display data for one store cell on top of CellViewDTO's id and layout state: title and
 * subtitle texts, parent title, cover parameters, the item's class, a numeric type, and the
 * DescriptionTypes used for the texts. Builders fill these through the setters. equals and
 * hashCode compare only the item class, cover parameters, title and subtitle, plus whatever the
 * superclass compares. Two DTOs that differ only in type, description types or parent title are
 * therefore equal.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.storekit.data.DescriptionType;

import java.util.List;

public class StoreKitCellViewDTO extends CellViewDTO {

    protected Class _itemClass;
    /**
     * Both description types stay none until a builder assigns them.
     */
    protected DescriptionType _titleType = DescriptionType.none;
    protected DescriptionType _subtitleType = DescriptionType.none;
    protected CoverParams _coverParams;
    protected String _title;
    protected String _parentTitle;
    protected String _subtitle;
    /**
     * Numeric kind code assigned by the builder for each kind of data.
     */
    protected int _type;

    /**
     * Leaves cover parameters and all texts null.
     */
    public StoreKitCellViewDTO(String id) {
        super(id);
    }

    /**
     * Wraps the cover id list in a CoverParams, so this DTO has cover data from the start.
     */
    public StoreKitCellViewDTO(String id, List<String> coverIdList, String title, String subtitle) {
        super(id);
        this._coverParams = new CoverParams(coverIdList);
        this._title = title;
        this._subtitle = subtitle;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public void setSubtitle(String subtitle) {
        this._subtitle = subtitle;
    }

    /**
     * Returns an empty string whatever context or size is given.
     */
    public String getCoverUrl(Context context, Point coverSize) {
        return "";
    }

    public CoverParams getCoverParams() {
        return _coverParams;
    }

    public void setCoverParams(CoverParams coverParams) {
        _coverParams = coverParams;
    }

    public Class getItemClass() {
        return _itemClass;
    }

    public void setItemClass(Class itemClass) {
        _itemClass = itemClass;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        this._type = type;
    }

    public DescriptionType getTitleType() {
        return _titleType;
    }

    public void setTitleType(DescriptionType titleType) {
        this._titleType = titleType;
    }

    public DescriptionType getSubtitleType() {
        return _subtitleType;
    }

    public void setSubtitleType(DescriptionType subtitleType) {
        this._subtitleType = subtitleType;
    }

    public void setParentTitle(String parentTitle) {
        this._parentTitle = parentTitle;
    }

    public String getParentTitle() {
        return _parentTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a base instance, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreKitCellViewDTO that = (StoreKitCellViewDTO) o;

        if (_itemClass != null ? !_itemClass.equals(that._itemClass) : that._itemClass != null)
            return false;
        if (_coverParams != null ? !_coverParams.equals(that._coverParams) : that._coverParams != null)
            return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null) return false;
        // Returns true only when both subtitles are null or both are equal.
        return !(_subtitle != null ? !_subtitle.equals(that._subtitle) : that._subtitle != null);

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal DTOs produce equal hashes.
        int result = super.hashCode();
        result = 31 * result + (_itemClass != null ? _itemClass.hashCode() : 0);
        result = 31 * result + (_coverParams != null ? _coverParams.hashCode() : 0);
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_subtitle != null ? _subtitle.hashCode() : 0);
        return result;
    }
}
