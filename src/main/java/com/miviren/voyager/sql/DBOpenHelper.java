/*
 * Opens the app's SQLite database and defines its three tables: private letters, log entries with
 * up to nine image paths, and avatar URLs. getInstance hands out one shared helper that the data
 * classes use to get their database handles. SQLiteOpenHelper calls onCreate when the database
 * file is first created and onUpgrade when the stored version is below the requested one.
 */
package com.miviren.voyager.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Created lazily on the first getInstance call and returned unchanged afterwards, so all
     * callers of getInstance share one helper.
     */
    private static DBOpenHelper uniqueInstance = null;

    public static DBOpenHelper getInstance(Context context){
        if(uniqueInstance==null){
            uniqueInstance = new DBOpenHelper(context);
        }
        return uniqueInstance;
    }

    private DBOpenHelper(Context context) {
        // Requests version 2, so a database stored at version 1 passes through onUpgrade when it
        // is opened.
        super(context, "ontheway.db", null, 2);
    }

    public DBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, 2);
    }

    public DBOpenHelper(Context context, int version) {
        super(context, "ontheway.db", null,2);
    }

    /**
     * Only this constructor passes a caller-chosen version through to SQLiteOpenHelper.
     */
    public DBOpenHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positional indexes that the readers use: id 0, name 1,
        // letterContext 2, letterImagePath 3, letterTime 4, account 5, state 6, nickName 7.
        db.execSQL("create table if not exists privateLetter(id integer primary key autoincrement," +
                "name integer," +
                "letterContext text," +
                "letterImagePath text," +
                "letterTime text," +
                "account integer," +
                "state integer,"+
                "nickName text)");
        db.execSQL("create table if not exists logInfo(id integer primary key autoincrement," +
                "journeyId integer," +
                "logContent text," +
                "imagePath1 text,"+
                "imagePath2 text,"+
                "imagePath3 text,"+
                "imagePath4 text,"+
                "imagePath5 text,"+
                "imagePath6 text,"+
                "imagePath7 text,"+
                "imagePath8 text,"+
                "imagePath9 text,"+
                "letterTime text," +
                "state integer)");
        db.execSQL("create table if not exists avatarUrl (id integer ,"+
                "url text)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("info", "DBOpenHelper.onUpgrade()");
        // Only privateLetter is dropped, so its rows are lost; because onCreate uses "if not
        // exists", logInfo and avatarUrl keep their data.
        db.execSQL("DROP TABLE IF EXISTS privateLetter");
        onCreate(db);
    }
}
