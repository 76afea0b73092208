/*
 * Downloads an XML feed on a background thread, turns each item element into an Item and appends
 * it to the shared ArchiveAdapter, which is then set on the ListView. onPreExecute shows a
 * progress dialog and counts the rows in blog_list. That count decides in parse whether items are
 * filtered by their site against the saved blog list. doInBackground opens the URL and calls
 * parse, and onPostExecute dismisses the dialog and binds the returned adapter.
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
	public class SearchXmlParser extends AsyncTask<String, Integer, ArchiveAdapter>  {

		private ArchiveAdapter _adapter;
		private SearchActivity _activity; 
		private ProgressDialog _dialog;
		private ListView _listView;
		/**
		 * Row count of blog_list taken on the UI thread before the download; zero means no blogs
		 * are saved, so parse keeps every item.
		 */
		private int _blogListCount;
		
		public SearchXmlParser(SearchActivity activity, ArchiveAdapter adapter, ListView listView)  {
			_activity = activity;
			_adapter = adapter;
			_listView = listView;
		}
		
		//非同期処理の前処理（doInBackground直前に実行）
		protected void onPreExecute() {
			_dialog = new ProgressDialog(_activity);
			_dialog.setMessage("Loading Now...");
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
	    	_listView.setAdapter(result);
	    }  

		//非同期処理（基本的にthread）
		//第一引数：取得するXMLのURL
	    @Override  
	    protected ArchiveAdapter doInBackground(String... params) {
			// Stays the shared adapter if the URL cannot be opened or read.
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
				// A null encoding lets the parser detect it from the stream.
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
									// its end tag, so the next() at the bottom of the loop moves
									// past it.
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
								
								// With no saved blogs every item is added; otherwise an item is
								// added only if helper.exists finds its site in the database, so
								// an item from a site that is not saved is dropped.
								if (this._blogListCount == 0) {
									_adapter.add( currentItem );
								} else {
									// A helper and database are opened and closed again for each
									// finished item.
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
				
				// Any parse or database exception ends the loop silently, so the adapter keeps the
				// items added before it.
				return _adapter;
		}
		
	}
