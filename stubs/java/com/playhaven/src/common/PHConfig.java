package com.playhaven.src.common;

/**
 * Stand-in for the PlayHaven SDK's settings, with only the members the app uses.
 */
public class PHConfig {
    public static String token;
    public static String secret;
    public static String sdk_version = "stand-in";
}
