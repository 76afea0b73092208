/*
 * Downloads an XML feed on a background thread, turns each item element into an Item and appends
 * it to the shared ArchiveAdapter, then rebinds the ListView and scrolls to where the old list
 * ended. Building the task clears the activity's loadFlag. onPreExecute shows a progress dialog
 * and counts the saved blog_list rows. That count decides in parse whether items are kept only
 * when their site is a saved blog. doInBackground opens the URL and calls parse, and onPostExecute
 * binds the result.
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
	 *====================================================================
	 * XML解析
	 * AsyncTask被継承
	 * doInBackground：非同期処理（基本的にthread）
	 * onPostExecute：非同期処理の結果を受け取る
	 * onPreExecute：非同期処理の前処理（doInBackground前に実行）
	 **/
	public class XmlParser extends AsyncTask<String, Integer, ArchiveAdapter>  {

		private ArchiveAdapter _adapter;
		private MainActivity _activity; 
		private ProgressDialog _dialog;
		private ListView _listView;
		/**
		 * Row count of blog_list read before the download; zero means nothing is saved, so parse
		 * keeps every item.
		 */
		private int _blogListCount;
		
		public XmlParser(MainActivity activity, ArchiveAdapter adapter, ListView listView)  {
			this._activity = activity;
			this._adapter = adapter;
			this._listView = listView;
			// Cleared as soon as the task is built; nothing in this class sets it back.
			this._activity.loadFlag = false;
		}
		
		//非同期処理の前処理（doInBackground直前に実行）
		protected void onPreExecute() {
			_dialog = new ProgressDialog(_activity);
			_dialog.setMessage("記事データ取得中...");
			_dialog.show();
			
			BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			String sql = "SELECT _id,title,link,rss,mode FROM blog_list";
			Cursor c = db.rawQuery(sql,null);
			// Only the count is needed, so the cursor and helper are closed right away.
			this._blogListCount = c.getCount();
			c.close();
			helper.close();
		}  
		
		//UIの更新処理
		//第一引数：doInBackground の戻り値の型
	    protected void onPostExecute(ArchiveAdapter result) {
	    	_dialog.dismiss();
	    	// Read before setAdapter: with 20 rows shown, the selection after the rebind goes to
	    	// position 19, so the view lands on the last row that was already there instead of the
	    	// top.
	    	int itemCount = _listView.getCount() - 1;
	    	_listView.setAdapter(result);
	    	_listView.setSelection(itemCount);
	    }  

		//非同期処理（基本的にthread）
		//第一引数：取得するXMLのURL
	    @Override  
	    protected ArchiveAdapter doInBackground(String... params) {
			// The shared adapter when the URL cannot be opened, so the rows shown stay.
			ArchiveAdapter result = _adapter;
	    	try {
				URL url = new URL(params[0]);
				InputStream is = url.openConnection().getInputStream();
				result = parse(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return result;  
	    }
	    
		public ArchiveAdapter parse(InputStream is) {

			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, null);
				Item currentItem = null;
				
				int eventType = parser.getEventType();
				while( eventType != XmlPullParser.END_DOCUMENT ) {

					switch( eventType ) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							// A new Item starts at each item tag; child tags seen before the first
							// one are skipped because currentItem is still null.
							if( tag.equals( "item" )) {
								currentItem = new Item();

							} else if (currentItem != null) {
								if( tag.equals( "title" )) {
									// nextText returns the element's text and leaves the parser on
									// its end tag, so the next() below moves past it.
									currentItem.setTitle( parser.nextText() );
								}
								if( tag.equals( "thumb" )) {
									currentItem.setThumb( parser.nextText() );
								}
								if( tag.equals( "pubDate" )) {
									currentItem.setPubDate( parser.nextText() );
								}
								if( tag.equals( "site" )) {
									currentItem.setSite( parser.nextText() );
								}							
								if( tag.equals( "link" )) {
									currentItem.setLink( parser.nextText() );
								}
								if( tag.equals( "acc" )) {
									currentItem.setAcc( parser.nextText() );
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if( parser.getName().equals( "item" )) {
								
								// With no saved blogs every item is added; otherwise helper.exists
								// must find the item's site in the database, opened and closed
								// again for each item.
								if (this._blogListCount == 0) {
									_adapter.add( currentItem );
								} else {
									BlogListOpenHelper helper = new BlogListOpenHelper(_activity);
			
									SQLiteDatabase db = helper.getWritableDatabase();

									String t = currentItem.getSite();
									Boolean bool = helper.exists(db, t);

									helper.close();
									
									if (bool) {
										_adapter.add( currentItem );
									}
								}
							}
							break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {}
				
				// Any parse or database exception ends the loop silently, and the adapter keeps
				// the items added before it.
				return _adapter;
		}
		
	}
