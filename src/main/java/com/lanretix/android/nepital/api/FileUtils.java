/*
 * Reads and writes whole files in the app's private files directory, as bytes or as
 * default-charset strings. The readers return null when the file is missing or any read step
 * fails. The writers replace the file's contents and wrap open or write failures in
 * RuntimeException.
 */
package com.lanretix.android.nepital.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

//class for wrapping handling read/write to file
public class FileUtils {
	//read binary data from file
	public static byte[] readBinaryFile(Context context, String fileName) {
		byte[] result = null;
		// The existence check uses the same directory that openFileInput resolves names against. A
		// missing file skips reading and returns null.
		File file = new File(context.getFilesDir().getPath()+"/"+ fileName);
		if (file.exists()) {
			// Data is copied in 1024-byte chunks until read returns -1, so files of any size are
			// collected.
			byte[] readData = new byte[1024];
			InputStream fis = null;
			ByteArrayOutputStream bos = null;
			try {
				fis = context.openFileInput(fileName);
				bos = new ByteArrayOutputStream();
				while (true) {
					int readSize = fis.read(readData);
					if (readSize == -1) {
						break;
					}
					bos.write(readData, 0, readSize);
				}
				// Any exception leaves result null, so callers cannot tell a read failure from a
				// missing file. Close errors are ignored.
				result = bos.toByteArray();
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	//read file as String
	public static String readFile(Context context, String fileName) {
		String result = null;
		byte[] readData = readBinaryFile(context, fileName);
		if (readData != null) {
			result = new String(readData);
		}
		return result;
	}
	
	//write binary data to file
	public static void writeBinaryFile(Context context, byte[] data,
			String fileName) {
		OutputStream fos = null;
		try {
			// MODE_PRIVATE truncates any existing file, so each call replaces the contents rather
			// than appending.
			fos = context.openFileOutput(fileName,
					android.content.Context.MODE_PRIVATE);
			// null data only empties the file
			if (data != null) {
				fos.write(data, 0, data.length);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	//write String to file
	public static void writeFile(Context context, String data, String fileName) {
		// A null String throws NullPointerException here, unlike the null byte array that
		// writeBinaryFile accepts.
		writeBinaryFile(context, data.getBytes(), fileName);
	}
}
