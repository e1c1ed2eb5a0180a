package com.fsn.cauly.blackdragoncore.utils;

/**
 * Stand-in of the Cauly SDK's log levels (not the real SDK).
 */
public enum LogLevel {
	Debug, Verbose
}
