/*
 * Downloads the blog list feed on a background thread. Each item becomes a BlogListItem in the
 * shared adapter and a blog_list row with mode "0". A progress dialog shows before the work starts
 * and closes when it ends, and then the adapter is set on the list view. Items parsed before any
 * failure stay in both the adapter and the table.
 */
package mobi.talvilix.antenna;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class BlogListXmlParser extends
		AsyncTask<String, Integer, BlogListAdapter> {

	private ListView _listView;
	private BlogListAdapter _adapter;
	private BlogListActivity _activity;

	
	private ProgressDialog _dialog;
	
	public BlogListXmlParser(BlogListActivity activity, BlogListAdapter adapter, ListView listView) {
		_activity = activity;
		_adapter = adapter;
		_listView = listView;
	}
	
	@Override
	protected void onPreExecute() {
		_dialog = new ProgressDialog(_activity);
		_dialog.setMessage("ブログ一覧取得中...");
		_dialog.show();
	}
	

	@Override
	protected void onPostExecute(BlogListAdapter result) {
		_dialog.dismiss();
		_listView.setAdapter(result);
	}

	@Override
	protected BlogListAdapter doInBackground(final String... params) {
		BlogListAdapter result = _adapter;
		try {
			// Only the first URL is used. Any failure is printed and the shared adapter is kept.
			URL url = new URL(params[0]);
			InputStream is = url.openConnection().getInputStream();
			result = parse(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public BlogListAdapter parse(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			BlogListItem currentItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// Title tags are read only after an item has started, so a channel-level title
					// before the first item is skipped.
					if (tag.equals("item")) {
						currentItem = new BlogListItem();
					} else if (currentItem != null) {
						if (tag.equals("title")) {
							currentItem.setTitle(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("item")) {
						_adapter.add(currentItem);
						
					/*
					* DB格納
					*/
						BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
						// The item is already in the adapter, but it is the same object, so the
						// mode and ID set below still show in the list.
						SQLiteDatabase db = helper.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("title", currentItem.getTitle());
						values.put("mode", 0);
						currentItem.setMode("0");
						// insert returns the new row id, or -1 when the row can't be written, for
						// example when the item had no title for the NOT NULL column.
						currentItem.setID(String.valueOf(db.insert("blog_list", null, values)));
						helper.close();
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {

		}

		return _adapter;

	}

}
