/*
 * Keeps three SQLite tables on the device: a list table of text keyed by a mode, a registration
 * table holding a serialized string map per package with a status, and a name-keyed table of
 * base64 text. Each public method takes the shared static lock, opens the database, runs one query
 * or one transaction, and closes the database before returning, so callers need no call order.
 * Lookups age rows by their stored millisecond creation time against windows of 15 minutes, 1
 * hour, 1 day or 3 days, and the remove methods delete rows past 1 hour, 2 days or 30 days.
 * Exceptions inside each method are caught, so reads then return null or false and writes roll
 * back.
 */
package net.dranoto.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.dranoto.sdk.entity.RegistCPI;

final class ComDB extends SQLiteOpenHelper {

	
	private static final String _DB_NAME = "dranoto.db";
	private static final int _DB_VERSION = 1;
	/**
	 * Static, so every ComDB instance in the process serializes through it; holding it from open
	 * to close keeps one method from closing the database while another method of this class is
	 * still using it.
	 */
	private static final Object _LOCK = new Object();
	
	
	//Regist CPI
	public static final class _CPIRegistRow{
		/**
		 * Column names of the registration table; STATUS is text and is written as "0" when a row
		 * is created.
		 */
		public static final String ID = "id";
		public static final String CREATE_TIME = "time";
		public static final String PACKAGE = "package";
		public static final String DATA = "data";
		public static final String STATUS = "status";
	}
	
	private static final String _CPI_REGIST = "dranoto_cpi_regist";
	/**
	 * CREATE_TIME is declared LONG, which SQLite gives numeric affinity, so the string cutoffs
	 * bound in the where clauses below are compared as numbers. DATA defaults to an empty blob,
	 * which toObject turns into null.
	 */
	private static final String CREATE_TABLE_CPI_REGIST =
			"CREATE TABLE IF NOT EXISTS " + _CPI_REGIST + "( " +
			_CPIRegistRow.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
			_CPIRegistRow.PACKAGE + " TEXT" + " NOT NULL DEFAULT ''" + ", " +
			_CPIRegistRow.DATA + " BLOB" + " NOT NULL DEFAULT ''" + ", " +
			_CPIRegistRow.STATUS + " TEXT" + " NOT NULL DEFAULT '0'" + ", " +
			_CPIRegistRow.CREATE_TIME + " LONG" + " NOT NULL DEFAULT 0" + ");";
	
	
	//CPI List
	public static final class _CPIListRow{
		public static final String ID = "id";
		public static final String MODE = "mode";
		public static final String CREATE_TIME = "time";
		public static final String DATA = "data";
	}
	private static final String _CPI_LIST = "dranoto_cpi_list";
	/**
	 * One row per insert; several rows may share a mode, and the finders pick the newest.
	 */
	private static final String CREATE_TABLE_CPI_LIST =
			"CREATE TABLE IF NOT EXISTS " + _CPI_LIST + "( " +
			_CPIListRow.ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
			_CPIListRow.MODE + " TEXT NOT NULL DEFAULT ''" + ", " +
			_CPIListRow.DATA + " TEXT DEFAULT ''" + ", " +
			_CPIListRow.CREATE_TIME + " LONG " + "NOT NULL DEFAULT 0" + ");";
	
	//bmp base64
	public static final class _BmpBase64Row{
		public static final String NAME = "name";
		public static final String DATA = "data";
		public static final String CREATE_TIME = "time";
	}
	
	private static final String _BMP_BASE64 = "dranoto_bmp_base64";
	/**
	 * NAME is the primary key, so there is at most one row per name; createBmpBase64 relies on
	 * this to update in place.
	 */
	private static final String CREATE_TABLE_BMP_BASE64 =
			"CREATE TABLE IF NOT EXISTS " + _BMP_BASE64 + "( " +
			_BmpBase64Row.NAME + " TEXT PRIMARY KEY" + ", " +
			_BmpBase64Row.DATA + " TEXT" + " NOT NULL DEFAULT ''" + ", " +
			_BmpBase64Row.CREATE_TIME + " INTEGER" + " NOT NULL DEFAULT 0" + ");";

	
	
	// The constructor
    public ComDB(Context context) {
    	// A fixed file name and schema version 1; onCreate runs only when the file does not exist
    	// yet.
    	super(context, _DB_NAME, null, _DB_VERSION);
	}
	
	/**
	 * Create the tables
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three CREATE statements share one transaction: if one throws, the catch skips
		// setTransactionSuccessful and endTransaction rolls back all of them.
		try{
			db.beginTransaction();
			db.execSQL(CREATE_TABLE_CPI_REGIST);
			db.execSQL(CREATE_TABLE_CPI_LIST);
			db.execSQL(CREATE_TABLE_BMP_BASE64);
			db.setTransactionSuccessful();
		}catch (Exception e) {
			
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}
	
	///////////////
	
	/**
	 * Create CPI List
	 */
	public void createCPIList(final String mode, final String data){
		// Always inserts a new row; nothing is replaced, so repeated calls for one mode build
		// history that removeCPIListByOld trims.
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(_CPIListRow.MODE, mode);
				values.put(_CPIListRow.DATA, data);
				values.put(_CPIListRow.CREATE_TIME, System.currentTimeMillis());
				db.insert(_CPI_LIST, null, values);
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				// endTransaction commits only when setTransactionSuccessful was reached; otherwise
				// the insert is rolled back before the database is closed.
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	/**
	 * Find the latest CPI list by mode within the last 15min
	 */
	public String findCPIList(String mode){
		synchronized (_LOCK) {
			String result = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try{
				String modeWhere = _CPIListRow.MODE + " = ?" + " AND " + _CPIListRow.CREATE_TIME + " >= ?";
				String modeOrderBy = _CPIListRow.CREATE_TIME + " DESC";
				// Example: at now = 1,000,000,000 ms the cutoff is 1,000,000,000 − 900,000 =
				// 999,100,000, and rows at or after it match; the DESC order plus moveToFirst
				// yields the newest match.
				long currentTime = System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS*15;
				cursor = db.query(_CPI_LIST, new String[]{_CPIListRow.DATA},
						modeWhere, new String[]{mode, String.valueOf(currentTime)},
						null, null, modeOrderBy);
				if(cursor.moveToFirst()){
					result = cursor.getString(0);
				}
			}catch(Exception e){
			
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null)db.close();}catch(Exception e){}
			}
			return result;
		}
	}
	
	/**
	 * Find the latest CPI list by mode within the last day
	 */
	public String findCPIListOneDay(String mode){
		synchronized (_LOCK) {
			String result = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try{
				String modeWhere = _CPIListRow.MODE + " = ?" + " AND " + _CPIListRow.CREATE_TIME + " >= ?";
				String modeOrderBy = _CPIListRow.CREATE_TIME + " DESC";
				// Same lookup as findCPIList but with a 86,400,000 ms window, so it can return a
				// row the 15-minute lookup no longer sees.
				long currentTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
				cursor = db.query(_CPI_LIST, new String[]{_CPIListRow.DATA},
						modeWhere, new String[]{mode, String.valueOf(currentTime)},
						null, null, modeOrderBy);
				if(cursor.moveToFirst()){
					result = cursor.getString(0);
				}
			}catch(Exception e){
			
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null)db.close();}catch(Exception e){}
			}
			return result;
		}
	}
	
	
	/**
	 * Remove the CPI lists older than 2 days
	 */
	public void removeCPIListByOld(){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				
				String where = _CPIListRow.CREATE_TIME + " < ?";
				// Cutoff is 2 × 86,400,000 = 172,800,000 ms back; strict less-than keeps a row
				// stamped exactly at the cutoff.
				long currentTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS*2;
				db.delete(_CPI_LIST, where, new String[]{String.valueOf(currentTime)});
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	////////////  Regist CPI
	
	/**
	 * Create a CPI registration record
	 */
	public void createCPIRegist(String pkgName, HashMap<String, String> data){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(_CPIRegistRow.PACKAGE, pkgName);
				// toByte returns null when the map is null or cannot be serialized; DATA is NOT
				// NULL, so SQLiteDatabase.insert then fails, returns −1 without throwing, and no
				// row is added.
				values.put(_CPIRegistRow.DATA, toByte(data));
				values.put(_CPIRegistRow.STATUS, "0");
				values.put(_CPIRegistRow.CREATE_TIME,System.currentTimeMillis());
				db.insert(_CPI_REGIST, null, values);
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	/**
	 * Find if CPI registered already in a hour
	 */
	public boolean isCPIRegist(String pkgName){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			boolean retFlg = false;
			try{
				long currentTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
				String where = _CPIRegistRow.PACKAGE + " = ?" + " AND " + _CPIRegistRow.CREATE_TIME + " >= ?";
				// Only existence matters, so any one row for the package in the last 3,600,000 ms
				// gives true, however many there are.
				cursor = db.query(_CPI_REGIST, new String[]{_CPIRegistRow.PACKAGE}, where, new String[]{pkgName, String.valueOf(currentTime)}, null, null, null);
				if(cursor.moveToFirst()){
					retFlg = true;
				}
			}catch(Exception e){
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null)db.close();}catch(Exception e){}
			}
			
			return retFlg;
		}
	}
	
	/**
	 * Find the latest CPI registered info by package name
	 */
	public RegistCPI findCPIRegist(String pkgName){
		synchronized (_LOCK) {
			RegistCPI regCpi = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try{
				String where = _CPIRegistRow.PACKAGE + " = ?";
				String orderby = _CPIRegistRow.CREATE_TIME + " DESC";
				// The projection order fixes the cursor indexes read below: 0 id, 1 package, 2
				// time, 3 data, 4 status; reordering it breaks the RegistCPI construction.
				cursor = db.query(_CPI_REGIST, new String[]{_CPIRegistRow.ID, _CPIRegistRow.PACKAGE, _CPIRegistRow.CREATE_TIME, 
						_CPIRegistRow.DATA, _CPIRegistRow.STATUS}, 
						where, 
						new String[]{pkgName}, 
						null, null, orderby);
				if(cursor.moveToFirst()){
					// An empty or unreadable blob gives null params rather than an exception; a
					// blob holding another type throws ClassCastException here, which the catch
					// turns into a null result.
					HashMap<String, String> params = toObject(cursor.getBlob(3));
					regCpi = new RegistCPI(cursor.getInt(0),
							cursor.getString(1),
							cursor.getLong(2),
							params,
							cursor.getString(4));
				}
			}catch(Exception e){
			
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null)db.close();}catch(Exception e){}
			}
			
			return regCpi;
		}
	}

	/**
	 * Remove the CPI data older than 1H
	 */
	public void removeCPIRegist(){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				
				String where = _CPIRegistRow.CREATE_TIME + " < ?";
				// Deletes rows of every package older than one hour, which is the same window
				// isCPIRegist checks, so a deleted row would no longer have counted anyway.
				long currentTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
				db.delete(_CPI_REGIST, where, new String[]{String.valueOf(currentTime)});
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
		
	/**
	 * Remove CPI data by package name, and all data older than 1H
	 */
	public void removeCPIRegistByPkgName(String pkgName){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				
				// OR, not AND: every row of the given package goes regardless of age, and rows of
				// any package older than one hour go too.
				String where = _CPIRegistRow.PACKAGE + " = ?" + " OR " + _CPIRegistRow.CREATE_TIME + " < ?";
				long currentTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
				db.delete(_CPI_REGIST, where, new String[]{pkgName, String.valueOf(currentTime)});
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	
	///////////
	
	/**
	 * Create bmp base64 data by name
	 */
	public void createBmpBase64(String name, String data){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			try{
				db.beginTransaction();
				String where = _BmpBase64Row.NAME + " = ?";
				// The lookup runs inside the write transaction and under the lock, so the
				// exists-check and the insert or update act as one step.
				cursor = db.query(_BMP_BASE64, new String[]{_BmpBase64Row.CREATE_TIME}, where,
						new String[]{name}, null, null, null);
				
				//If exist, update. elsewhere insert
				if(cursor.moveToFirst()){
					long beforeTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS * 3;
					long queryBeforeTime = cursor.getLong(0);
					
					//Update after 3days
					if(queryBeforeTime < beforeTime){
						ContentValues values = new ContentValues();
						values.put(_BmpBase64Row.DATA, data);
						values.put(_BmpBase64Row.CREATE_TIME, System.currentTimeMillis());
						db.update(_BMP_BASE64, values, 
								_BmpBase64Row.NAME + " = ?", 
								new String[]{name});
					}
				}else{
					ContentValues values = new ContentValues();
					values.put(_BmpBase64Row.NAME, name);
					values.put(_BmpBase64Row.DATA, data);
					values.put(_BmpBase64Row.CREATE_TIME, System.currentTimeMillis());
					db.insert(_BMP_BASE64, null, values);
				}
				
				
				db.setTransactionSuccessful();
				
			}catch (Exception e) {
				
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	
	/**
	 * Load bmp base64 data by name
	 * @param forceFlg true:direct query,false:only data saved within 3days
	 */
	public String loadBmpBase64(String name, boolean forceFlg){
		synchronized (_LOCK) {
			String result = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			try{
				// When true the age is ignored; when false a strict greater-than against a 3-day
				// cutoff is used, so a row stamped exactly at the cutoff returns null.
				if(forceFlg){
					String where = _BmpBase64Row.NAME + " = ?";
					cursor = db.query(_BMP_BASE64, new String[]{_BmpBase64Row.DATA}, where,
							new String[]{name}, null, null, null);
					
					if(cursor.moveToFirst()){
						result = cursor.getString(0);
					}
				}else{
					// A row that createBmpBase64 declined to refresh is younger than this cutoff,
					// so it is still returned here.
					long lastTime = System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS;
					String where = _BmpBase64Row.NAME + " = ?" + " AND " + _BmpBase64Row.CREATE_TIME + " > ?";
					cursor = db.query(_BMP_BASE64, new String[]{_BmpBase64Row.DATA}, where,
							new String[]{name, String.valueOf(lastTime)}, null, null, null);
					
					if(cursor.moveToFirst()){
						result = cursor.getString(0);
					}
				}
				
			}catch(Exception e){
			
			}finally{
				try{if(cursor!=null)cursor.close();}catch(Exception e){}
				try{if(db!=null)db.close();}catch(Exception e){}
			}
			
			return result;
		}
	}
	
	/**
	 * Remove all data older than 30 days
	 */
	public void removeBmpBase64(){
		synchronized (_LOCK) {
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.beginTransaction();
				
				String where = _BmpBase64Row.CREATE_TIME + " < ?";
				// 30 days is 2,592,000,000 ms, beyond int range; the long operands keep the
				// product from overflowing.
				long currentTime = System.currentTimeMillis() - 30L * DateUtils.DAY_IN_MILLIS;
				db.delete(_BMP_BASE64, where, new String[]{String.valueOf(currentTime)});
				db.setTransactionSuccessful();
			}catch(Exception e){
			
			}finally{
				try{if(db!=null){db.endTransaction();db.close();}}catch(Exception e2){}
			}
		}
	}
	
	///////////////////////
	
	/**
	 * byte trans object to byte
	 */
	private byte[] toByte(Object paramObj) {
		// Returns null for null input or when serialization throws, for example on a
		// non-Serializable object.
		byte[] returnBytes = null;
		if (paramObj != null) {
			ByteArrayOutputStream byteArrayOut = null;
			ObjectOutputStream objectOut = null;
			try {
				byteArrayOut = new ByteArrayOutputStream();
				objectOut = new ObjectOutputStream(byteArrayOut);
				// The whole object graph must be Serializable; a HashMap of String keys and values
				// is.
				objectOut.writeObject(paramObj);
				returnBytes = byteArrayOut.toByteArray();
			} catch (Exception ex) {
				
			} finally {
				try {
					// Only the byte stream is closed here.
					if(byteArrayOut!=null) byteArrayOut.close();
				} catch (Exception caught) {
				}
			}
		}
		return returnBytes;
	}
	
	/**
	 * byte trans object
	 */
	private <E> E toObject(byte[] paramBytes){
		Object returnObj = null;
		// Null or zero-length input skips reading and yields null; the empty default blob of DATA
		// ends up here.
		if(paramBytes!=null && paramBytes.length!=0){
			try{
				ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(paramBytes);
				ObjectInputStream objectIn = new ObjectInputStream(byteArrayIn);
				returnObj = objectIn.readObject();
			}catch(Exception ex){
				
			}
		}
		// Unchecked cast: the type is only checked where the caller assigns the result, so a
		// mismatch throws there, not here.
		return (E)returnObj;
	}
}
