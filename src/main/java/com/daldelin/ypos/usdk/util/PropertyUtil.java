/*
 * Typed lookups over one Properties table filled in the static initializer; an IOException while
 * reading aborts class initialization with IllegalStateException.
 */
package com.daldelin.ypos.usdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The device service's settings, read once from usdk.properties on the class path.
 */
public class PropertyUtil {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = PropertyUtil.class.getResourceAsStream("/usdk.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("usdk.properties cannot be read", e);
        }
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * A missing key reads as false, since parseBoolean(null) is false.
     */
    public static boolean getPropertyBoolean(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    /**
     * A missing key fails at trim with NullPointerException, and non-digits fail with
     * NumberFormatException.
     */
    public static int getPropertyInt(String key) {
        return Integer.parseInt(getProperty(key).trim());
    }
}
