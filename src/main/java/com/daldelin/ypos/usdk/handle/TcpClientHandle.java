/*
 * Routes socket work messages posted to this Android Handler to a registered
 * TcpClientEventListener on the handler's looper thread. The message's what is looked up as a
 * SocketWorkStatus. For Connect, SendData and Running, arg1 gives a ProcessType and arg2 becomes a
 * StatusCode reported through SocketStatusChanged. For ReceiveData, obj carries the received
 * bytes. Messages handled while no listener is registered are dropped.
 */
package com.daldelin.ypos.usdk.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.socket.SocketWorkStatus;
import com.daldelin.ypos.usdk.socket.TcpClientEventListener;
import com.daldelin.ypos.usdk.status.HandlerMsgType;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

public class TcpClientHandle extends Handler {
	/** log日志输出 */
	private String log_TAG = TcpClientHandle.class.getName();

	private TcpClientEventListener tcpClientListener = null;
	// 用于创建状态码
	private Context mContext;
	
	public TcpClientHandle(){
		
	}

	public TcpClientHandle(Context context) {
		mContext=context;
	}

	@Override
	public void handleMessage(Message msg) {
		Z32Log.d(log_TAG, "msgType=" + msg.what + ",arg1=" + msg.arg1 + ",arg2=" + msg.arg2);
		SocketWorkStatus workStatus = SocketWorkStatus.valueOf(msg.what);
		// If the lookup yields null, the message is only logged and discarded.
		if (workStatus == null) {
			Z32Log.e(log_TAG, "msgType is null");
			return;
		}
		if (tcpClientListener != null) {
			switch (workStatus) {
			//primary status during work process
			case Connect:
			case SendData:
			case Running:
				ProcessType processType = ProcessType.valueOf(msg.arg1);
				StatusCode statusCode=new StatusCode(mContext);
				statusCode.setStatus(msg.arg2, HandlerMsgType.SocketStatus);
				tcpClientListener.SocketStatusChanged(processType,statusCode);
				break;
			//received data is passed on to the listener
			case ReceiveData:
				Object oData = msg.obj;
				// A ReceiveData message with no payload becomes a TCPCLIENT_RECEVIED_NULL status
				// reported as ProcessResult instead of a receive call.
				if (oData == null) {
					StatusCode recCode=new StatusCode(mContext);
					recCode.setStatus(StatusCode.TCPCLIENT_RECEVIED_NULL, HandlerMsgType.SocketStatus);
					tcpClientListener.SocketStatusChanged(ProcessType.ProcessResult, recCode);
				} else {
					// obj must be a byte[]; any other type throws ClassCastException here.
					tcpClientListener.receive((byte[]) oData);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 注册TCP客户端状态的侦听器
	 * 
	 * @param listener 侦听器
	 */
	public void registerListener(TcpClientEventListener listener) {
		tcpClientListener = listener;
	}

}
