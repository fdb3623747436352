/*
 * Two-outcome callback: success receives a T result, error receives an E.
 */
package com.miratix.tplmaps.HttpUtils;

public interface  ServiceListener<T, E> {
    void success(T result);
    void error(E error);
}
