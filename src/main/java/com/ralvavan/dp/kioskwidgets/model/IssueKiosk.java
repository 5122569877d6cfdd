package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.AFIObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An issue as the kiosk shows it: its sources carry their download state, and observers are told
 * when that state changes. Bound once the state has been read from the downloads.
 */
public class IssueKiosk extends Issue {

    private final Map<String, SourceKiosk> _sourcesKiosk = new LinkedHashMap<String, SourceKiosk>();
    private final List<AFIObserver<IssueKiosk>> _observers = new CopyOnWriteArrayList<AFIObserver<IssueKiosk>>();
    private boolean _binded;

    /**
     * Wraps the issue; its sources become SourceKiosks, which getSources() also answers.
     */
    public IssueKiosk(Issue issue) {
        super(issue);
        List<Source> sources = new ArrayList<Source>();
        if (issue.getSources() != null) {
            for (Source source : issue.getSources()) {
                SourceKiosk sourceKiosk = new SourceKiosk(source);
                _sourcesKiosk.put(sourceKiosk.getId(), sourceKiosk);
                sources.add(sourceKiosk);
            }
        }
        _sources = sources;
    }

    /**
     * The sources by id, in the issue's order.
     */
    public Map<String, SourceKiosk> getSourcesKiosk() {
        return _sourcesKiosk;
    }

    public SourceKiosk getSourceKiosk(String sourceId) {
        return _sourcesKiosk.get(sourceId);
    }

    /**
     * The first source of that type, or null.
     */
    public SourceKiosk getSourceKiosk(SourceInfo.SourceType type) {
        for (SourceKiosk sourceKiosk : _sourcesKiosk.values()) {
            if (sourceKiosk.getType() == type) {
                return sourceKiosk;
            }
        }
        return null;
    }

    /**
     * Set once a purchase or a free acquisition has gone through.
     */
    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }

    public boolean isBinded() {
        return _binded;
    }

    public void setBinded(boolean binded) {
        _binded = binded;
    }

    public void addObserver(AFIObserver<IssueKiosk> observer) {
        if (!_observers.contains(observer)) {
            _observers.add(observer);
        }
    }

    public void removeObserver(AFIObserver<IssueKiosk> observer) {
        _observers.remove(observer);
    }

    public void notifyObservers() {
        for (AFIObserver<IssueKiosk> observer : _observers) {
            observer.updateModel(this);
        }
    }
}
