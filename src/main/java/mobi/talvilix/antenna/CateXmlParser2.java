/*
 * Fetches the category list XML from Define.CATELIST_XML in the background, fills a
 * one-line-per-row ArrayAdapter with the text of every id element, then sets that adapter on the
 * list view on the UI thread.
 */
package mobi.talvilix.antenna;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;

public class CateXmlParser2 extends AsyncTask<String, Integer, ArrayAdapter> {
	MainActivity _activity;
	ListView _listView;
	public CateXmlParser2(MainActivity activity, ListView listView){
		_activity = activity;
		_listView = listView;
	}
	@Override
	protected ArrayAdapter doInBackground(String... params) {

		Log.d("BG:CateXmlParser2", "doInBackground start");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity,android.R.layout.simple_list_item_1);

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			URL url = new URL(Define.CATELIST_XML);
			URLConnection con = url.openConnection();
			InputStream is = con.getInputStream();
			xmlPullParser.setInput(is,"UTF-8");
			// id tags at any depth are collected in the order they appear.
			for(int eventType = xmlPullParser.next(); // 最初のイベントを取得
				eventType != XmlPullParser.END_DOCUMENT; // ドキュメントの終わりまで繰り返す
				eventType = xmlPullParser.next()){ // 次のイベントを取得
				if( eventType == XmlPullParser.START_TAG // タグを見つけた
						&& "id".equals(xmlPullParser.getName())){ // id タグだ！
					String id = xmlPullParser.nextText();
					adapter.add(id);
				}
			}
			is.close();
		} catch (Exception e) {
			// On a network or parse error the adapter keeps only the ids read so far and may be
			// empty.
			Log.d("XmlPullParserSampleUrl","Error");
		}
		return adapter;
	}

	@Override
	protected void onPostExecute(ArrayAdapter result) {
		_listView.setAdapter(result);
	}
}
