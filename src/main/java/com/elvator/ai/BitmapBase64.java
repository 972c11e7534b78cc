/*
 * Compresses a non-null bitmap in the requested format and returns its bytes Base64-encoded
 * through Base64Util; a null bitmap yields null.
 */
package com.elvator.ai;

import android.graphics.Bitmap;

import com.elvator.screenshott.ScreenShotter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapBase64 {
	public static String toBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat){ 
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if(bitmap != null){
				baos = new ByteArrayOutputStream();
				// The quality argument is whatever ScreenShotter.getMaxStripCount() returns, and
				// any IOException from flushing or closing is rethrown unchecked.
				bitmap.compress(compressFormat, ScreenShotter.getMaxStripCount(), baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64Util.encode(bitmapBytes);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally{
			try {
				if(baos != null){
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		return result;
	}
}
