/*
 * Lists the articles of one category, named by the NAME extra, in a ListView between two ad
 * WebViews. CateXmlParser fetches the category feed into an ArchiveAdapter over mItems, and a
 * footer button asks for further pages. Tapping a row opens ArchiveActivity with the article's
 * fields, and a long press offers to save the article to the favorite table. The options menu
 * leads to the app's other screens.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mobi.telvalio.antenna.R;

public class CateActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	private ListView _listView;
	private ArchiveAdapter _mAdapter;
	private ArrayList<Item> mItems;

	/**
	 * Holds the category name, URL-encoded once onCreate has shown it in the title.
	 */
	String _cate;
	String _name;
	WebView wv_header;
	WebView wv_footer;

	/**
	 * Next page number for add(). The first extra load requests p=1 and the next p=2, while the
	 * first load sends no page at all.
	 */
	int _p = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cate);

		/*
		 * タイトル設定
		 */
		Intent intent = getIntent();
		_cate = intent.getStringExtra("NAME");
		TextView cate_title = (TextView) findViewById(R.id.cate_title);
		cate_title.setText(_cate);

		/*
		 * URLエンコード
		 */
		try {
			// Encoding lets the name sit in a query string. If it fails, the raw name is kept and
			// used as is.
			_cate = URLEncoder.encode(_cate, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		/*
		 * ADの設置
		 */
		makeAD();

		mItems = new ArrayList<Item>();

		// The button is added below as a list footer, so it comes after the last row, and each
		// press loads the next page.
		Button btn = new Button(this); // ボタンを生成して
		btn.setText("さらに読み込む"); // ボタンにテキストを設定.
		btn.setOnClickListener(new View.OnClickListener() { // リスナーをボタンに登録
					public void onClick(View view) {
						// ボタンが押されたら実行する処理
						add(); // add()を実行.
					}
				});

		// The category feed address with the encoded name appended. A plain name such as "News"
		// stays unchanged, while multibyte names become %-escaped UTF-8 bytes.
		String nextURL = Define.feedURL_cate + _cate;

		_mAdapter = new ArchiveAdapter(this, mItems);

		_listView = (ListView) findViewById(R.id.cate_listView);

		CateXmlParser task = new CateXmlParser(this, _mAdapter, _listView);
		task.execute(new String[] { nextURL });

		_listView.addFooterView(btn);
		_listView.setOnItemClickListener(this);
		_listView.setOnItemLongClickListener(this);
	}

	public void add() {
		String pp = String.valueOf(_p);
		// With _p at 2 and _cate "abc", this yields the feed address followed by "abc&p=2".
		String nextURL = Define.feedURL_cate + _cate + "&p=" + pp;

		// Wraps the same mItems list, so rows from earlier loads stay in it.
		_mAdapter = new ArchiveAdapter(this, mItems);

		CateXmlParser task = new CateXmlParser(this, _mAdapter, _listView);
		task.execute(new String[] { nextURL });

		_p++;
	}

	/**
	 * Loads the fixed ad pages into the header and footer WebViews, with JavaScript enabled and
	 * scroll bars drawn inside the content.
	 */
	public void makeAD() {
		/*
		 * AD - 上部固定
		 */
		wv_header = (WebView) findViewById(R.id.ad_header);
		wv_header.loadUrl(Define.AD_HEADER);
		wv_header.getSettings().setJavaScriptEnabled(true);
		wv_header.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		/*
		 * AD - 下部固定
		 */
		wv_footer = (WebView) findViewById(R.id.ad_footer);
		wv_footer.loadUrl(Define.AD_FOOTER);
		wv_footer.getSettings().setJavaScriptEnabled(true);
		wv_footer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes mItems directly, since no header view shifts the rows.
		Item item = mItems.get(position);

		Intent intent = new Intent(this, ArchiveActivity.class);

		intent.putExtra("TITLE", item.getTitle());
		intent.putExtra("SITE", item.getSite());
		intent.putExtra("LINK", item.getLink());
		intent.putExtra("THUMB", item.getThumb());
		intent.putExtra("PUBDATE", item.getPubDate());

		startActivity(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Returning true below consumes the long press, so onItemClick does not also fire for it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("お気に入りに追加");
		alert.setMessage("お気に入りに追加した記事は Menu -> Bookmark から見る事が出来ます。");

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// The item is captured when the dialog is built, so OK saves the row that was pressed
			// even if mItems changes in the meantime.
			public Item item = mItems.get(position);

			public void onClick(DialogInterface dialog, int whichButton) {
				saveItem(item.getTitle(), item.getLink(), item.getSite(),
						item.getCate(), item.getTag(), item.getThumb(),
						item.getPubDate());
			}
		});

		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.create().show();
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0 to 6 match the cases in onMenuItemSelected.
		menu.add(0, 3, Menu.NONE, "更新").setIcon(
				R.drawable.ic_menu_refresh);
		menu.add(0, 4, Menu.NONE, "検索").setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(0, 6, Menu.NONE, "FaceBook").setIcon(
				R.drawable.ic_menu_agenda);
		menu.add(0, 2, Menu.NONE, "お気に入り").setIcon(
				R.drawable.ic_menu_favorite);
		menu.add(0, 5, Menu.NONE, "ブログ一覧").setIcon(
				R.drawable.ic_menu_agenda);
		menu.add(0, 0, Menu.NONE, "その他アプリ").setIcon(
				R.drawable.ic_menu_directions);
		menu.add(0, 1, Menu.NONE, "おすすめアプリ").setIcon(
				R.drawable.ic_menu_info_details);
		return true;
	}

	public boolean saveItem(String title, String link, String site,
			String cate, String tag, String thumb, String pubDate) {

		// Shows the toast and returns true whatever insert returns.
		FavoriteOpenHelper helper = new FavoriteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("title", title);
		values.put("link", link);
		values.put("site", site);
		values.put("cate", cate);
		values.put("tag", tag);
		values.put("thumb", thumb);
		values.put("pubDate", pubDate);
		db.insert("favorite", null, values);
		helper.close();

		Toast.makeText(this, "[" + title + "]" + "お気に入りに追加しました", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// Each case matches an id added in onCreateOptionsMenu, and every item returns true.
		switch (item.getItemId()) {
		case 0:
			Intent i0 = new Intent(getApplication(), AppliActivity.class);
			startActivity(i0);
			break;

		case 1:
			// Opens the AMoAd SDK's app wall screen.
			Intent i1 = new Intent(getApplication(), AMoAdSdkWallActivity.class);
			startActivity(i1);
			break;

		case 2:
			Intent i = new Intent(getApplication(), FavoriteActivity.class);
			startActivity(i);
			break;

		case 3:
			// Starting MainActivity and finishing this screen is how the refresh item works.
			Intent in = new Intent(getApplication(), MainActivity.class);
			startActivity(in);
			finish();
			break;

		case 4:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("検索");
			alert.setMessage("タイトルからキーワード検索を行います");

			// The text is read only when OK is pressed, so the query is whatever the field holds
			// at that moment. An empty field sends an empty string.
			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String query = input.getEditableText().toString();
							// Selected.
							Intent i6 = new Intent(getApplication(),
									SearchActivity.class);
							i6.putExtra("QUERY", query);
							startActivity(i6);
						}
					});

			alert.setNeutralButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});

			alert.create().show();
			break;

		case 5:
			Intent i5 = new Intent(getApplication(), BlogListActivity.class);
			startActivity(i5);
			break;

		case 6:
			// Opens the Facebook address from Define in whatever app handles ACTION_VIEW for it.
			Uri uri6 = Uri.parse(Define.FACEBOOK);
			Intent i6 = new Intent(Intent.ACTION_VIEW, uri6);
			startActivity(i6);
			break;
		}
		return true;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
}
