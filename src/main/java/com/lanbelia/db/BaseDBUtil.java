package com.lanbelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of DBUtil: builds the content URIs of LanbeliaContentProvider and keeps the SD card
 * picture cache (the image file on the card, its url -> path record in picture_sdcard).
 */
public class BaseDBUtil {

    private static final String AUTHORITY = "com.lanbelia.bririvio.db";

    // SD卡图片缓存数据库
    private static final Uri PICTURE_SDCARD_DB_URI = build("picture_sdcard/");

    /**
     * content://com.lanbelia.bririvio.db/ + path, e.g. build("bus_line/").
     */
    protected static Uri build(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    /**
     * 读取SD卡中缓存的图片
     * 
     * @param imageUrl
     *            图片的网络地址
     * @return the cached bitmap, or null when the url has no record or its file can't be decoded
     */
    public static Bitmap getSDPicture(Context mContext, String imageUrl) {
        Bitmap bitmap = null;
        // The provider reads the selection as the url.
        Cursor cursor = mContext.getContentResolver().query(PICTURE_SDCARD_DB_URI, null,
                imageUrl, null, null);
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

    /**
     * 图片保存到SD卡，并记录 url 与文件路径
     * 
     * @param imageUrl
     *            图片的网络地址
     * @param realPath
     *            SD卡上的文件路径
     */
    public static void addSDPicture(Context mContext, Bitmap bitmap, String imageUrl, String realPath) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(realPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Nothing is recorded for a file that could not be written.
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", imageUrl);
        values.put("path", realPath);
        values.put("createtime", String.valueOf(System.currentTimeMillis()));
        mContext.getContentResolver().insert(PICTURE_SDCARD_DB_URI, values);
    }
}
