package com.daldelin.ypos.usdk.socket;

import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

/**
 * Receives TcpClientBase's progress and the frame it read, on the thread of its handler.
 */
public interface TcpClientEventListener {
    void SocketStatusChanged(ProcessType processType, StatusCode statusCode);

    void receive(byte[] data);
}
