/*
 * Hands the wrapped service object to a client bound in the same process; getService returns the
 * instance given to the constructor.
 */
package com.telteren.fantasyapp;

import android.os.Binder;

/**
 * Hands a bound client the service itself (same process).
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
