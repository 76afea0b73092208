/*
 * Downloads an XML feed in the background, turns each item element into an Item and appends it to
 * the adapter passed in, then shows that adapter in the list. onPreExecute runs first on the UI
 * thread, opening a progress dialog and counting blog_list rows; parse reads that count to decide
 * whether items are filtered by site. doInBackground feeds the URL given as the first parameter to
 * parse, and onPostExecute closes the dialog and sets the adapter.
 */
package mobi.talvilix.antenna;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * RSSパーサ/AsyncTaskクラス
 *
 */
public class CateXmlParser extends AsyncTask<String, Integer, ArchiveAdapter> {
	private CateActivity _activity;
	private ArchiveAdapter _adapter;
	private ListView _listView;
	private ProgressDialog _dialog;
	private int _blogListCount;
	
	public CateXmlParser(CateActivity activity, ArchiveAdapter adapter, ListView listView) {
		_activity   = activity;
		_adapter    = adapter;
		_listView   = listView;
	}
	
	@Override
	protected void onPreExecute() {
		_dialog = new ProgressDialog(_activity);
		_dialog.setMessage("記事データ取得中...");
		_dialog.show();
		
		/* データベースからブログリスト抽出 */
		BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		String select_sql = "SELECT _id,title,link,rss,mode FROM blog_list";
		Cursor c = db.rawQuery(select_sql, null);
		// Only the row count is kept; zero means every item is shown, otherwise items are filtered
		// by site in parse.
		_blogListCount = c.getCount();
		c.close();
		helper.close();
	}
	@Override
	protected void onPostExecute( ArchiveAdapter result ) {
		/* ダイアログを閉じる */
		_dialog.dismiss();
		
		// Read before the adapter is set again, so the index is the last row as counted before
		// this reset; e.g. 20 rows select index 19, and an empty list gives -1.
		int itemCount = _listView.getCount() - 1;
		/* リストにセット（メイン動作） */
		_listView.setAdapter(result);
		_listView.setSelection(itemCount);
	}
	
	/**
	 * One pass over pull-parser events: an item start tag makes a new Item, child tags inside it
	 * fill its fields, and the item end tag decides whether it is added. Tags before the first
	 * item are ignored because currentItem is still null. Any exception stops parsing but keeps
	 * the items added so far; the shared adapter is returned either way.
	 */
	public ArchiveAdapter parse(InputStream input) {
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			int eventType = parser.getEventType();
			Item   currentItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equals("item")) {
							currentItem = new Item();
						} else if (currentItem != null) {
							if (name.equals("title")) {
								currentItem.setTitle(parser.nextText());
							}
							if (name.equals("thumb")) {
								currentItem.setThumb(parser.nextText());
							}
							if (name.equals("pubDate")) {
								currentItem.setPubDate(parser.nextText());
							}
							if (name.equals("site")) {
								currentItem.setSite(parser.nextText());
							}
							if (name.equals("link")) {
								currentItem.setLink(parser.nextText());
							}
							if (name.equals("acc")) {
								currentItem.setAcc(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equals("item")) {
							/* ブログリストが空なら全件、そうでなければ登録済みサイトのみ追加 */
							if(_blogListCount == 0) {
								_adapter.add(currentItem);
							} else {
								// A helper is opened for each item to ask whether its site is in
								// the blog list; items whose site is not listed are dropped.
								BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
								SQLiteDatabase db = helper.getWritableDatabase();
								String site = currentItem.getSite();
								Boolean flg = helper.exists(db, site);
								helper.close();
								if(flg) {
									_adapter.add(currentItem);
								}
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}
		return _adapter;
	};

	@Override
	protected ArchiveAdapter doInBackground(String... params) {
		// Stays the shared adapter if the URL cannot be opened, so the rows shown stay.
		ArchiveAdapter adapter = _adapter;
		try {
			URL url = new URL(params[0]);
			InputStream is = url.openConnection().getInputStream();
			adapter = parse(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adapter;
	}
}
