package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A web page to show in a cell: its URL, and whether it takes touches.
 */
public class WebCellViewModel {

    protected final String _url;
    protected final boolean _userInteraction;

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String html, String url, boolean userInteraction, List<String> imageIds) {
        _url = url;
        _userInteraction = userInteraction;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isUserInteraction() {
        return _userInteraction;
    }
}
