/*
 * Background task that downloads popular-article XML, builds an Item for each item element and
 * adds it to the adapter it was given. When the blog_list table has rows, it keeps only items
 * whose site appears there. onPreExecute counts those rows on the main thread, and doInBackground
 * fetches and parses the feed. onPostExecute then sets the filled adapter on the list view and
 * scrolls to where the new rows begin.
 */
package mobi.talvilix.antenna;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

public class PopXmlParser extends AsyncTask<String, Integer, ArchiveAdapter>
{
	/** アダプター */
	private ArchiveAdapter _adapter;

	/** リストビュー */
	private ListView _listView;

	/** アクティビティ */
	private MainActivity _activity;

	/** ブログリストの数 */
	private int _blogListCount;

	public PopXmlParser(MainActivity activity, ArchiveAdapter adapter, ListView listView)
	{
		_activity = activity;
		_adapter = adapter;
		_listView = listView;
		// Clears the activity's loadFlag as soon as a task is created, before it runs.
		_activity.loadFlag = false;
	}

	@Override
	protected void onPreExecute()
	{
		// Counts blog_list rows once per task. A count of zero means no site filter is applied
		// during parsing.
		BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT _id,title,link,rss,mode FROM blog_list", null);
		_blogListCount = c.getCount();
		c.close();
		helper.close();
	}

	@Override
	/** このメソッドは、メインスレッドで実行されます */
	protected void onPostExecute(ArchiveAdapter result)
	{
		// 追加分のアイテムを読み込ませるためにindexの位置をカウント
		int itemCount = _listView.getCount() - 1;
		// itemCount is taken before the new adapter is set and drops one row for the footer
		// button. With 20 articles plus the footer it is 20, the index of the first new row.
		_listView.setAdapter(result);
		_listView.setSelection(itemCount);
	}

	@Override
	protected ArchiveAdapter doInBackground(String... params)
	{
		// Stays the shared adapter if the connection or the stream fails, so the rows shown stay.
		ArchiveAdapter result = _adapter;
		try
		{
			// パースするURLを設定
			URL url = new URL(params[0]);
			// HTTP接続を開く
			URLConnection con = url.openConnection();
			InputStream is = con.getInputStream();

			// parse() returns _adapter itself, so result is the same object whether parsing
			// succeeds or not. Rows added before an exception stay in it.
			result = parse(is);
			is.close();
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public ArchiveAdapter parse(InputStream is)
	{
		try
		{
			// パーサーを取得
			XmlPullParser parser = Xml.newPullParser();
			// パースする要素を指定
			Item currentItem = null;
			parser.setInput(is, null);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = null;
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// Child tags count only after the first item start. title, thumb, pubDate,
					// site, link and acc are read with nextText(), and other tags are ignored.
					if (name.equals("item"))
					{
						currentItem = new Item();
					}
					else if (currentItem != null)
					{
						if (name.equals("title"))
						{
							currentItem.setTitle(parser.nextText());
						}
						if (name.equals("thumb"))
						{
							currentItem.setThumb(parser.nextText());
						}
						if (name.equals("pubDate"))
						{
							currentItem.setPubDate(parser.nextText());
						}
						if (name.equals("site"))
						{
							currentItem.setSite(parser.nextText());
						}
						if (name.equals("link"))
						{
							currentItem.setLink(parser.nextText());
						}
						if (name.equals("acc"))
						{
							currentItem.setAcc(parser.nextText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// データベースにあるものだけ読み込む
					if (name.equals("item"))
					{
						// With no blog_list rows every item is kept. Otherwise the item's site is
						// checked with helper.exists(), which opens and closes the database once
						// per item.
						if (_blogListCount == 0)
						{
							// ブログリストが存在しない = 新規インスコ
							_adapter.add(currentItem);
						}
						else
						{
							BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
							SQLiteDatabase db = helper.getWritableDatabase();
							String t = currentItem.getSite();
							Boolean bool = false;
							bool = helper.exists(db, t);

							helper.close();

							if (bool == true)
							{
								_adapter.add(currentItem);
							}
						}

					}
					break;

				default:
					break;
				}

				eventType = parser.next();
			}

		}
		catch (Exception e)
		{
		}
		return _adapter;
	}

}
