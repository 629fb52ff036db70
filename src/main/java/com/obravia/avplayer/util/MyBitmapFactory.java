/*
 * Converts packed RGB888 bytes into an opaque ARGB_8888 Bitmap. convertByteToColor packs each
 * three bytes into one int pixel, and createMyBitmap passes that array to Bitmap.createBitmap with
 * the stride equal to width.
 */
package com.obravia.avplayer.util;

import android.graphics.Bitmap;

public class MyBitmapFactory {
	public static Bitmap createMyBitmap(byte[] vdata, int width, int height) {
		int[] converArrByte4=convertByteToColor(vdata);
		if(converArrByte4==null){
			return null;
		}
		Bitmap bmp=null;
		try{
			// createBitmap throws if the array holds fewer than width*height pixels; the catch
			// leaves bmp null, so callers get null.
			bmp=Bitmap.createBitmap(converArrByte4, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}catch(Exception e){
		}
		return bmp;
	}

	// vdata holds RGB888 pixels
	private static int[] convertByteToColor(byte[] vdata) {
		int size = vdata.length;
		if (size == 0) {
			return null;
		}

		int len = 0;
		boolean invalidLen = false;
		if (size % 3 != 0) {
			invalidLen = true;
		}
		// Example: 10 bytes give 3 full pixels plus 1 for the leftover byte, so len = 4, and that
		// last pixel is set to opaque black.
		len = size / 3 + (invalidLen ? 1 : 0);
		int[] result = new int[len];
		// byte to color[](rgb-888)
		if (!invalidLen) {
			for (int i = 0; i < result.length; ++i) {
				int modulus = i * 3;
				// The mask after each shift drops the sign extension of Java's signed bytes, so
				// byte 0x80 yields 0x00800000 rather than a negative value.
				int aaa = (vdata[modulus] << 16) & 0x00FF0000;
				int bbb = (vdata[modulus + 1] << 8) & 0x0000FF00;
				int ccc = vdata[modulus + 2] & 0x000000FF | bbb | aaa| 0xFF000000;
				result[i] = ccc;
			}
		} else {
			for (int i = 0; i < result.length - 1; ++i) {
				int modulus = i * 3;
				int aaa = (vdata[modulus] << 16) & 0x00FF0000;
				int bbb = (vdata[modulus + 1] << 8) & 0x0000FF00;
				int ccc = vdata[modulus + 2] & 0x000000FF | bbb | aaa| 0xFF000000;
				result[i] = ccc;
			}
			int modulus = result.length - 1;
			result[modulus] = 0xFF000000;
		}
		return result;
	}
}
