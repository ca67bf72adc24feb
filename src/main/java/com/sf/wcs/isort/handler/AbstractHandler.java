/*
 * Base handler that runs an interceptor check before handling: doHandler calls handle only when
 * intercept returns false, and otherwise reports true.
 */
package com.sf.wcs.isort.handler;

import com.sf.wcs.isort.intercept.IInterceptor;

public abstract class AbstractHandler<T> implements IHandler<T>, IInterceptor<T> {

    @Override
    public boolean intercept(T msg) {
        return false;
    }

    public boolean doHandler(T msg) {
        if (!intercept(msg)) {
            return handle(msg);
        }
        return true;
    }
}
