/*
 * Encodes a bitmap as JPEG at quality 100 and returns it as Base64 text; Base64.DEFAULT inserts
 * line breaks. A null bitmap or any exception yields null.
 */
package com.galnerex.weitu.app.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ReadImgeToBinary {

	public static String imageToBase64(Bitmap mBitmap) {
		String imgString = null;
		ByteArrayOutputStream baos = null;
		try {
			if (mBitmap != null) {
				baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bytes = baos.toByteArray();
				imgString = Base64.encodeToString(bytes, Base64.DEFAULT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mBitmap != null) {
				try {
					baos.flush();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return imgString;
	}
}
