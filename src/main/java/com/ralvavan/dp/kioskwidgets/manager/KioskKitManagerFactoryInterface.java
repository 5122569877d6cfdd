package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.io.File;

/**
 * Hands out the kiosk managers, one of each.
 */
public interface KioskKitManagerFactoryInterface {

    IssueManagerInterface getIssueManager();

    CategoryManagerInterface getCategoryManager();

    TitleManagerInterface getTitleManager();

    SubscriptionManagerInterface getSubscriptionManager();

    /**
     * The storage accounting of the downloaded issue files kept under cachePath.
     */
    ZaveMemoryManagerInterface getZaveMemoryManager(File cachePath);
}
