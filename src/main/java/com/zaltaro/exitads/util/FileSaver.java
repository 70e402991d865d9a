/*
 * Writes a stream or a UTF-8 string into the app's files directory, copying into a name_tmp file
 * first and renaming it onto the final name; the result is the final path, or Failure on an I/O
 * error.
 */
package com.zaltaro.exitads.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileSaver {

	public static String saveStream(Context context, String fileName,
			InputStream is) {

		File filesDir = context.getFilesDir();
		File tmpFile = new File(filesDir, fileName + "_tmp");
		File file = new File(filesDir, fileName);
		// Only one of the two is removed: when a leftover tmp file exists, the final file is left
		// in place.
		if (tmpFile.exists()) {
			tmpFile.delete();
		} else if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		int numReaded = 0;
		try {
			if (is != null) {
				tmpFile.createNewFile();
				fos = new FileOutputStream(tmpFile);
				byte[] buf = new byte[10240];
				while ((numReaded = is.read(buf)) != -1) {
					fos.write(buf, 0, numReaded);
				}
			}

			if (fos != null) {
				fos.flush();
				fos.close();
			}
			// The final path is returned even when this rename reports false.
			boolean success = tmpFile.renameTo(file);
			Logger.info("saveFile(...rename=" + success);
		} catch (IOException e) {
			e.printStackTrace();
			return "Failure";
		}
		return file.getPath();
	}
	
	/**
	 * Returns null only if UTF-8 encoding throws; a null data throws NullPointerException.
	 */
	public static String saveString(Context context,String fileName,String data){
		String str = null;
		try {
			InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
			str = saveStream(context, fileName, is);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
}
