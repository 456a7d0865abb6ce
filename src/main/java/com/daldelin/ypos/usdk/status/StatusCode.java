/*
 * Turns numeric status codes into localised messages from Android string resources, and carries a
 * code, a message and an optional payload object. getStatusMsg tries the local error table, then
 * the POS response table, then the RT response table. If none matches, it falls back to the
 * generic error_code text with the number appended. For SUCCESS it picks a message by operation
 * type instead. The lookup methods read mContext, which only the Context constructor sets, so they
 * need an instance built that way; setStatus stores a code and its derived message together.
 */
package com.daldelin.ypos.usdk.status;

import android.content.Context;

import com.daldelin.ypos.usdk.R;

public class StatusCode {
	/* SUCCESS */
	public static final int SUCCESS = 0;
	/**
	 * Codes returned by the RT side, which getRTRespMsg matches; the string constants below use
	 * the same two-letter names.
	 */
	public static final int Status_H0 = 18480;
	public static final int Status_H5 = 18485;
	public static final int Status_HJ = 18506;
	public static final int Status_HV = 18518;
	public static final int Status_77 = 77;
	public static final int Status_JF = 19014;
	public static final String strHV = "HV";
	public static final String strH0	= "H0";
	public static final String strH5	= "H5";
	public static final String strHJ	= "HJ";
	public static final String strJF	= "JF";
	
	
	/* 失败 */
	public static final int FAIL = -1;

	/* TCP Client */
	public static final int TCPCLIENT_SENDDATA_NULL = 5001;// 发送数据为空
	public static final int TCPCLIENT_CONNECTING = 5002;// 正在连接
	public static final int TCPCLIENT_CONNECT_FAIL = 5003;// 连接失败
	public static final int TCPCLIENT_CONNECT_TIMEOUT = 5004;// 连接超时
	public static final int TCPCLIENT_SENDING = 5005;// 正在发送
	public static final int TCPCLIENT_SEND_FAIL = 5006;// 发送失败
	public static final int TCPCLIENT_RECEVING = 5007;// 正在接收
	public static final int TCPCLIENT_RECEVIED_NULL = 5008;// 接收到数据为空

	/* Native */
	public static final int NATIVE_NOTKOWNERROR = 6001;// 未定义错误
	public static final int NATIVE_PACKFILE_FAIL = 6002;// native文件打包失败
	public static final int NATIVE_UNPACKFILE_FAIL = 6003;// native文件解包失败

	/* DATABASE */
	public static final int DATABASE_SELECT_NULL = 7001;// 数据库查找为空
	
	/* Data Member */
	private int statusCode;
	/**
	 * Text set by a constructor, setMsg or setStatus; setStatusCode leaves it untouched, so the
	 * code and message can differ after that call.
	 */
	private String msg;
	/**
	 * Arbitrary payload that travels with the status; this class only stores it and returns it.
	 */
	private Object obj;
	/**
	 * Read by every message lookup; it stays null unless the Context constructor was used.
	 */
	private Context mContext;
	
	/**
	 * Carries a fixed code and message without a Context; such an instance only holds values,
	 * because the lookup methods need mContext.
	 */
	public StatusCode(int errorCode, String msg) {
		statusCode = errorCode;
		this.msg = msg;
	}
	
	/**
	 * Same as the two-argument form, plus a payload for whoever receives the status.
	 */
	public StatusCode(int errorCode, String msg, Object obj){
		statusCode = errorCode;
		this.msg = msg;
		this.obj = obj;
	}
	
	public StatusCode(Context context){
		mContext =context;
	}

	/**
	 * Covers the locally defined failure codes: -1, 5001 to 5008, 6001 to 6003 and 7001. These sit
	 * apart from the POS table (1 to 0xA7) and the RT codes, so the first-match order in
	 * getStatusMsg never hides a code. Any other value returns null, which lets getStatusMsg fall
	 * through to the next table.
	 */
	public String getErrorMsg(int code)
	{
		String msg;
		switch(code)
		{
			case FAIL:
				// FAIL is the only code whose message has the number appended, so the fail text
				// ends in "-1".
				msg = mContext.getString(R.string.msg_error_fail) +code;
				break;
			//TCP通信
			case TCPCLIENT_SENDDATA_NULL:
				msg = mContext.getString(R.string.msg_error_null);
				break;
			case TCPCLIENT_CONNECTING:
				msg = mContext.getString(R.string.msg_error_connecting);
				break;
			case TCPCLIENT_CONNECT_FAIL:
				msg = mContext.getString(R.string.msg_error_connect_fail);
				break;
			case TCPCLIENT_CONNECT_TIMEOUT:
				msg = mContext.getString(R.string.msg_error_connect_timeout);
				break;
			case TCPCLIENT_SENDING:
				msg = mContext.getString(R.string.msg_error_sending);
				break;
			case TCPCLIENT_SEND_FAIL:
				msg = mContext.getString(R.string.msg_error_send_fail);
				break;
			case TCPCLIENT_RECEVING:
				msg = mContext.getString(R.string.msg_error_receving);
				break;
			case TCPCLIENT_RECEVIED_NULL:
				msg = mContext.getString(R.string.msg_error_recevied_null);
				break;
			// 库文件错误
			case NATIVE_NOTKOWNERROR:
				msg = mContext.getString(R.string.msg_error_notkownerror);
				break;
			case NATIVE_PACKFILE_FAIL:
				msg = mContext.getString(R.string.msg_error_packfile_fail);
				break;
			case NATIVE_UNPACKFILE_FAIL:
				msg = mContext.getString(R.string.msg_error_unpackfile_fail);
				break;
			case DATABASE_SELECT_NULL:
				msg = mContext.getString(R.string.msg_error_select_null);
				break;
			default:
				msg = null;
				break;
		}
		return msg;
	}
	public String getMsg() {
		return msg;
	}
	public Object getObj() {
		return obj;
	}
	/**
	 * Maps POS response codes written in hex to resources named by their decimal value, e.g. 0x15
	 * uses status21 and 0x5a uses status90. Codes 0xA0 to 0xA7 keep the hex form in the resource
	 * name. Unlisted codes return null.
	 */
	public String getPOSRespMsg(int code)
	{
		String msg;
		switch(code)
		{ 
			case 0x01:
				msg = mContext.getString(R.string.msg_POSRespond_status1);
				break;
			case 0x03:
				msg = mContext.getString(R.string.msg_POSRespond_status3);
				break;
			case 0x04:
				msg = mContext.getString(R.string.msg_POSRespond_status4);
				break;
			case 0x05:
				msg = mContext.getString(R.string.msg_POSRespond_status5);
				break;
			case 0x0A:
				msg = mContext.getString(R.string.msg_POSRespond_status10);
				break;
			case 0x0B:
				msg = mContext.getString(R.string.msg_POSRespond_status11);
				break;
			case 0x0C:
				msg = mContext.getString(R.string.msg_POSRespond_status12);
				break;
			case 0x0D:
				msg = mContext.getString(R.string.msg_POSRespond_status13);
				break;
			case 0x0E:
				msg = mContext.getString(R.string.msg_POSRespond_status14);
				break;
			case 0x0F:
				msg = mContext.getString(R.string.msg_POSRespond_status15);
				break;
			case 0x15:
				msg = mContext.getString(R.string.msg_POSRespond_status21);
				break;
			case 0x16:
				msg = mContext.getString(R.string.msg_POSRespond_status22);
				break;
			case 0x19:
				msg = mContext.getString(R.string.msg_POSRespond_status25);
				break;
			case 0x1E:
				msg = mContext.getString(R.string.msg_POSRespond_status30);
				break;
			case 0x22:
				msg = mContext.getString(R.string.msg_POSRespond_status34);
				break;
			case 0x26:
				msg = mContext.getString(R.string.msg_POSRespond_status38);
				break;
			case 0x28:
				msg = mContext.getString(R.string.msg_POSRespond_status40);
				break;
			case 0x29:
				msg = mContext.getString(R.string.msg_POSRespond_status41);
				break;
			case 0x2b://43
				msg = mContext.getString(R.string.msg_POSRespond_status43);
				break;
			case 0x33:
				msg = mContext.getString(R.string.msg_POSRespond_status51);
				break;
			case 0x36:
				msg = mContext.getString(R.string.msg_POSRespond_status54);
				break;
			case 0x37:
				msg = mContext.getString(R.string.msg_POSRespond_status55);
				break;
			case 0x39:
				msg = mContext.getString(R.string.msg_POSRespond_status57);
				break;
			case 0x3A:
				msg = mContext.getString(R.string.msg_POSRespond_status58);
				break;
			case 0x3B:
				msg = mContext.getString(R.string.msg_POSRespond_status59);
				break;
			case 0x3D://61
				msg = mContext.getString(R.string.msg_POSRespond_status61);
				break;
			case 0x3E:
				msg = mContext.getString(R.string.msg_POSRespond_status62);
				break;
			case 0x40:
				msg = mContext.getString(R.string.msg_POSRespond_status64);
				break;
			case 0x41://65
				msg = mContext.getString(R.string.msg_POSRespond_status65);
				break;
			case 0x44://68
				msg = mContext.getString(R.string.msg_POSRespond_status68);
				break;
			case 0x4B://75
				msg = mContext.getString(R.string.msg_POSRespond_status75);
				break;
			case 0x5a://90
				msg = mContext.getString(R.string.msg_POSRespond_status90);
				break;
			case 0x5b://91
				msg = mContext.getString(R.string.msg_POSRespond_status91);
				break;
			case 0x5c://92
				msg = mContext.getString(R.string.msg_POSRespond_status92);
				break;
			case 0x5e://94
				msg = mContext.getString(R.string.msg_POSRespond_status94);
				break;
			case 0x60:
				msg = mContext.getString(R.string.msg_POSRespond_status96);
				break;
			case 0x61://97
				msg = mContext.getString(R.string.msg_POSRespond_status97);
				break;
			case 0x62://98
				msg = mContext.getString(R.string.msg_POSRespond_status98);
				break;
			case 0xA0:
				msg = mContext.getString(R.string.msg_POSRespond_status0xA0);
				break;
			case 0xA1:
				msg = mContext.getString(R.string.msg_POSRespond_status0xA1);
				break;
			case 0xA2:
				msg = mContext.getString(R.string.msg_POSRespond_status0xA2);
				break;
			case 0xA3:
				msg = mContext.getString(R.string.msg_POSRespond_status0xA3);
				break;
			// 0xA4, 0xA5 and 0xA6 fall through to one shared message.
			case 0xA4://164
			case 0xA5://165
			case 0xA6://166
				msg = mContext.getString(R.string.msg_POSRespond_status0xA6);
				break;
			case 0xA7://167
				msg = mContext.getString(R.string.msg_POSRespond_status0xA7);
				break;
				
			default:
				msg = null;
				break;
		}
		return msg;
	}
	
	/**
	 * Matches only the six RT codes declared above. This includes the plain 77, which has no case
	 * in the POS table (there is no 0x4D), so 77 does reach this method.
	 */
	public String getRTRespMsg(int code)
	{
		String msg;
		switch(code)
		{
			case Status_HV:
				msg = mContext.getString(R.string.msg_RTRespond_statusHV);
				break;
			case Status_HJ:
				msg = mContext.getString(R.string.msg_RTRespond_statusHJ);
				break;
			case Status_JF:
				msg = mContext.getString(R.string.msg_RTRespond_statusJF);
				break;
			case Status_H0:
				msg = mContext.getString(R.string.msg_RTRespond_statusH0);
				break;
			case Status_H5:
				msg = mContext.getString(R.string.msg_RTRespond_statusH5);
				break;
			case Status_77:
				msg = mContext.getString(R.string.msg_RTRespond_status77);
				break;
			default:
				msg = null;
				break;
		}
		return msg;
	}
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Traced examples: 77 is neither a local error nor a POS code, so getRTRespMsg supplies its
	 * message. An unknown code such as 12345 misses all three tables and yields the error_code
	 * text followed by "12345". msgType is read only when statusCode is SUCCESS.
	 */
	public String getStatusMsg(int statusCode, HandlerMsgType msgType) {
		String msg;
		// Every nonzero code is treated as a failure, FAIL (-1) included.
		if (statusCode != SUCCESS) {
			//判断错误码
			msg = getErrorMsg(statusCode);
			if(msg == null)
			{
				//判断POS端返回状态
				msg = getPOSRespMsg(statusCode);
				if(msg == null)
				{
					//判断RT端返回状态
					msg = getRTRespMsg(statusCode);
					if(msg == null)
						msg = mContext.getString(R.string.error_code) + statusCode;
				}
			}
		}
		else
			msg = getSuccessMsg(msgType);
		return msg;
	}
	/**
	 * Picks the success text for the operation; types without a case return null. Switching on the
	 * enum throws NullPointerException if msgType is null.
	 */
	public String getSuccessMsg(HandlerMsgType msgType ){
		String msg;
		switch(msgType)
		{
		case CreditForLoad:
			msg = mContext.getString(R.string.msg_status_creditforload);
			break;
		case Transfer:
			msg = mContext.getString(R.string.msg_status_transfer);
			break;
		case QueryPrimaryBalace:
			msg = mContext.getString(R.string.msg_status_queryprimarybalace);
			break;
		case UnitollVerify:
			msg = mContext.getString(R.string.msg_status_unitollverify);
			break;
		case GZYKT_CreditForLoad:
			msg = mContext.getString(R.string.msg_status_GZYKT_CreditForLoad);
			break;
		case TradeQuery:
			msg = mContext.getString(R.string.msg_status_TradeQuery);
			break;
		case UnitollLoad:
			msg = mContext.getString(R.string.msg_status_unitollload);
			break;
		case DebitForPurchase:
			msg =mContext.getString(R.string.msg_status_DebitForPurchase);
			break;
		case OnlineActive:
			msg =mContext.getString(R.string.msg_status_success_OnlineActive);
			break;
		case OnlineSignin:
			msg =mContext.getString(R.string.msg_status_success_OnlineSignin);
			break;
		case OnlineConsume:
			msg =mContext.getString(R.string.msg_status_success_OnlineConsume);
			break;
		case OnlineReversal:
			msg =mContext.getString(R.string.msg_status_success_OnlineReversal);
			break;
		case OnlineSettlement:
			msg =mContext.getString(R.string.msg_status_success_OnlineSettlement);
			break;
		case OnlineRevoke:
			msg =mContext.getString(R.string.msg_status_success_OnlineRevoke);
			break;
		default:
			return null;
		}
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	/**
	 * Keeps the code and message in step by deriving the message from the same code; this needs an
	 * instance built with a Context.
	 */
	public void setStatus(int statusCode, HandlerMsgType msgType) {
		this.statusCode = statusCode;
		this.msg = getStatusMsg(statusCode, msgType);
	}

	/**
	 * Changes only the code; msg keeps its previous value and is not recomputed.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
