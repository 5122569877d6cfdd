/*
 * Fetches an issue and then the title it belongs to, and reports both to a listener in a single
 * call. The title request starts only after the issue arrives, since it is looked up by the
 * issue's bundle id. Both managers must be set beforehand through their once-only setters, which
 * print a stack trace rather than replace an existing manager.
 */
package com.ralvavan.dp.kioskwidgets.presentation.issue;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

public class IssuePresentationImpl implements IssuePresentationInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        if (_issueManager == null){
            this._issueManager = issueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass()
                    + " has already been set. Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null){
            this._titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass()
                    + " has already been set. Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void retrieveIssueAndTitleOnce(String issueId, final IssueAndTitleListener listener) {

        // Both requests pass the same flag value 259, and a callback whose flags have bit 0x10000
        // set is not reported. For example, flags 0x10001 give 0x10000 & 0x10001 = 0x10000, so
        // nothing reaches the listener.
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            // Holds the last non-null issue, so if this callback runs again with a null result the
            // earlier issue is still used.
            IssueKiosk _tmpIssueKiosk;
            @Override
            public void callback(@Nullable IssueKiosk result, int flags, @NonNull ConnectionError connectionError) {
                if (result != null){
                    _tmpIssueKiosk = result;
                }

                // The title request starts only when an issue is known and bit 0x10000 is clear.
                // Otherwise, when the bit is clear, the listener gets null for both.
                if (_tmpIssueKiosk != null && (0x10000 & flags) == 0) {

                    _titleManager.retrieveTitleByBundleID(_tmpIssueKiosk.getTitleBundleId(), 259, new Callback<Title>() {
                        Title _tmpTitle;
                        @Override
                        public void callback(@Nullable Title result, int flags, @NonNull ConnectionError connectionError) {
                            if (result != null) {
                                _tmpTitle = result;
                            }
                            // The issue is non-null here, but the title is null until a non-null
                            // result arrives, and the listener receives the title request's error.
                            if ((0x10000 & flags) == 0 && listener != null){
                                listener.onIssueAndTitleGot(_tmpIssueKiosk, _tmpTitle, connectionError);
                            }
                        }
                    });
                } else if ((0x10000 & flags) == 0 && listener != null) {
                    listener.onIssueAndTitleGot(null, null, connectionError);
                }
            }
        });
    }
}
