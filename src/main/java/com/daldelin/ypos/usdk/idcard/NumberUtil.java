/*
 * Converts between byte arrays and uppercase hex strings, two digits per byte.
 */
package com.daldelin.ypos.usdk.idcard;

public class NumberUtil
{
	public static String byte2HexStr( byte[] b ){
		int i=0;
		String hs ="";
		String stmp ="";
		for( i=0;i<b.length;i++){
			// Masking with 0xFF keeps negative bytes positive, so -1 becomes ff. Single digits are
			// padded, so 10 gives 0a.
			stmp =Integer.toHexString( b[ i ] & 0xFF);
			if(stmp.length()==1){
				stmp = "0"+stmp;
			}
			hs = hs + stmp;
		}
		return hs.toUpperCase();
	}
	public static byte[] hexStr2Bytes( String inStr ){
		int lenth_in = inStr.length();
		int lenth_out;
		int i=0;
		byte[] btemp,out;

		// Two characters make one byte and an odd trailing character is ignored, so "ABC" gives
		// the single byte 0xAB.
		lenth_out = lenth_in / 2;		
		btemp =new byte[2];
		out = new byte[lenth_out];

		for(i = 0; i < lenth_out; i++){
			btemp[0] = uniteBytes(inStr.substring(i*2,i*2+1),inStr.substring(i*2+1,i*2+2));
			out[i] = btemp[0];
		}
		return out;
	}
	private static byte uniteBytes(String szStr1,String szStr2){
		byte b0,b1,ret;	

		b0 = Byte.decode("0x" + szStr1).byteValue();
		b0 = (byte)(b0<<4);
		b1 = Byte.decode("0x" +szStr2).byteValue();
		ret = (byte)(b0 | b1);
		return ret;
	}


}
