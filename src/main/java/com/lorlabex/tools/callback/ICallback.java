package com.lorlabex.tools.callback;

/** Hands back one result. */
public interface ICallback<T> {
    void callback(T result);
}
