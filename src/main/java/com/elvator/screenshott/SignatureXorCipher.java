/*
 * Copies a file while XOR-ing each byte with the app's first signing certificate, or with the
 * static key when reading the signature throws. xorCopyFile opens both streams and passes them to
 * xorWithSignature, which does the chunked XOR. Because XOR is its own inverse, XOR-ing the output
 * again with the same key yields the input.
 */
package com.elvator.screenshott;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvator.phoneapp.PhoneApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignatureXorCipher {
	// Fallback key used when the app signature cannot be read (placeholder)
	public static byte key[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };

	/**
	 * Reads chunks as long as the key and XORs byte i of each chunk with key byte i, so the key
	 * restarts at index 0 on every read. For example, with a 16-byte key and a 10-byte read, key
	 * bytes 0–9 are used and 10 bytes are written.
	 */
	private static void xorWithSignature(InputStream is,OutputStream os)throws IOException {
		byte[] content = key;
		try {
			// Any exception here, including an empty signatures array, leaves content as the
			// static key.
			PackageManager pm = PhoneApp.instance.getPackageManager();
			PackageInfo appinfo = pm.getPackageInfo(PhoneApp.instance.getPackageName(), PackageManager.GET_SIGNATURES);
			content = appinfo.signatures[0].toByteArray();
		} catch (Exception e) {}

		int length = 0;
		byte[] buffer = new byte[content.length];
		while ((length = is.read(buffer)) > 0) {
			for (int i = 0; i < length; i++) {
				buffer[i] ^= content[i];
			}
			os.write(buffer, 0, length);
		}
	}

	public static boolean xorCopyFile(File source, File target) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(target);
			xorWithSignature(is, os);
			// The finally block still closes both streams before this true is returned.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				os.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

}
