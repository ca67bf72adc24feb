// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.session;

import io.netty.util.AttributeKey;

public final class AttributeKeys {
    public static final AttributeKey<Session> SESSION = AttributeKey.valueOf("session");

    private AttributeKeys() {
    }
}
