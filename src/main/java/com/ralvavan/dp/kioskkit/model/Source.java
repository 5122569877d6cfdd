package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.SourceInfo;

import java.util.Map;

/**
 * A file of an issue: its content or its preview, in one format and for one kind of screen.
 */
public class Source extends SourceInfo {

    public Source(Map<String, Object> map, String applicationId, String issueId) {
        super(map, applicationId, issueId);
    }

    /**
     * A copy, for the subclasses that add state to a source.
     */
    public Source(Source source) {
        super(source);
        _resolution = source.getResolution();
    }
}
