/*
 * Persists log entries in the logInfo table and reads them back per journey. The constructor gets
 * a writable database from the shared helper once and keeps it in a field, and save, delete,
 * update and find all go through that one handle. find maps each row back to a LogInfo by column
 * name, newest first.
 */
package com.miviren.voyager.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miviren.voyager.bean.LogInfo;

import java.util.ArrayList;
import java.util.List;

public class LogInfoBiz {
    private DBOpenHelper helper;
    private Context context;
    /**
     * Opened once in the constructor and reused by every method, so the helper must not be closed
     * while this object is in use.
     */
    SQLiteDatabase db ;
    public LogInfoBiz(Context context){
        this.context=context;
        this.helper = DBOpenHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Copies each LogInfo field into the column of the same name, except that the date goes into
     * the letterTime column; id is left out so SQLite assigns it.
     */
    public long save(LogInfo logInfo){
        ContentValues initialValues = new ContentValues();
        initialValues.put("journeyId",logInfo.getJourneyId());
        initialValues.put("logContent",logInfo.getLogContent());
        initialValues.put("imagePath1",logInfo.getImagePath1());
        initialValues.put("imagePath2",logInfo.getImagePath2());
        initialValues.put("imagePath3",logInfo.getImagePath3());
        initialValues.put("imagePath4",logInfo.getImagePath4());
        initialValues.put("imagePath5",logInfo.getImagePath5());
        initialValues.put("imagePath6",logInfo.getImagePath6());
        initialValues.put("imagePath7",logInfo.getImagePath7());
        initialValues.put("imagePath8",logInfo.getImagePath8());
        initialValues.put("imagePath9",logInfo.getImagePath9());
        initialValues.put("letterTime",logInfo.getDate());
        initialValues.put("state",logInfo.getState());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long id = db.insert("logInfo",null,initialValues);
        return id;
    }

    public void delete(Integer id){
        db.execSQL("delete from logInfo where id=? ", new Object[]{id});
    }

    /**
     * Always writes state 1 for the given row, whatever its current state; no other state value is
     * set here.
     */
    public void update(Integer id){
        db.execSQL("update logInfo set state=? where id=? ", new Object[]{1,id});
    }

    public List<LogInfo> find(Integer journeyId) {
        List<LogInfo> logInfoList = new ArrayList<LogInfo>();
        // Sorting by id descending lists the latest inserted entries first, since id is
        // autoincrement.
        Cursor cursor = db.rawQuery("select * from logInfo where journeyId=?order by id desc ",new String[]{""+journeyId});
        // With no matching rows the loop is skipped and an empty list is returned; the cursor is
        // still closed below.
        if(cursor!=null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                LogInfo logInfo = new LogInfo();
                // Looking columns up by name keeps this mapping correct even if the column order
                // in the schema changes.
                logInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                logInfo.setJourneyId(cursor.getInt(cursor.getColumnIndex("journeyId")));
                logInfo.setLogContent(cursor.getString(cursor.getColumnIndex("logContent")));
                logInfo.setImagePath1(cursor.getString(cursor.getColumnIndex("imagePath1")));
                logInfo.setImagePath2(cursor.getString(cursor.getColumnIndex("imagePath2")));
                logInfo.setImagePath3(cursor.getString(cursor.getColumnIndex("imagePath3")));
                logInfo.setImagePath4(cursor.getString(cursor.getColumnIndex("imagePath4")));
                logInfo.setImagePath5(cursor.getString(cursor.getColumnIndex("imagePath5")));
                logInfo.setImagePath6(cursor.getString(cursor.getColumnIndex("imagePath6")));
                logInfo.setImagePath7(cursor.getString(cursor.getColumnIndex("imagePath7")));
                logInfo.setImagePath8(cursor.getString(cursor.getColumnIndex("imagePath8")));
                logInfo.setImagePath9(cursor.getString(cursor.getColumnIndex("imagePath9")));
                logInfo.setDate(cursor.getString(cursor.getColumnIndex("letterTime")));
                logInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
                logInfoList.add(logInfo);
            }
        }
        cursor.close();
        return logInfoList;
    }
}
