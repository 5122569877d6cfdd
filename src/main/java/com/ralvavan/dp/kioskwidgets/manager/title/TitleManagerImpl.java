/*
 * Passes each title request unchanged to the title service that the StoreKitApplication's service
 * factory supplies. Results and errors reach the callback exactly as that service delivers them.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

/**
 * Implementation of TitleManagerInterface on the application's title service, whose caches the
 * purchase flow invalidates.
 */
public class TitleManagerImpl implements TitleManagerInterface {

    private TitleServiceInterface _titleService;

    public TitleManagerImpl(Context context) {
        // The service is fetched from the application instance once, at construction, so that
        // instance has to be available when this manager is made.
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void retrieveTitlesInCategoryID(String categoryId, int flags, Callback<List<Title>> callback) {
        // Without limit and offset, the service's own short form is called rather than passing -1
        // values.
        _titleService.retrieveTitlesInCategory(categoryId, flags, callback);
    }

    @Override
    public void retrieveTitlesInCategoryID(String categoryId, int flags, int limit, int offset, Callback<List<Title>> callback) {
        _titleService.retrieveTitlesInCategory(categoryId, flags, limit, offset, callback);
    }

    @Override
    public void retrieveTitleByBundleID(String bundleId, int flags, Callback<Title> callback) {
        _titleService.retrieveTitleByBundleID(bundleId, flags, callback);
    }
}
