/*
 * Saves and loads whole text files in the app's private storage, used for the bus line, station
 * and route JSON.
 */
package com.lanbelia.db;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalFileManager {
	public final static String BUS_LINE_FILE_NAME = "busline";
	public final static String BUS_STATION_FILE_NAME = "busStation";
	public final static String BUS_ROUTE_FILE_NAME = "busRoute";
	
	/**
	 * Returns 1 on success and 0 if the file cannot be opened or written; MODE_PRIVATE replaces
	 * any existing content.
	 */
	public int saveFile(Context mcontext, String fileName, String msglist){
		int flag = 1;
		try {
			// 参数1 文件名字 参数2 写入模式
			FileOutputStream fos = mcontext.openFileOutput(fileName, 
					Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, matching toString in getFile.
			fos.write(msglist.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			flag = 0;
		} catch (IOException e) {
			flag = 0;
		}
		return flag;
	}
	
	/**
	 * Returns the whole file as a string, or an empty string if it is missing or a read fails; the
	 * 1024-byte buffer only sets the chunk size.
	 */
	public String getFile(Context mcontext, String fileName){
		String res = "";
		try {
			FileInputStream fis = mcontext.openFileInput(fileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
				baos.flush();
			}
			baos.close();
			fis.close();
			res = baos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		return res;
	}

}
