/*
 * Keeps the application context and builds the search, account and title services lazily, one of
 * each, on first request. Later calls reuse them. The getters synchronize on the factory, so two
 * threads asking at the same moment get the same instance. The constructor builds the
 * ConnectionManager singleton on the thread that creates the factory.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.service.account.AccountServiceImpl;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceImp;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * Creates the kiosk services once each and hands them out.
 */
public class KioskKitServiceFactory {

    /**
     * Because only the application context is kept, an activity passed in is not referenced by the
     * factory or the services.
     */
    private final Context _context;
    /**
     * Null until the matching getter first runs; the same holds for the two fields below.
     */
    private SearchServiceInterface _searchService;
    private AccountServiceInterface _accountService;
    private TitleServiceInterface _titleService;

    public KioskKitServiceFactory(Context context) {
        _context = context.getApplicationContext();
        // The request queue's emulation handler binds to the thread that first builds it: the main one here.
        ConnectionManager.getInstance(_context);
    }

    public synchronized SearchServiceInterface getSearchService() {
        // The null check runs under the factory lock, so a service is built at most once per
        // factory.
        if (_searchService == null) {
            _searchService = new SearchServiceImp(_context);
        }
        return _searchService;
    }

    public synchronized AccountServiceInterface getAccountService() {
        if (_accountService == null) {
            _accountService = new AccountServiceImpl(_context);
        }
        return _accountService;
    }

    public synchronized TitleServiceInterface getTitleService() {
        if (_titleService == null) {
            _titleService = new TitleServiceImpl(_context);
        }
        return _titleService;
    }
}
