package compat;

public final class FallbackColor {
    public static final Object lock = new Object();
}
