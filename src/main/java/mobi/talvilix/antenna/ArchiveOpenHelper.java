/*
 * Opens the archive database and defines its one archive table of saved articles, with title and
 * link required and every other column nullable.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArchiveOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes the next open call onUpgrade, which drops the table and all its
	 * rows before building it again.
	 */
	private static final int DB_VERSION = 4;
	
	public ArchiveOpenHelper(Context context){
		super(context, "archive_test.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String sql = "CREATE TABLE archive("
							+ "_id INTEGER primary key AUTOINCREMENT,"
							+ "title TEXT NOT NULL,"
							+ "link TEXT NOT NULL,"
							+ "site TEXT NULL,"
							+ "cate TEXT NULL,"
							+ "tag TEXT NULL,"
							+ "thumb TEXT NULL,"
							+ "pubDate TEXT NULL,"
							+ "acc TXET NULL"
							+ ");";
		db.execSQL(sql);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		String sql = "DROP TABLE archive";
		db.execSQL(sql);
		onCreate(db);
	}
}
