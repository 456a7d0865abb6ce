/*
 * Sends one request to a single configured TCP server and reads back one length-prefixed reply,
 * either on the calling thread, where syncSendData returns the reply, or on a pool thread, where
 * asyncSendData has the reply posted to the TcpClientHandle. Both paths open a new socket per
 * call, send a byte[] as is or a String after BytesUtil.ASCII_To_BCD, and post each stage and each
 * failure as a status message on that handle. A reply is a 2-byte length header plus that many
 * body bytes, limited by a 2048-byte buffer. registerTcpClientListener attaches listeners to the
 * same handle.
 */
package com.daldelin.ypos.usdk.socket;

import android.content.Context;

import com.daldelin.ypos.usdk.handle.TcpClientHandle;
import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;
import com.daldelin.ypos.usdk.thread.Z32ThreadPool;
import com.daldelin.ypos.usdk.util.BytesUtil;
import com.daldelin.ypos.usdk.util.NumberUtil;
import com.daldelin.ypos.usdk.util.PropertyUtil;
import com.daldelin.ypos.usdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

/**
 * Holds one server endpoint per instance, and every send reuses it; asynchronous sends share a
 * single runnable and track only the most recent Future.
 */
public class TcpClientBase {

    private String log_TAG = TcpClientBase.class.getName();
    private Context mContext;
    private String serverAdd;
    private int serverPort;
    /**
     * Read once from the TCP_Timeout_Second property and multiplied by 1000 for both the connect
     * timeout and the per-read socket timeout, so a value of 30 gives 30000 ms for each.
     */
    private final int timeOut_Second;

    private Z32ThreadPool threadPool;
    private TcpClientHandle clientHandle;
    /**
     * Last task submitted by asyncSendData; it is null until the first submit, and a new send is
     * accepted only when it is null or done.
     */
    private Future<?> future = null;
    /**
     * Single runnable reused for every asynchronous send; its payload is replaced through
     * setParams before each submit.
     */
    private sendDataActionRunnable sendDataAction;

    /**
     * Rejects a null or blank address with IllegalArgumentException; the port is stored unchecked,
     * so an out-of-range port is only detected when a send builds the InetSocketAddress, which
     * ends in TCPCLIENT_SEND_FAIL.
     */
    public TcpClientBase(Context context, String serverIp, int serverPort) {
        this.mContext = context;
        if (serverIp == null || serverIp.trim().length() == 0) {
            throw new IllegalArgumentException("server address illegal: "
                    + serverIp);
        } else {
            this.serverAdd = serverIp;
            this.serverPort = serverPort;
            // The timeout comes from PropertyUtil rather than a parameter, so callers cannot
            // choose it per instance.
            this.timeOut_Second = PropertyUtil
                    .getPropertyInt("TCP_Timeout_Second");
            this.clientHandle = new TcpClientHandle(this.mContext);
            this.threadPool = new Z32ThreadPool();
            this.sendDataAction = new sendDataActionRunnable();
        }
    }

    /**
     * 异步发送数据
     */
    public void asyncSendData(Object sendData) {
        // Returns at once; if an earlier task is still pending or running, the new payload is
        // dropped with no status message, and any exception from submitting is only logged.
        try {
            if (future == null || future.isDone()) {
                if (threadPool != null && sendDataAction != null) {
                    // setParams must come before submit so the pool thread reads this payload;
                    // this line is reached only when no earlier task is still in flight, so a
                    // running send does not have its payload replaced from here.
                    sendDataAction.setParams(sendData);
                    future = threadPool.submit(sendDataAction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Z32Log.e(log_TAG, "send data err:" + e.getMessage());
        }
    }

    /**
     * 注册监听器
     */
    public void registerTcpClientListener(TcpClientEventListener listener) {
        // Listeners attach to the same handle that receives every status and data message posted
        // by both send paths.
        this.clientHandle.registerListener(listener);
    }

    /**
     * 同步发送数据:接收与发送线程在一个线程里执行
     */
    @SuppressWarnings("finally")
    public byte[] syncSendData(Object sendData) {
        // Blocks the caller through connect, send and the full reply, and returns the whole frame
        // including its 2-byte header, or null for a null payload, an unsupported type or any
        // failure; failures are reported only as status messages on the handle, never thrown. The
        // socket is created before the try so the finally block can always close it.
        Socket socket = new Socket();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] resultData = null;
        try {
            byte[] bufferSend = null;
            if (sendData != null) {
                // A String is passed to ASCII_To_BCD with its character count as the length; any
                // type other than String or byte[] leaves bufferSend null and is reported as
                // TCPCLIENT_SENDDATA_NULL, the same code as a null payload.
                if (sendData instanceof String) {
                    String sendStr = (String) sendData;
                    bufferSend = BytesUtil.ASCII_To_BCD(sendStr.getBytes(),
                            sendStr.length());
                } else if (sendData instanceof byte[]) {
                    bufferSend = (byte[]) sendData;
                }
                if (bufferSend != null) {
                    // Each stage posts a Running message whose second value is the ProcessType
                    // (Processing for progress, ProcessResult for a failure) and whose third is
                    // the StatusCode.
                    this.clientHandle.obtainMessage(
                            SocketWorkStatus.Running.ordinal(),
                            ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_CONNECTING)
                            .sendToTarget();
                    // 连接socket
                    socket.connect(new InetSocketAddress(serverAdd, serverPort),
                            timeOut_Second * 1000);
                    // The connect above waits up to the timeout; this sets the same limit for each
                    // read below, and expiry of either raises SocketTimeoutException.
                    socket.setSoTimeout(timeOut_Second * 1000);
                    Z32Log.d(log_TAG, "connect socket,HOST:" + serverAdd
                            + ",PORT:" + serverPort);
                    if (socket.isConnected()) {
                        this.clientHandle.obtainMessage(
                                SocketWorkStatus.Running.ordinal(),
                                ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_SENDING)
                                .sendToTarget();
                        // 发送数据
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        // The whole request is written and flushed before any read, so the server
                        // has the complete message before the client waits for a reply.
                        outputStream.write(bufferSend, 0, bufferSend.length);
                        outputStream.flush();
                        Z32Log.d(log_TAG,
                                "outputStream done:" + StringUtil.toHexString(bufferSend));
                        this.clientHandle.obtainMessage(
                                SocketWorkStatus.Running.ordinal(),
                                ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_RECEVING)
                                .sendToTarget();
                        // count is the number of reply bytes stored so far from index 0 of
                        // buffReceive, and readLen is the body length once both header bytes are
                        // in.
                        int len, count = 0;
                        short readLen = 0;
                        byte[] buffReceive = new byte[2048];
                        // 2-byte length header followed by readLen bytes of body
                        while (true) {
                            Z32Log.d(log_TAG, "in while");
                            // While the header is incomplete, read at most the bytes still missing
                            // from it, so no body byte arrives before readLen is known; a header
                            // may come split over two reads.
                            if (count < 2) {
                                len = inputStream.read(buffReceive, count, 2 - count);
                                Z32Log.d(log_TAG, "socketInStream read len:"
                                        + len);
                                if (len > 0) {
                                    // readLen is parsed only once both header bytes are present; a
                                    // header giving 10 means the full frame is 12 bytes.
                                    if (count + len == 2) {
                                        readLen = NumberUtil.byte2ToShort(
                                                buffReceive, 0);
                                        Z32Log.d(log_TAG, "len=" + readLen);
                                        // A negative length or one whose frame would not fit the
                                        // buffer is rejected, so readLen is at most 2046, since
                                        // 2046 + 2 = 2048.
                                        if (readLen < 0
                                                || readLen + 2 > buffReceive.length) {
                                            throw new IOException(
                                                    "invalid length:" + readLen);
                                        }
                                    }
                                    count += len;
                                }
                            } else {
                                // Requests only the bytes still missing, so nothing beyond the
                                // frame is read; with readLen 10 and count 2 this asks for 10
                                // bytes, and after a 4-byte read count is 6 and the next call asks
                                // for 6.
                                len = inputStream.read(buffReceive, count,
                                        readLen + 2 - count);
                                if (len > 0) {
                                    count += len;
                                }
                            }
                            // A negative return means the server closed the stream before the
                            // frame completed; it becomes an IOException so the catch below posts
                            // TCPCLIENT_SEND_FAIL.
                            if (len < 0) {
                                throw new IOException("connection closed");
                            }
                            // Completion is checked after the header branch as well, so a header
                            // giving 0 ends the loop at count 2 with a 2-byte result.
                            if (count == readLen + 2) {
                                // The copy keeps the 2-byte header in front of the body, so
                                // callers receive the frame exactly as read.
                                resultData = new byte[readLen + 2];
                                System.arraycopy(buffReceive, 0, resultData, 0,
                                        count);
                                break;
                            }
                            // Waits 100 ms between reads of an incomplete frame; an interrupt is
                            // printed and ignored, so the loop keeps reading.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Z32Log.i(log_TAG, "socket connect fail");
                        this.clientHandle.obtainMessage(
                                SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_CONNECT_FAIL)
                                .sendToTarget();
                    }
                } else {
                    Z32Log.e(log_TAG, "bufferSend is null");
                    this.clientHandle.obtainMessage(
                            SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                            .sendToTarget();
                }
            } else {
                Z32Log.e(log_TAG, "sendData is null");
                this.clientHandle.obtainMessage(
                        SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                        .sendToTarget();
            }
        } catch (SocketTimeoutException e) {
            // This catch must precede the IOException one because SocketTimeoutException is its
            // subclass; it covers both a connect timeout and a read timeout, and both post
            // TCPCLIENT_CONNECT_TIMEOUT.
            e.printStackTrace();
            Z32Log.e(log_TAG, "socket timeout:" + e.getMessage());
            this.clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_CONNECT_TIMEOUT).sendToTarget();
        } catch (IOException e) {
            // A refused connection, a closed stream and an invalid length header all end here as
            // TCPCLIENT_SEND_FAIL, as do runtime exceptions in the catch below.
            e.printStackTrace();
            Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
            this.clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
            this.clientHandle.obtainMessage(SocketWorkStatus.Running.ordinal(),
                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL).sendToTarget();
        } finally {
            // Streams are closed before the socket; a close error is only printed, so it neither
            // changes the result nor posts a status, and a socket that never connected is still
            // closed.
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // resultData is set only after a complete frame was read, so every error path returns
        // null.
        return resultData;
    }


    /**
     * Asynchronous counterpart of syncSendData, run on the pool thread; it takes the same steps
     * but posts the reply as a message instead of returning it.
     */
    public class sendDataActionRunnable implements Runnable {

        /**
         * Payload for the next run; it keeps its value after a run finishes and changes only
         * through setParams.
         */
        private Object sendData = null;

        /**
         * Private, so instances come only from the enclosing class, whose constructor creates the
         * single shared one.
         */
        private sendDataActionRunnable() {
        }

        public void setParams(Object sendData) {
            this.sendData = sendData;
        }

        @SuppressWarnings("finally")
        @Override
        public void run() {
            // As in syncSendData, each run opens a fresh socket, connects, sends, reads one frame
            // and closes everything in finally.
            Socket socket = new Socket();
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                byte[] bufferSend = null;
                if (sendData != null) {
                    if (sendData instanceof String) {
                        String sendStr = (String) sendData;
                        bufferSend = BytesUtil.ASCII_To_BCD(sendStr.getBytes(),
                                sendStr.length());
                    } else if (sendData instanceof byte[]) {
                        bufferSend = (byte[]) sendData;
                    }
                    if (bufferSend != null) {
                        clientHandle.obtainMessage(
                                SocketWorkStatus.Running.ordinal(),
                                ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_CONNECTING)
                                .sendToTarget();
                        // 连接socket
                        socket.connect(new InetSocketAddress(serverAdd, serverPort),
                                timeOut_Second * 1000);
                        socket.setSoTimeout(timeOut_Second * 1000);
                        Z32Log.d(log_TAG, "connect socket,HOST:" + serverAdd
                                + ",PORT:" + serverPort);
                        if (socket.isConnected()) {
                            clientHandle.obtainMessage(
                                    SocketWorkStatus.Running.ordinal(),
                                    ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_SENDING)
                                    .sendToTarget();
                            // 发送数据
                            outputStream = socket.getOutputStream();
                            inputStream = socket.getInputStream();
                            outputStream.write(bufferSend, 0, bufferSend.length);
                            outputStream.flush();
                            Z32Log.d(log_TAG, "outputStream done:" + StringUtil.toHexString(bufferSend));

                            clientHandle.obtainMessage(
                                    SocketWorkStatus.Running.ordinal(),
                                    ProcessType.Processing.ordinal(), StatusCode.TCPCLIENT_RECEVING)
                                    .sendToTarget();
                            int len, count = 0;
                            short readLen = 0;
                            byte[] buffReceive = new byte[2048];
                            // 2-byte length header followed by readLen bytes of body
                            while (true) {
                                Z32Log.d(log_TAG, "in while");
                                // Same framing as syncSendData: header bytes first, then exactly
                                // readLen body bytes into the 2048-byte buffer, with the same
                                // length limit.
                                if (count < 2) {
                                    len = inputStream.read(buffReceive, count, 2 - count);
                                    Z32Log.d(log_TAG, "socketInStream read len:" + len);
                                    if (len > 0) {
                                        if (count + len == 2) {
                                            readLen = NumberUtil.byte2ToShort(buffReceive, 0);
                                            Z32Log.d(log_TAG, "len=" + readLen);
                                            if (readLen < 0
                                                    || readLen + 2 > buffReceive.length) {
                                                throw new IOException(
                                                        "invalid length:" + readLen);
                                            }
                                        }
                                        count += len;
                                    }
                                } else {
                                    len = inputStream.read(buffReceive, count, readLen + 2 - count);
                                    if (len > 0) {
                                        count += len;
                                    }
                                }
                                if (len < 0) {
                                    throw new IOException("connection closed");
                                }
                                if (count == readLen + 2) {
                                    byte[] tempData = new byte[readLen + 2];
                                    System.arraycopy(buffReceive, 0, tempData, 0, count);
                                    if (tempData.length > 0) {
                                        //接收返回报文
                                        Z32Log.i(log_TAG, "tcp client receive data:"
                                                + StringUtil.toHexString(tempData));
                                        // The complete frame, header included, is posted as a
                                        // ReceiveData message carrying the bytes as its object;
                                        // this is the only way an asynchronous caller gets the
                                        // reply.
                                        clientHandle.obtainMessage(
                                                SocketWorkStatus.ReceiveData
                                                        .ordinal(), tempData)
                                                .sendToTarget();
                                    }
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            Z32Log.i(log_TAG, "socket connect fail");
                            clientHandle.obtainMessage(
                                    SocketWorkStatus.Running.ordinal(),
                                    ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_CONNECT_FAIL)
                                    .sendToTarget();
                        }
                    } else {
                        Z32Log.e(log_TAG, "bufferSend is null");
                        clientHandle.obtainMessage(
                                SocketWorkStatus.Running.ordinal(),
                                ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                                .sendToTarget();
                    }
                } else {
                    Z32Log.e(log_TAG, "sendData is null");
                    clientHandle.obtainMessage(
                            SocketWorkStatus.Running.ordinal(),
                            ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SENDDATA_NULL)
                            .sendToTarget();
                }
            } catch (SocketTimeoutException e) {
                // Failures map as in syncSendData: timeouts post TCPCLIENT_CONNECT_TIMEOUT and
                // other exceptions TCPCLIENT_SEND_FAIL, and none is rethrown.
                e.printStackTrace();
                Z32Log.e(log_TAG, "socket timeout:" + e.getMessage());
                clientHandle.obtainMessage(
                        SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_CONNECT_TIMEOUT)
                        .sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
                clientHandle.obtainMessage(
                        SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                        .sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                Z32Log.e(log_TAG, "tcp client send data err:" + e.getMessage());
                clientHandle.obtainMessage(
                        SocketWorkStatus.Running.ordinal(),
                        ProcessType.ProcessResult.ordinal(), StatusCode.TCPCLIENT_SEND_FAIL)
                        .sendToTarget();
            } finally {
                // Once this cleanup finishes the run ends, the Future becomes done, and the next
                // asyncSendData call is accepted.
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
