package com.solvorio.games.tangram;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
