// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.utils;

import java.util.Collection;
import java.util.stream.Collectors;

public class ArrayUtils {

    /** Elements joined by "," with no brackets or spaces; "" for null or empty. */
    public static String toString(Collection<?> list) {
        if (list == null) {
            return "";
        }
        return list.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
