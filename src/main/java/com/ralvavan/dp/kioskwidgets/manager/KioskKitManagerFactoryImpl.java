/*
 * Hands out the kiosk's issue, category, title, subscription and memory managers. Each is created
 * on first request and cached in a field, so later calls return the same instance. The four
 * context-based managers share the context given to the constructor. The memory manager takes a
 * cache directory instead.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.manager.category.CategoryManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManager;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.SubscriptionManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.io.File;

/**
 * Implementation of KioskKitManagerFactoryInterface
 */
public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface
{

    /**
     * Held for the factory's lifetime and passed to each context-based manager it creates.
     */
    private Context _context;

    private IssueManagerInterface _issueManager;
    private CategoryManagerInterface _categoryManager;
    private TitleManagerInterface _titleManager;
    private SubscriptionManagerInterface _subscriptionManager;
    private ZaveMemoryManagerInterface _zaveMemoryManager;

    public KioskKitManagerFactoryImpl(Context context)
    {
        super();
        _context = context;
    }

    @Override
    public IssueManagerInterface getIssueManager()
    {
        // Built once with the stored context; every later call returns this cached instance, and
        // the other context-based getters follow the same pattern.
        if (_issueManager == null)
            _issueManager = new IssueManagerImpl(_context);
        return _issueManager;
    }

    @Override
    public CategoryManagerInterface getCategoryManager()
    {
        if (_categoryManager == null)
            _categoryManager = new CategoryManagerImpl(_context);
        return _categoryManager;
    }

    @Override
    public TitleManagerInterface getTitleManager()
    {
        if (_titleManager == null)
            _titleManager = new TitleManagerImpl(_context);
        return _titleManager;
    }

    @Override
    public SubscriptionManagerInterface getSubscriptionManager()
    {
        if (_subscriptionManager == null)
            _subscriptionManager = new SubscriptionManagerImpl(_context);
        return _subscriptionManager;
    }

    @Override
    public ZaveMemoryManagerInterface getZaveMemoryManager(File cachePath)
    {
        // Only the first call's cachePath is used. A later call with another directory still gets
        // the manager built for the first path.
        if (_zaveMemoryManager == null)
            _zaveMemoryManager = new ZaveMemoryManager(cachePath);
        return _zaveMemoryManager;
    }
}
