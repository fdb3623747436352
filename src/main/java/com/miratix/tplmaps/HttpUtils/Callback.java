/*
 * Generic one-method callback that delivers a single value of type T.
 */
package com.miratix.tplmaps.HttpUtils;

public interface Callback<T> {

    void callback(T t);

}
