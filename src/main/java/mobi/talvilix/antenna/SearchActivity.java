/*
 * Reads the QUERY extra, URL-encodes it as UTF-8 and starts a SearchXmlParser on the search feed
 * URL with the word as the q parameter. The parser gets an ArchiveAdapter built on mItems, along
 * with the list view. A tap on a row reads the Item at that position from mItems and opens
 * ArchiveActivity with its title, site, link, thumbnail and date.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mobi.telvalio.antenna.R;

/**
 * Lists the articles whose title holds the word passed as the QUERY extra.
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView _listView;
	private ArrayList<Item> mItems;

	String _query;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		/*
		 * URLエンコード
		 */
		_query = getIntent().getStringExtra("QUERY");
		try {
			// Encoding makes a word such as a Japanese term or one with spaces safe to put in the
			// query string; if it fails, the stack trace is printed and the raw word is sent.
			_query = URLEncoder.encode(_query, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		mItems = new ArrayList<Item>();
		_listView = (ListView) findViewById(R.id.listView);

		SearchXmlParser task = new SearchXmlParser(this, new ArchiveAdapter(this, mItems), _listView);
		task.execute(new String[] { Define.feedURL_search + "q=" + _query });

		_listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped position is looked up in mItems, the same list the ArchiveAdapter was built
		// on.
		Item item = mItems.get(position);

		Intent intent = new Intent(this, ArchiveActivity.class);

		intent.putExtra("TITLE", item.getTitle());
		intent.putExtra("SITE", item.getSite());
		intent.putExtra("LINK", item.getLink());
		intent.putExtra("THUMB", item.getThumb());
		intent.putExtra("PUBDATE", item.getPubDate());

		startActivity(intent);
	}
}
