/*
 * Stores private letters in the privateLetter table and answers queries about the letters between
 * one name and one owning account. Reads give the whole conversation, one row per correspondent,
 * or the count of letters with state 1, and update moves a pair's state-1 letters to state 2.
 * Every method fetches its own writable database from the shared helper. Rows are mapped to
 * PrivateLetter by column position 0 to 7, following the schema's column order.
 */
package com.miviren.voyager.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miviren.voyager.bean.PrivateLetter;

import java.util.ArrayList;
import java.util.List;

public class PrivateLetterBiz {

	private DBOpenHelper helper;
	private Context context;
    /**
     * Set in the constructor, but each method declares its own local db, which shadows this field.
     */
    SQLiteDatabase db ;

	public PrivateLetterBiz(Context context){
		this.context=context;
		this.helper = DBOpenHelper.getInstance(context);
        db = helper.getWritableDatabase();
	}

	public void save(PrivateLetter pl){
		SQLiteDatabase db =  helper.getWritableDatabase();
		// The bound values follow the listed column order, not the schema order; id is omitted so
		// autoincrement assigns it.
		db.execSQL("insert into privateLetter(name,account,letterContext,letterImagePath,letterTime,state,nickName) values(?,?,?,?,?,?,?)", new Object[]{pl.name,pl.account,pl.letterContext,pl.letterImagePath,pl.letterTime,pl.state,pl.nickName});

	}

	/**
	 * Removes the whole conversation between this name and account.
	 */
	public void delete(Integer name,Integer account){
		SQLiteDatabase db =  helper.getWritableDatabase();
		db.execSQL("delete from privateLetter where name=? and account=?", new Object[]{name,account});
	}
    /**
     * Removes every letter, for any account, whose letterImagePath equals the argument.
     */
    public void delete(String imagePath){
        SQLiteDatabase db =  helper.getWritableDatabase();
        db.execSQL("delete from privateLetter where letterImagePath=? ", new Object[]{imagePath});
    }
    public void deleteAll(){
        // Clears letters for all accounts; the table itself stays.
        helper.getWritableDatabase().execSQL("delete from privateLetter ;");
    }

	public void update(Integer name,Integer account){
		SQLiteDatabase db =  helper.getWritableDatabase();
		// Only state-1 letters are moved to state 2; for example, with three such letters
		// getCount(name, account) returns 3 before this call and 0 after it.
		db.execSQL("update privateLetter set state=? where name=? and account=? and state=1 ", new Object[]{2,name,account});
	}

	//通过用户名查找消息记录
	public List<PrivateLetter> find(Integer name,Integer account){
		List<PrivateLetter> list=new ArrayList<PrivateLetter>();
		SQLiteDatabase db =  helper.getWritableDatabase();
		// The integer keys are bound as strings; without an order by clause, rows come back in
		// whatever order SQLite returns them.
		Cursor cursor = db.rawQuery("select * from privateLetter where name=? and account=?",new String[]{""+name,""+account});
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
		}
		cursor.close();
		return list;
	}

	public List<PrivateLetter> findGroupByThread(Integer account){
		List<PrivateLetter> list=new ArrayList<PrivateLetter>();
        SQLiteDatabase db =  helper.getWritableDatabase();
        // One row per name, ordered by that row's id descending; the query does not fix which
        // letter of each group SQLite returns.
        Cursor cursor = db.rawQuery("select * from privateLetter where  account=? group by name order by id desc",new String[]{""+account});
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
		}
		cursor.close();
		return list;
	}

    public int getCount(int name,int account) {

        SQLiteDatabase db =  helper.getWritableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from privateLetter where name=? and account=? and state=1",new String[]{name+"",account+""});
        int count =0;
        // count(*) always returns one row, so this check always passes and count stays 0 only when
        // nothing matches.
        if (cursor1.moveToFirst()){
            count = cursor1.getInt(0);
        }
        cursor1.close();
        return count;
    }

    /**
     * True when the account has at least one state-1 letter with any correspondent, false when it
     * has none.
     */
    public boolean getCount(int account) {

        SQLiteDatabase db =  helper.getWritableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from privateLetter where account=? and state=1",new String[]{account+""});
        cursor1.moveToFirst();
        int count = cursor1.getInt(0);
        cursor1.close();

        if(count>0){
            return true;
        }else{
            return false;
        }
    }
    //发现个数
    public int getCount1(int account) {

        SQLiteDatabase db =  helper.getWritableDatabase();
        Cursor cursor1 = db.rawQuery("select count(*) from privateLetter where account=? and state=1",new String[]{account+""});
        cursor1.moveToFirst();
        int count = cursor1.getInt(0);
        cursor1.close();
        return count;
    }

}
