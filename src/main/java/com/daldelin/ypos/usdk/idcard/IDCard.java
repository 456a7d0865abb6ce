/*
 * Singleton that passes a command to the native ID exchange and converts its hex-string reply back
 * to bytes, giving null for a null or empty reply.
 */
package com.daldelin.ypos.usdk.idcard;

import com.ndk.NativeLib;

public class IDCard
{
	public final String TAG="zzyIDCard";
    private static IDCard m_instance=new IDCard();
    private IDCard(){
    }
    public static IDCard getInstance(){
    	return m_instance;
    }
	public byte[]transmitID(byte [] inarr){
		String ret;
		byte[]bret;
		ret=NativeLib.IDExchange(inarr,inarr.length);
		
		if(ret==null||"".equals(ret)){
			return null;
		}
		bret=NumberUtil.hexStr2Bytes(ret);
		return bret;
	}

}
