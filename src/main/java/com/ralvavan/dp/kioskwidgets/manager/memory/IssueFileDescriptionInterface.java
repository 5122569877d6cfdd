package com.ralvavan.dp.kioskwidgets.manager.memory;

import com.ralvavan.utils.zave.ZaveFileDescriptionInterface;

/**
 * A downloaded zave file, read as the file of one source of one issue.
 */
public interface IssueFileDescriptionInterface extends ZaveFileDescriptionInterface {

    String getSourceId();

    String getIssueId();
}
