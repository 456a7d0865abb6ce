package com.daldelin.ypos.usdk.log;

/**
 * Z32Log's levels, from the most to the least talkative.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
