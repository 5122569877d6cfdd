/*
 * Holds the text, background image ids and height that a detail screen header is drawn from. Only
 * the id is fixed at construction; every other value stays null until set, except the height.
 */
package com.ralvavan.storekit.data.highlightDTO;

import android.view.ViewGroup;

import java.util.List;

/**
 * The header of a detail screen: a title and a description over a background image.
 */
public class HighlightViewDTO {

    protected String _id;
    protected String _title;
    protected String _description;
    /**
     * Ids of the background images, null until set; the getter returns this same list, not a copy.
     */
    protected List<String> _backImageIdsList;
    /**
     * In pixels; wraps its content unless set.
     */
    protected int _height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public HighlightViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public List<String> getBackImageIdsList() {
        return _backImageIdsList;
    }

    public void setBackImageIdsList(List<String> backImageIdsList) {
        _backImageIdsList = backImageIdsList;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }
}
