/*
 * Opens the favorite_test.db SQLite file and creates its favorite table the first time the
 * database is opened. Title and link are required, the other columns may be null, and SQLite
 * assigns _id on insert.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBの作成
 * 
 */
public class FavoriteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int DB_VERSION = 1;

	public FavoriteOpenHelper(Context c) {
		super(c,"favorite_test.db",null, DB_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		// お気に入りテーブル 'favorite'
		String query = 
		    "CREATE TABLE favorite("
			+ "_id INTEGER primary key AUTOINCREMENT,"
			+ "title TEXT NOT NULL,"
			+ "link TEXT NOT NULL,"
			+ "site TEXT NULL,"
			+ "cate TEXT NULL,"
			+ "tag TEXT NULL,"
			+ "thumb TEXT NULL,"
			+ "pubDate TEXT NULL"
			+ ");";
			 
			// クエリの実行
			db.execSQL(query);
	}

	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
