/*
 * Converts between byte arrays and uppercase hex strings, two digits per byte, for card data read
 * through IDCard and shown by MifareActivity.
 */
package com.daldelin.ypos.usdk.mifare;

public class NumberUtil {

	/**
	 * {0x0A, (byte)0xFF} gives "0AFF". Masking with 0xFF keeps negative bytes from printing as
	 * ffffffff, and single digits get a leading zero.
	 */
	public static String byte2HexStr(byte[] b) {
		String stmp = "";
		String sbuf = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0xFF));
			sbuf = stmp.length() == 1 ? sbuf + "0" + stmp
					: sbuf + stmp;
		}
		return sbuf.toUpperCase();
	}

	public static byte[] hexStr2Bytes(String src) {
		//处理值初始化
		int m=0,n=0;
		// A string of odd length drops its last character, so "ABC" yields the single byte 0xAB.
		int l=src.length()/2; //计算长度
		byte[] ret = new byte[l]; //分配存储空间

		for (int i = 0; i < l; i++) {
			m=i*2+1;
			n=m+1;
			ret[i] = uniteBytes(src.substring(i*2, m),src.substring(m,n));
		}
		return ret;
	}

	// combines two hex digits (high, low) into one byte
	private static byte uniteBytes(String src0, String src1) {
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("0x" + src1).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}
}
