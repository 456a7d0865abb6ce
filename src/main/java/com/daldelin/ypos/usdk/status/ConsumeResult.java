/*
 * Holds one consume transaction's fields as strings and converts some of them on the way in. The
 * amount, date and time setters reformat their input before storing it. The five-argument
 * constructor passes every value through the setters, so the same conversions apply there too. The
 * getters return the stored, already converted text.
 */
package com.daldelin.ypos.usdk.status;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsumeResult {
	private String trans_Amount;
	private String trans_Batch;
	private String trans_Date;
	private String trans_NO;
	private String trans_Time;
	
	public ConsumeResult(){
		
	}
	public ConsumeResult(String transNO, String transBatch,String transDate,String transTime,String transAmount){
		setTrans_NO(transNO);
		setTrans_Batch(transBatch);
		setTrans_Date(transDate);
		setTrans_Time(transTime);
		setTrans_Amount(transAmount);
	}
	
	public String getTrans_Amount() {
		return trans_Amount;
	}
	public String getTrans_Batch() {
		return trans_Batch;
	}
	public String getTrans_Date() {
		return trans_Date;
	}
	public String getTrans_NO() {
		return trans_NO;
	}
	public String getTrans_Time() {
		return trans_Time;
	}
	
	public void setTrans_Amount(String transAmount) {
		if(transAmount !=null)
		{
			// Converts minor units to a decimal string, e.g. "1250" becomes "12.5"; non-numeric
			// text throws NumberFormatException.
			transAmount = String.valueOf(Double.parseDouble(transAmount)/100);
		}
		this.trans_Amount = transAmount;
	}
	
	public void setTrans_Batch(String transBatch) {
		this.trans_Batch = transBatch;
	}
	
	public void setTrans_Date(String transDate) {
		if(transDate !=null)
		{
			// Parses compact yyMMdd text and writes it back as yyyy/MM/dd; if parsing fails, the
			// stack trace is printed and the raw input is stored unchanged.
			try {
				DateFormat df = new SimpleDateFormat("yyMMdd");
				Date date = df.parse(transDate);
				df = new SimpleDateFormat("yyyy/MM/dd");
				transDate = df.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		this.trans_Date = transDate;
	}
	
	public void setTrans_NO(String transNO) {
		this.trans_NO = transNO;
	}
	
	public void setTrans_Time(String transTime) {
		if(transTime !=null)
		{
			// Follows the same pattern as the date setter: "093005" becomes "09:30:05", and text
			// that will not parse is kept as given.
			try {
				DateFormat df = new SimpleDateFormat("HHmmss");
				Date date = df.parse(transTime);
				df = new SimpleDateFormat("HH:mm:ss");
				transTime = df.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		this.trans_Time = transTime;
	}
	
	
}
