/*
 * Stores and reads avatar URLs keyed by user id in the avatarUrl table, and also reads grouped
 * private letters and a table row count. The constructor obtains the shared helper once, and each
 * method then asks it for a writable database and runs one SQL statement with bound arguments.
 */
package com.miviren.voyager.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miviren.voyager.bean.PrivateLetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvatarUrlBiz {

    private DBOpenHelper helper;
    private Context context;

    public AvatarUrlBiz(Context context){
        this.context=context;
        this.helper = DBOpenHelper.getInstance(context);
    }

    /**
     * avatarUrl has no key or uniqueness on id, so calling save twice for one id leaves two rows
     * rather than replacing the first.
     */
    public void save(int id,String url){
        SQLiteDatabase db =  helper.getWritableDatabase();
        db.execSQL("insert into avatarUrl(id,url) values(?,?)", new Object[]{id,url});
    }

    public void delete(Integer id){
        SQLiteDatabase db =  helper.getWritableDatabase();
        db.execSQL("delete from avatarUrl where id=? ", new Object[]{id});
    }

    public void update(Integer id,String url){
        SQLiteDatabase db =  helper.getWritableDatabase();
        db.execSQL("update avatarUrl set url=? where id=? ", new Object[]{url,id});
    }

    //通过用户id查找url
    public List<String> find(Integer id){
        // Column 1 is url, since avatarUrl is created as (id, url); the collected list is then
        // reversed, so rows that the cursor gave as a, b come back as [b, a], and an id with no
        // rows yields an empty list.
        List<String> list=new ArrayList<String>();
        SQLiteDatabase db =  helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from avatarUrl where id=?",new String[]{""+id});
        while(cursor.moveToNext()){
            list.add(cursor.getString(1));
        }
        Collections.reverse(list);
        cursor.close();
        return list;
    }

    public List<PrivateLetter> findGroupByThread(Integer account){
        List<PrivateLetter> list=new ArrayList<PrivateLetter>();
        SQLiteDatabase db =  helper.getWritableDatabase();
        // group by name gives one row per correspondent; the fixed indexes 0 to 7 follow the
        // column order in the privateLetter create statement.
        Cursor cursor = db.rawQuery("select * from privateLetter where  account=? group by name",new String[]{""+account});
        while(cursor.moveToNext()){
            PrivateLetter privateLetter = new PrivateLetter();
            privateLetter.id=cursor.getInt(0);
            privateLetter.name=cursor.getInt(1);
            privateLetter.letterContext=cursor.getString(2);
            privateLetter.letterImagePath=cursor.getString(3);
            privateLetter.letterTime=cursor.getString(4);
            privateLetter.account=cursor.getInt(5);
            privateLetter.state=cursor.getInt(6);
            privateLetter.nickName=cursor.getString(7);
            list.add(privateLetter);
            Collections.reverse(list);
        }
        cursor.close();
        return list;
    }


    /**
     * count(*) always yields exactly one row, so moveToFirst lands on it; both the cursor and the
     * database handle are closed before returning.
     */
    public long getCount() {
        SQLiteDatabase db =  helper.getWritableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from movie", null);
        cursor1.moveToFirst();
        long count = cursor1.getLong(0);
        cursor1.close();
        db.close();

        return count;


    }

}
