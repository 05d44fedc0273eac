package com.melteno.common;

/**
 * Levels of com.melteno.common.Log, lowest first.
 */
public enum LogLevel {
    DEBUG,
    ERROR
}
