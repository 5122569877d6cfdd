package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A web page to show in a cell: its URL (or, without one, its HTML), whether it takes touches, what
 * a tap on it links to, and the ids of its images.
 */
public class WebCellViewModel {

    protected final FeaturedItemInfo.FeaturedItemLinkType _linkType;
    protected final String _html;
    protected final String _url;
    protected final boolean _userInteraction;
    protected final List<String> _imageIds;

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String html, String url, boolean userInteraction, List<String> imageIds) {
        _linkType = linkType;
        _html = html;
        _url = url;
        _userInteraction = userInteraction;
        _imageIds = imageIds;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getHtml() {
        return _html;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isUserInteraction() {
        return _userInteraction;
    }

    public List<String> getImageIds() {
        return _imageIds;
    }
}
