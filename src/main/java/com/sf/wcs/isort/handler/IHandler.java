/*
 * Contract for a message handler that returns a boolean result.
 */
package com.sf.wcs.isort.handler;

public interface IHandler<T> {
    boolean handle(T msg);
}
