/*
 * Supplies empty bodies for every ActionListener callback, so a subclass overrides only the steps
 * it needs; each method ignores its argument and returns at once.
 */
package com.ralvavan.storekit.util.issueAction;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Basic implementation of {@link IssueActionHandler.ActionListener}.
 */
public class BaseIssueActionHandler implements IssueActionHandler.ActionListener {

    @Override
    public void onAcquiring(int flags) {

    }

    @Override
    public void onDownloading(int flags) {

    }

    @Override
    public void onReading(int flags) {

    }

    @Override
    public void onComplete(int flags) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRestrictedAccess() {

    }

    /**
     * IssueActionHandlerImpl passes null here when a download fails with an exception, since no
     * ConnectionError exists then.
     */
    @Override
    public void onError(@Nullable ConnectionError error) {

    }
}
