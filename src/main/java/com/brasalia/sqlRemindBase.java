/*
 * Stores reminders in one SQLite table of id, date text and reminder text, and turns rows back
 * into Remind objects. Writes go through addRemind or updateRemind; updateRemind first looks up an
 * existing row by date through findRemind and then inserts or overwrites, so the date acts as the
 * key callers use. listEntries and findRemind read columns by position 0, 1 and 2 and pull a
 * numeric reminder id out of the text with getIdFromReminder. Each delete overload ends in the
 * delete by row id.
 */
package com.brasalia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class sqlRemindBase extends SQLiteOpenHelper 
{
	static final String TABLE_NAME = "remind";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_DATE = "date";
	static final String COLUMN_REMIND = "remind";
	
	private Context context = null;
	/**
	 * The column order here fixes the indexes 0, 1 and 2 that listEntries and findRemind read, so
	 * reordering columns breaks those reads.
	 */
	private final String 
		CREATE_TABLE = 
				"create table " + TABLE_NAME + "(" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_DATE + " TEXT NOT NULL, "
					+ COLUMN_REMIND + " TEXT NOT NULL);";
	
	public sqlRemindBase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Any change of database version drops the table and recreates it empty, so stored
		// reminders do not survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public List<Remind> listEntries()
	{
		String query = "select * from " + TABLE_NAME;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		List<Remind> reminds = new ArrayList<Remind>();
		Cursor cursor = db.rawQuery(query, null);
		Remind aRemind;
		
		// A null cursor yields a null list, while a query with no rows yields an empty list, so
		// callers must handle both.
		if (null == cursor) {
			reminds = null;
			
		} else if (cursor.moveToFirst()) {		
			
		    do {
		    	int id = cursor.getInt(0);
		    	String date = cursor.getString(1);
		        String remind = cursor.getString(2);
		        
		        long idReminder = getIdFromReminder(remind);
		        
		        aRemind = new Remind(id, date, remind, idReminder);
		        
		        if (null != aRemind) {
		        	// A row equal to one already listed, as judged by Remind's equals, is kept
		        	// only once.
		        	if (!reminds.contains(aRemind)) {
		        		reminds.add(aRemind);
		        	}
		        }
		        
		    } while (cursor.moveToNext());
		}  // else lista vazia
		if (null != cursor) cursor.close();  // Fechando o cursor
		
		return reminds;
	}
	
	public void addRemind(Remind remind)
	{
		ContentValues values;

		values = new ContentValues();
		
		// When the date is null nothing is inserted and nothing is reported.
		if (null != remind.getDate()) {
			values.put(COLUMN_DATE, remind.getDate());
			
			// The remind column is NOT NULL, so missing text becomes an empty string, and the
			// caller's object is changed to match.
			if (null == remind.getRemind()) {
				remind.setRemind("");
			}
			values.put(COLUMN_REMIND, remind.getRemind());
			
			SQLiteDatabase db = this.getWritableDatabase();
			
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	public void updateRemind(Remind remind)
	{
		ContentValues values;
		
		// Works as an upsert keyed by date: for a Remind with id -1 and a date no row has,
		// findRemind returns null, the id stays -1 and the row is inserted; if a row with that
		// date exists, its id replaces the given one and that row is overwritten.
		if (null != remind.getDate()) {
			/* Verifica se o registro ja existe */
			Remind oldRemind = findRemind(COLUMN_DATE, remind.getDate());
			
			if (null != oldRemind) {
				remind.setId(oldRemind.getId());
			}
			
			if (-1 == remind.getId()) {	
				addRemind(remind);
				
			} else {
				values = new ContentValues();
				values.put(COLUMN_ID, remind.getId());
				values.put(COLUMN_DATE, remind.getDate());
				
				if (null == remind.getRemind()) {
					remind.setRemind("");
				}
				values.put(COLUMN_REMIND, remind.getRemind());
			
				SQLiteDatabase db = this.getWritableDatabase();
				
				db.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[] {""+remind.getId()});
			}
		}
	}
	
	public Remind findRemind(String strColumnName, String strData)
	{
	    // The column name is pasted into the SQL text and must name a real column; only the value
	    // is bound. Only the first matching row is returned.
	    String select = "select * from " 
	    	+ TABLE_NAME 
	    	+ " where " + strColumnName + " = ?";
	    SQLiteDatabase db = this.getReadableDatabase();
	  
	    Remind foundRemind = null;
	    // The value is bound as a parameter; null is matched as the text "null"
	    Cursor cursor = db.rawQuery(select, new String[] {String.valueOf(strData)});
	     
	    if (cursor != null) {
	    	    	
	        if(cursor.moveToFirst()) {
	        	int id = cursor.getInt(0);
	        	String date = cursor.getString(1);
	            String remind = cursor.getString(2);
	            
	            long idReminder = getIdFromReminder(remind);
	            
	            foundRemind = new Remind(id, date, remind, idReminder);
	        }
	        cursor.close();  // Fechando o cursor
	    }
		return foundRemind;
	}

	public void deleteRemind(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete(TABLE_NAME, COLUMN_ID + " = ? ", new String[] {""+id});
	}
	
	public void deleteRemind(String strDate)
	{
		Remind remind = findRemind(COLUMN_DATE, strDate);
		
		if (null != remind) {
			deleteRemind(remind.getId());
		}
	}
	
	public void deleteRemind(Remind remind)
	{
		if (null != remind) {
			deleteRemind(remind.getId());
		}
	}
	
	public List<Object> getValuesFromColumn(String strColumnName)
	{
		String query = "select * from " + TABLE_NAME + " where " 
				+ strColumnName + " IS NOT NULL ";
		SQLiteDatabase db = this.getReadableDatabase();

		List<Object> objects = new ArrayList<Object>();
		Cursor cursor = db.rawQuery(query, null);

		if (null == cursor) {
			objects = null;
			
		} else {
			if (cursor.moveToFirst()) {		
				Object value;
				
			    do {
			    	// getColumnIndex gives -1 for a column the query did not return, and such rows
			    	// add nothing.
			    	int indexColumn = cursor.getColumnIndex(strColumnName);
			    	
			    	if (-1 != indexColumn) {
			    		// Values of the id column come back as Integer and all others as String;
			    		// repeated values are listed once.
			    		if (COLUMN_ID.equals(strColumnName)) {
			    			value = cursor.getInt(indexColumn);
			    			
			    		} else {
				    		value = cursor.getString(indexColumn);
			    		}
			    		
			    		if (!objects.contains(value)) {
			    			objects.add(value);
			    		}
			    	}
			        
			    } while (cursor.moveToNext());
			}  // else lista vazia
			cursor.close();  // Fechando o cursor
		}
		
		return objects;
	}	

	public long getSQLDatabaseCount()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
		// The database is closed after counting; the next getReadableDatabase or
		// getWritableDatabase call opens it again.
		db.close();
		
		return count;
	}
	
	/**
	 * The part after Remind.beforeIdReminder, cut at the first Remind.afterIdReminder, is parsed
	 * as a long. If the before-marker is absent, the parse runs on the text from its start; text
	 * that does not parse gives -1.
	 */
	static long getIdFromReminder(String strRemind)
	{
		long idReminder = -1;
		int indexIdReminder = strRemind.indexOf(Remind.beforeIdReminder);
		
		if (-1 != indexIdReminder) {
			strRemind = strRemind.substring(indexIdReminder + Remind.beforeIdReminder.length());
		}
		
		indexIdReminder = strRemind.indexOf(Remind.afterIdReminder);
		
		if (-1 != indexIdReminder) {
			strRemind = strRemind.substring(0, indexIdReminder);
		}
		
		if (null != strRemind) {
			if (strRemind.length() > 0) {
				try {
					idReminder = Long.parseLong(strRemind);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		return idReminder;
	}
}
