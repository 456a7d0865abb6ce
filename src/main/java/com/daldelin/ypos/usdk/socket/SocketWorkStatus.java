package com.daldelin.ypos.usdk.socket;

/**
 * The socket worker's message types; a message carries the ordinal.
 */
public enum SocketWorkStatus {
    Connect, SendData, Running, ReceiveData;

    /**
     * The status with this ordinal, or null when there is none.
     */
    public static SocketWorkStatus valueOf(int ordinal) {
        SocketWorkStatus[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
