// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.listener;

public interface EventListener<E> {
    void handle(E event);
}
