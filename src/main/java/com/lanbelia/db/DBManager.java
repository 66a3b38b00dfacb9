/*
 * Keeps the app's SQLite database file, database.db, in the app's data directory, and can delete
 * it, open or create it, close it, or replace it with bytes copied from a stream. Constructing a
 * DBManager repoints the shared static DB_PATH, which the static createDBFile also reads, so an
 * instance should exist before a copy is made. openDatabase keeps the handle it returns in a field
 * so that closeDatabase can close that same handle.
 */
package com.lanbelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.lanbelia.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
    private static final int BUFFER_SIZE = 40000;
    public static final String PACKAGE_NAME = "com.bririvio.traffic";
    public static final String DB_NAME = "database.db"; // 保存的数据库文件名
    /**
     * "/data/data/com.bririvio.traffic" until a DBManager is made; then the app's own data directory.
     */
    public static String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME; // 在手机里存放数据库的目录
    private SQLiteDatabase database;
    @SuppressWarnings("unused")
    private Context context;
    private SharedPreferencesUtil sPU ;
    public DBManager(Context context) {
        this.context = context;
        DB_PATH = context.getApplicationInfo().dataDir;
    }

    /**
     * Only deletes any existing file at DB_PATH/database.db, so the next openDatabase call makes a
     * new empty database there.
     */
    public void createDatabase() {
        String dbfile = DB_PATH + "/" + DB_NAME;
        File tempFile = new File(dbfile);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    public SQLiteDatabase openDatabase() {
        database = this.openDatabase(DB_PATH + "/" + DB_NAME);
        return database;
    }

    /**
     * Closes the handle from the last openDatabase call; the field is null before any open and
     * after an open that failed.
     */
    public void closeDatabase(){
        database.close();
    }
    
    /**
     * openOrCreateDatabase makes the file if it is absent; any failure is logged and null is
     * returned instead of an exception.
     */
    private SQLiteDatabase openDatabase(String dbfile) {
        SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            } catch (Exception e) {
                Log.e("Database", "creat database exception");
                e.printStackTrace();
            }
        return database;
    }

    public static void createDBFile(InputStream ins) throws IOException {
        String dbfile = DB_PATH + "/" + DB_NAME;
        File tempFile = new File(dbfile);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // True unless the delete above failed; in that case the old file is kept and nothing is
        // copied.
        if (!(new File(dbfile).exists())) {
            FileOutputStream fos = new FileOutputStream(dbfile);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // Each read fills at most 40000 bytes, so a 100000-byte stream needs at least
                // three passes (40000, 40000, 20000 when reads fill the buffer); the loop ends
                // when read returns -1.
                while ((count = ins.read(buffer)) > 0) {
                    System.out.println("buffer count="+ count);
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
            } finally {
                // Both streams are closed even if a write throws, so the caller must not reuse ins
                // afterwards.
                fos.close();
                ins.close();
            }
        }
    }
}
