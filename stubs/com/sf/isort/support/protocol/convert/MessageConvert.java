// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.protocol.convert;

public interface MessageConvert<I, O> {
    O convert(I in);
}
