// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.common;

/** Base of the project's constants class. */
public class IConstant {
}
