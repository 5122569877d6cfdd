package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.search.SearchServiceImp;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;

/**
 * Creates the kiosk services once each and hands them out.
 */
public class KioskKitServiceFactory {

    private final Context _context;
    private SearchServiceInterface _searchService;

    public KioskKitServiceFactory(Context context) {
        _context = context.getApplicationContext();
    }

    public synchronized SearchServiceInterface getSearchService() {
        if (_searchService == null) {
            _searchService = new SearchServiceImp(_context);
        }
        return _searchService;
    }
}
