/*
 * Opens the blog list database and creates its blog_list table. One method sets a blog's mode by
 * row id, and another reads a blog's mode by title.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlogListOpenHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	Context _context;
	
	public BlogListOpenHelper(Context context) {
		super(context, "blog_list_test.db", null, DB_VERSION );
		_context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE blog_list("
				+ "_id INTEGER primary key AUTOINCREMENT,"
				+ "title TEXT NOT NULL," 
				+ "link TEXT NULL,"
				+ "rss TEXT NULL," 
				+ "mode TEXT NULL" 
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Both values are bound as parameters. SQLite converts the id text to match the integer _id
	 * column.
	 */
	public void changeMode(SQLiteDatabase db, String id, String mode) {
		String sql = "UPDATE blog_list SET mode=? WHERE _id=?;";
		db.execSQL(sql, new Object[] { mode, id });
	}

	/**
	 * Returns true when the first row with this title has a mode other than "1". A row with that
	 * title must exist, and its mode must be non-null.
	 */
	public boolean exists(SQLiteDatabase db, String siteName) {
		String sql = "select title,mode from blog_list WHERE title=?";
		Cursor c = db.rawQuery(sql, new String[] { siteName });
		c.moveToFirst();
		String m = c.getString(1);
		c.close();
		
		return !m.equals("1");
	}

}
