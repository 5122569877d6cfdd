/*
 * Declares fetching an issue together with its title: callers set both managers once, then request
 * by issue id and receive the pair through the nested listener, where either value may be null.
 */
package com.ralvavan.dp.kioskwidgets.presentation.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public interface IssuePresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void retrieveIssueAndTitleOnce(String issueId, IssueAndTitleListener listener);

    interface IssueAndTitleListener{
        void onIssueAndTitleGot(IssueKiosk readerIssue, Title title, ConnectionError connectionError);
    }
}
