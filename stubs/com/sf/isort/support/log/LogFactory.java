// Stand-in for the maker's library (com.sf.isort.support): written from this project's calls.
package com.sf.isort.support.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two application logs: "sort" (sorting business, log/<day>/sort.log) and "other"
 * (everything else, log/<day>/other.log). See log4j2.xml.
 */
public class LogFactory {
    public static final Logger sortLogger = LoggerFactory.getLogger("sort");
    public static final Logger otherLogger = LoggerFactory.getLogger("other");
}
