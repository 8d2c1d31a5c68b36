/*
 * Offers a static check that always returns true and converts a millisecond timestamp into days
 * elapsed.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;

public class UMengUpPicture {
	
	public  static int  limitdate = 0;
	
	public static boolean UMupLoadPic(Context context) {
		return true;
	}
	
	/**
	 * 时间差 天数
	 */
	 public static long limitDATE(long timelong) {
		 long time = timelong;
		 long systime =System.currentTimeMillis();
		 // Integer division truncates: 90,000,000 ms ago gives 90,000 s, then 3,750, 62 and 1 day.
		 long day =(systime - time)/1000/24/60/60;
		return day;
	    }
	
}
