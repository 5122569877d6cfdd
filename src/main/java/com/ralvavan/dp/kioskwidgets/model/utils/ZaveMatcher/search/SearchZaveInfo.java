/*
 * Extends the scored source description with a source id and a flag that marks the default reader
 * for that id.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search;

import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;

public class SearchZaveInfo extends ZaveInfo {

    private String _zaveId;

    private boolean _isDefaultReader;

    protected SearchZaveInfo() {
    }

    public SearchZaveInfo(Builder builder) {
        super(builder);
        _zaveId = builder._info._zaveId;
        _isDefaultReader = builder._info._isDefaultReader;
    }

    public String getZaveId() {
        return _zaveId;
    }

    public boolean isDefaultReader() {
        return _isDefaultReader;
    }

    public static final class Builder extends ZaveInfo.Builder<Builder> {

        /**
         * Shadows the base builder's field: base setters fill the inherited ZaveInfo held by the
         * parent builder, while setZaveId and setIsDefaultReader fill this instance, and the
         * constructor merges both.
         */
        private SearchZaveInfo _info;

        public Builder() {
            _info = new SearchZaveInfo();
        }

        public Builder setIsDefaultReader(boolean isDefaultReader) {
            _info._isDefaultReader = isDefaultReader;
            return this;
        }

        public Builder setZaveId(String zaveId) {
            _info._zaveId = zaveId;
            return this;
        }

        @Override
        public SearchZaveInfo build() {
            // Sets a missing format type to UNKNOW on the inherited info before it is copied.
            super.prepare();
            return new SearchZaveInfo(this);
        }
    }

}
