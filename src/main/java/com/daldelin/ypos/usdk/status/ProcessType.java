package com.daldelin.ypos.usdk.status;

/**
 * Whether a status reports a step under way or the end result; a message carries the ordinal.
 */
public enum ProcessType {
    Processing, ProcessResult;

    /**
     * The type with this ordinal, or null when there is none.
     */
    public static ProcessType valueOf(int ordinal) {
        ProcessType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
