package com.ralvavan.utils.observer;

/**
 * Observer of a model, told each time the model changes.
 */
public interface AFIObserver<T> {

    void updateModel(T model);
}
