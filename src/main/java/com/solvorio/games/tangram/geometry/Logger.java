/*
 * Holds one constant debug switch, which is set to off.
 */
package com.solvorio.games.tangram.geometry;

public class Logger {
	public static final boolean DEBUG = false;
}
