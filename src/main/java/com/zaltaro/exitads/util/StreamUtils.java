/*
 * Reads an InputStream to its end into a byte array in 1 KB steps, returning null for a null
 * stream.
 */
package com.zaltaro.exitads.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static int count = 0;

	public static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = null;
		byte[] resultBytes = null;
		try {
			if (is != null) {
				baos = new ByteArrayOutputStream();
				int numReaded = 0;
				byte[] tempBuffer = new byte[1024];
				// An exception while reading is only printed and leaves the result null; the
				// stream is closed in every case, and only errors from close propagate.
				while ((numReaded = is.read(tempBuffer)) != -1) {
					baos.write(tempBuffer, 0, numReaded);
				}
				resultBytes = baos.toByteArray();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		return resultBytes;
	}

}
