/*
 * Single-method contract that checks an incoming message of type T.
 */
package com.sf.wcs.isort.intercept;

public interface IInterceptor<T> {

    boolean intercept(T msg);
}
