/*
 * Builds each presentation lazily on its first request and wires it to managers taken from the
 * given manager factory. Every later call returns the same instance.
 */
package com.ralvavan.dp.kioskwidgets.presentation;

import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationImpl;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;

/**
 * Creates the presentations once each, with the managers of the factory it is given.
 */
public class KioskKitPresentationFactory {

    /**
     * Source of every manager handed to the presentations; it is asked again each time a
     * presentation is first built.
     */
    private final KioskKitManagerFactoryInterface _managerFactory;
    private IssuePresentationInterface _issuePresentation;
    private CategoryPresentationInterface _categoryPresentation;

    public KioskKitPresentationFactory(KioskKitManagerFactoryInterface managerFactory) {
        _managerFactory = managerFactory;
    }

    /**
     * Synchronized so two threads asking at once cannot build two issue presentations; the null
     * check makes creation happen only once.
     */
    public synchronized IssuePresentationInterface getIssuePresentation() {
        if (_issuePresentation == null) {
            _issuePresentation = new IssuePresentationImpl();
            _issuePresentation.setIssueManager(_managerFactory.getIssueManager());
            _issuePresentation.setTitleManager(_managerFactory.getTitleManager());
        }
        return _issuePresentation;
    }

    public synchronized CategoryPresentationInterface getCategoryPresentation() {
        if (_categoryPresentation == null) {
            _categoryPresentation = new CategoryPresentationImpl();
            // The category presentation also needs the category manager, which the issue
            // presentation does not get.
            _categoryPresentation.setIssueManager(_managerFactory.getIssueManager());
            _categoryPresentation.setTitleManager(_managerFactory.getTitleManager());
            _categoryPresentation.setCategoryManager(_managerFactory.getCategoryManager());
        }
        return _categoryPresentation;
    }
}
