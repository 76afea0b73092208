/*
 * Shows the blogs stored in the blog_list table, each row with a check box handled by
 * BlogListAdapter. On first run the table is empty, so a BlogListXmlParser task downloads the
 * list, stores each blog and later sets its own adapter on the ListView. The options menu opens
 * from the menu button or the device key and holds one item, which closes the screen.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.telvalio.antenna.R;

public class BlogListActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	private ListView _lv;
	private ArrayList<BlogListItem> mItems;

	private String feedURL = Define.BLOGLIST_URL;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_list);

		ImageButton open_menu = (ImageButton) findViewById(R.id.open_menu);
		open_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		BlogListOpenHelper helper = new BlogListOpenHelper(this);
		// getWritableDatabase also creates the table on first use, through
		// BlogListOpenHelper.onCreate.
		Cursor c = helper.getWritableDatabase().rawQuery(
				"SELECT _id,title,link,rss,mode FROM blog_list", null);

		int count = c.getCount();
		// With no stored rows, the parser fills its own adapter in the background. The empty
		// adapter set further down shows first, and the parser's adapter replaces it when the task
		// finishes, since both use the same ListView id.
		if (count == 0) {
			mItems = new ArrayList<BlogListItem>();
			BlogListAdapter mAdapter = new BlogListAdapter(this, mItems);

			// ListView
			ListView listView = (ListView) findViewById(R.id.blog_listView);

			BlogListXmlParser task = new BlogListXmlParser(this, mAdapter, listView);
			task.execute(new String[] { feedURL });
		}

		mItems = new ArrayList<BlogListItem>();
		BlogListAdapter mAdapter = new BlogListAdapter(this, mItems);

		c.moveToFirst();

		// Cursor columns are read by index, so this order must match the SELECT list: _id, title,
		// link, rss, mode.
		for (int i = 0; i < count; i++) {
			BlogListItem currentItem = new BlogListItem();
			currentItem.setID(c.getString(0));
			currentItem.setTitle(c.getString(1));
			currentItem.setLink(c.getString(2));
			currentItem.setRss(c.getString(3));
			currentItem.setMode(c.getString(4));

			mAdapter.add(currentItem);

			c.moveToNext();
		}

		c.close();
		helper.close();

		_lv = (ListView) findViewById(R.id.blog_listView);
		_lv.setOnItemClickListener(this);
		_lv.setOnItemLongClickListener(this);
		_lv.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "戻る");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// Id 0 is the only item added in onCreateOptionsMenu. Any other id is consumed and nothing
		// happens.
		switch (item.getItemId()) {
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

}
