package com.ralvavan.storekit.data.cellviewDTO;

/**
 * What every cell needs: the id of the item it shows, the cover ratio (width / height) and the
 * cell's layout size (a size in pixels, MATCH_PARENT or WRAP_CONTENT; 0 keeps the layout's own).
 */
public class CellViewDTO {

    protected String _id;
    protected float _ratio;
    protected int _layoutWidth;
    protected int _layoutHeight;

    public CellViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public float getRatio() {
        return _ratio;
    }

    public void setRatio(float ratio) {
        _ratio = ratio;
    }

    public int getLayoutWidth() {
        return _layoutWidth;
    }

    public void setLayoutWidth(int layoutWidth) {
        _layoutWidth = layoutWidth;
    }

    public int getLayoutHeight() {
        return _layoutHeight;
    }

    public void setLayoutHeight(int layoutHeight) {
        _layoutHeight = layoutHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CellViewDTO that = (CellViewDTO) o;

        if (Float.compare(that._ratio, _ratio) != 0) return false;
        if (_layoutWidth != that._layoutWidth) return false;
        if (_layoutHeight != that._layoutHeight) return false;
        return _id != null ? _id.equals(that._id) : that._id == null;
    }

    @Override
    public int hashCode() {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + Float.floatToIntBits(_ratio);
        result = 31 * result + _layoutWidth;
        result = 31 * result + _layoutHeight;
        return result;
    }
}
