// Stand-in for the maker's library (com.sf.isort.mcc): written from this project's calls.
package com.sf.isort.mcc.protocol;

/**
 * What a message from the central control (MCC) asks for.
 */
public enum MccOrder {
    START_RUN,
    IN_CAR_BLOCK
}
