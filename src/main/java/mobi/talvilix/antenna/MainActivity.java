/*
 * Main screen of a feed reader with three tabs: newest articles, popular articles and a category
 * list. onCreate builds the tabs, ad views and header buttons, then starts background parsers that
 * fill the list views. Each list view field is only assigned inside load(), load2() and
 * loadCateList(), so those calls must come before footer buttons and listeners are attached. The
 * paging counters p and p2 advance as soon as each request starts. Tapping an article opens
 * ArchiveActivity, and a long press offers to save it to the favorite table. Every finish() call
 * goes through a quit dialog, and appEnd() is the way that really closes the screen.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.util.ArrayList;

import mobi.telvalio.antenna.R;

import net.dranoto.sdk.DranoTo;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener
{

	private DranoTo dranoTo;

	/**
	 * PopXmlParser's constructor sets this to false.
	 */
	public boolean loadFlag = true;
	/**
	 * Next page number for the newest feed. load() moves it from 0 to 1, so the first add() asks
	 * for "?p=1".
	 */
	public int p = 0;// ページ番号
	/**
	 * Next page number for the popular feed. load2() moves it to 1, so the first add2() asks for
	 * "&p=1".
	 */
	public int p2 = 0;// ページ番号人気

	/**
	 * _mAdapter and _pAdapter are replaced by a new ArchiveAdapter on every load or add call. Each
	 * new adapter is built over the same backing list, so rows from earlier pages stay in the
	 * list.
	 */
	private ArchiveAdapter _mAdapter;
	private ArchiveAdapter _pAdapter;
	private ArrayAdapter<String> _cAdapter;
	/** アイテムを保持するリスト */
	private ArrayList<Item> mItems;
	private ArrayList<Item> pItems;
	private ArrayList<Item> cItems;
	private ListView _listView;
	private ListView _pop_listView;
	private ListView _cateList_listView;

	ListView _lv;
	WebView wv_header;
	WebView wv_footer;
	WebView wv_footer2;

	SharedPreferences sharedPreferences;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		makeTab(); // タブを生成
		makeAD(); // 広告の生成
		makeButton(); // ボタンの生成
		checkBlogList();

		// ビューカウント取得とFaceBookポップアップ
		sharedPreferences = getSharedPreferences("view", Activity.MODE_PRIVATE);
		// Launch counter kept in the private "view" preferences under "key". A missing value
		// counts as 0, so the first start stores 1 and the share dialog shows on the 10th, 20th,
		// 30th start and so on.
		int count = sharedPreferences.getInt("key", 0);
		count += 1;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("key", count);
		editor.commit();
		if (count % 10 == 0)
		{
			facebookDialog();
		}

		// The lists must exist before load() and load2() run, because those methods wrap them in
		// adapters.
		mItems = new ArrayList<Item>();
		pItems = new ArrayList<Item>();
		cItems = new ArrayList<Item>();

		// 最新記事のロードとリスナーの追加
		load();

		// _listView is only non-null after load() has run, so the footer button and the listeners
		// are attached after that call.
		Button btn = new Button(this);
		btn.setText("さらに読み込む");
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 追加
				add();
			}
		});
		_listView.addFooterView(btn);
		_listView.setOnItemClickListener(this);
		_listView.setOnItemLongClickListener(this);

		// 人気記事のロードとリスナーの追加
		load2();
		// Popular rows pass only title, site and link to ArchiveActivity, while newest rows also
		// pass the thumbnail and the date.
		_pop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Item item = pItems.get(position);
				Intent intent = new Intent(MainActivity.this, ArchiveActivity.class);
				intent.putExtra("TITLE", item.getTitle());
				intent.putExtra("SITE", item.getSite());
				intent.putExtra("LINK", item.getLink());
				startActivity(intent);
			}
		});
		_pop_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle("お気に入りに追加");
				alert.setMessage("お気に入りに追加した記事は Menu -> Bookmark から見る事が出来ます。");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					// The instance initializer reads pItems when the dialog is built, so OK saves
					// the row that was long-pressed even if later pages are appended before the
					// tap.
					public Item item;
					{
						item = pItems.get(position);
					}

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						saveItem(item.getTitle(), item.getLink(), item.getSite(), item.getCate(),
								item.getTag(), item.getThumb(), item.getPubDate());
					}
				});
				alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
					}
				});
				
				alert.create().show();
				// Returns true and consumes the long tap, so no click follows it.
				return true;
			}
		});
		Button btn2 = new Button(this);
		btn2.setText("さらに読み込む");
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 追加
				add2();
			}
		});
		_pop_listView.addFooterView(btn2);

		loadCateList();

		// アイテムを押した場合
		_cateList_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The row's text, read back from the adapter, is passed to CateActivity as NAME.
				ListView listView = (ListView) parent;

				String item = (String) listView.getItemAtPosition(position);

				Intent intent = new Intent(MainActivity.this, CateActivity.class);
				intent.putExtra("NAME", item);

				startActivity(intent);
			}
		});

	}

	/**
	 * Fetches the first newest page with no page query. XmlParser gets the adapter and list view
	 * and fills them in the background, and p moves to 1 as soon as the task starts.
	 */
	public void load()
	{
		_mAdapter = new ArchiveAdapter(this, mItems);
		_listView = (ListView) findViewById(R.id.listView);

		XmlParser task = new XmlParser(this, _mAdapter, _listView);
		task.execute(Define.feedURL);
		p++;

	}

	/**
	 * Asks for the next newest page, for example "?p=1" after load() and "?p=2" after one add(). p
	 * advances when the request starts, not when it succeeds, so the next tap asks for the
	 * following page either way.
	 */
	public void add()
	{
		String pp = String.valueOf(p);
		String nextURL = Define.feedURL + "?p=" + pp;

		_mAdapter = new ArchiveAdapter(this, mItems);
		_listView = (ListView) findViewById(R.id.listView);

		XmlParser task = new XmlParser(this, _mAdapter, _listView);
		task.execute(nextURL);
		p++;

	}

	/**
	 * Popular-feed counterpart of add(). It builds a fresh adapter over pItems and appends "&p="
	 * with the current p2. It then hands both to PopXmlParser and advances p2 without waiting for
	 * the result.
	 */
	public void add2()
	{
		String pp2 = String.valueOf(p2);
		String nextURL = Define.feedURL_pop + "&p=" + pp2;

		_pAdapter = new ArchiveAdapter(this, pItems);
		_pop_listView = (ListView) findViewById(R.id.pop_listView);

		PopXmlParser task = new PopXmlParser(this, _pAdapter, _pop_listView);
		task.execute(nextURL);
		p2++;

	}

	/**
	 * Starts the first popular page without a page query and moves p2 to 1.
	 */
	public void load2()
	{
		_pAdapter = new ArchiveAdapter(this, pItems);
		_pop_listView = (ListView) findViewById(R.id.pop_listView);
		PopXmlParser pTask = new PopXmlParser(this, _pAdapter, _pop_listView);
		pTask.execute(Define.feedURL_pop);
		p2++;
	}

	/**
	 * Wires the four header image buttons. The reload button starts a new MainActivity without
	 * closing this one, unlike menu item 3, which also calls appEnd().
	 */
	public void makeButton()
	{
		ImageButton open_menu = (ImageButton) findViewById(R.id.open_menu);
		open_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				openOptionsMenu();
			}
		});
		ImageButton reload = (ImageButton) findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(getApplication(), MainActivity.class);
				startActivity(in);
			}

		});

		// お気に入り
		ImageButton favorite = (ImageButton) findViewById(R.id.favorite);
		favorite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplication(), FavoriteActivity.class);
				startActivity(i);
			}
		});

		// 検索
		ImageButton blog_list = (ImageButton) findViewById(R.id.search);
		blog_list.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The search dialog sends the typed text, even if empty, to SearchActivity as
				// QUERY. onMenuItemSelected case 4 builds the same dialog again.
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle("検索");
				alert.setMessage("タイトルからキーワード検索を行います");

				final EditText input = new EditText(MainActivity.this);
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						String query = input.getEditableText().toString();
						Intent i6 = new Intent(getApplication(), SearchActivity.class);
						i6.putExtra("QUERY", query);

						startActivity(i6);

					}
				});

				alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				alert.create().show();

			}

		});

	}

	/**
	 * Share prompt shown on every tenth launch. "する" tries three targets in order: a text share to
	 * the Facebook app, then the page in any viewer, then the app's store page.
	 */
	public void facebookDialog()
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("シェア");
		alertDialogBuilder.setMessage("いつもご利用ありがとうございます！公式Facebookページをシェアしていただけると嬉しいです＾＾");

		alertDialogBuilder.setPositiveButton("する", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "http://www.facebook.com/" + Define.FACEBOOK_ID);
				intent.setPackage("com.facebook.katana");
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					// Reached only when no activity in the Facebook package takes the share
					// intent.
					try
					{
						Uri uri = Uri.parse("http://facebook.com/" + Define.FACEBOOK_ID);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
					catch (ActivityNotFoundException ex)
					{
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
					}
				}
			}
		});

		alertDialogBuilder.setNegativeButton("今はしない", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Assigns _cateList_listView and shows an adapter holding one fixed entry. It then hands the
	 * list view to CateXmlParser2 with the category list address. The click listener set
	 * afterwards in onCreate relies on the field being assigned here.
	 */
	public void loadCateList()
	{
		_cateList_listView = (ListView) findViewById(R.id.cateList_listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		String s = "123";
		adapter.add(s);
		_cateList_listView.setAdapter(adapter);

		CateXmlParser2 cTask = new CateXmlParser2(this, _cateList_listView);
		cTask.execute(Define.CATELIST_XML);
	}

	// アイテムを保存するメソッド
	public boolean saveItem(String title, String link, String site, String cate, String tag,
			String thumb, String pubDate)
	{
		// Opens the favorite database, inserts one row with the seven article fields, closes the
		// helper and shows a toast. It returns true whatever insert() reports.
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

		Toast.makeText(this, "[" + title + "]お気に入りに追加しました", Toast.LENGTH_SHORT).show();

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is used directly as an index into mItems. The list has no header views, so row
		// 0 is the first article.
		Item item = mItems.get(position);
		Intent intent = new Intent(MainActivity.this, ArchiveActivity.class);
		intent.putExtra("TITLE", item.getTitle());
		intent.putExtra("SITE", item.getSite());
		intent.putExtra("LINK", item.getLink());
		intent.putExtra("THUMB", item.getThumb());
		intent.putExtra("PUBDATE", item.getPubDate());

		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("お気に入りに追加");
		alert.setMessage("お気に入りに追加した記事は Menu -> Bookmark から見る事が出来ます。");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			// Captured when the dialog is built, as in the popular tab's dialog.
			public Item item;
			{
				item = mItems.get(position);
			}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				saveItem(item.getTitle(), item.getLink(), item.getSite(), item.getCate(),
						item.getTag(), item.getThumb(), item.getPubDate());
			}
		});
		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
		
		alert.create().show();

		// Returns true and consumes the long tap, so no click follows it.
		return true;
	}

	// タブを作成
	public void makeTab()
	{
		// setup() must run before addTab() when the TabHost is found by id rather than hosted by a
		// TabActivity. The three tabs show content1, content2 and content3, and tab 0 (newest)
		// starts selected.
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();

		TabHost.TabSpec tab1 = tabs.newTabSpec("tab1");
		View view1 = View.inflate(getApplication(), R.layout.tabview, null);
		((TextView) view1.findViewById(R.id.tabTextView)).setText("新着");// Main
		tab1.setIndicator(view1);
		tab1.setContent(R.id.content1);
		tabs.addTab(tab1);

		TabHost.TabSpec tab2 = tabs.newTabSpec("tab2");
		View view2 = View.inflate(getApplication(), R.layout.tabview, null);
		((TextView) view2.findViewById(R.id.tabTextView)).setText("人気");// Pop
		tab2.setIndicator(view2);
		tab2.setContent(R.id.content2);
		tabs.addTab(tab2);

		TabHost.TabSpec tab3 = tabs.newTabSpec("tab3");
		View view3 = View.inflate(getApplication(), R.layout.tabview, null);
		((TextView) view3.findViewById(R.id.tabTextView)).setText("カテゴリ");// Category
		tab3.setIndicator(view3);
		tab3.setContent(R.id.content3);
		tabs.addTab(tab3);

		tabs.setCurrentTab(0);

	}

	// 広告を生成
	public void makeAD()
	{
		// Header
		wv_header = (WebView) findViewById(R.id.ad_header);
		// The header and footer ad slots are WebViews that load the ad addresses from Define with
		// JavaScript turned on.
		wv_header.loadUrl(Define.AD_HEADER);
		wv_header.getSettings().setJavaScriptEnabled(true);
		wv_header.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Footer
		wv_footer = (WebView) findViewById(R.id.ad_footer);
		wv_footer.loadUrl(Define.AD_FOOTER);
		wv_footer.getSettings().setJavaScriptEnabled(true);
		wv_footer.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

	}

	// メニュー

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids, not display order, decide the action in onMenuItemSelected: 0 other apps, 1 ad
		// wall, 2 favorites, 3 refresh, 4 search, 5 blog list, 6 Facebook page.
		menu.add(0, 3, 0, "更新").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 4, 0, "検索").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 6, 0, "公式FaceBookページ").setIcon(R.drawable.ic_menu_agenda);
		menu.add(0, 2, 0, "お気に入り").setIcon(R.drawable.ic_menu_favorite);
		menu.add(0, 5, 0, "ブログ一覧").setIcon(R.drawable.ic_menu_agenda);
		menu.add(0, 0, 0, "その他アプリ").setIcon(R.drawable.ic_menu_directions);
		menu.add(0, 1, 0, "おすすめアプリ").setIcon(R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Returns true for every id, including unknown ones that fall to default.
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId())
		{

		// その他アプリ
		case 0:
			Intent i0 = new Intent(getApplication(), AppliActivity.class);
			startActivity(i0);
			break;

		// AMoAd
		case 1:
			Intent i1 = new Intent(getApplication(), AMoAdSdkWallActivity.class);
			startActivity(i1);

			break;

		// お気に入り BookMark
		case 2:
			Intent i = new Intent(getApplication(), FavoriteActivity.class);
			startActivity(i);
			break;

		// 更新
		case 3:
			Intent in = new Intent(getApplication(), MainActivity.class);
			startActivity(in);
			// appEnd() closes this screen without the quit dialog, so the new screen replaces it.
			appEnd();
			break;

		// 検索
		case 4:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("検索");
			alert.setMessage("タイトルからキーワード検索を行います");

			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					String query = input.getEditableText().toString();
					Intent i6 = new Intent(getApplication(), SearchActivity.class);
					i6.putExtra("QUERY", query);

					startActivity(i6);

				}
			});

			alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			alert.create().show();
			break;

		case 5:
			Intent i5 = new Intent(getApplication(), BlogListActivity.class);
			startActivity(i5);
			break;

		case 6:
			// Opens Define.FACEBOOK in any viewer, unlike the share dialog, which tries the
			// Facebook app first.
			Uri uri6 = Uri.parse(Define.FACEBOOK);
			Intent i6 = new Intent(Intent.ACTION_VIEW, uri6);
			startActivity(i6);
			break;

		default:

			break;
		}
		return true;

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	public void checkBlogList()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back is consumed here: the quit dialog is shown and false is returned. The super call
		// that handles back is skipped, so the screen does not close. Other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{

			showPopUpAD();

		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void finish()
	{
		// Every call to finish() on this activity shows the quit dialog instead of closing it.
		// Only appEnd() reaches Activity.finish().
		showPopUpAD();
	}

	public void showPopUpAD()
	{

		// A fresh popup ad WebView is built on each call and placed in the dialog body. YES closes
		// the screen through appEnd(), and NO only dismisses the dialog.
		WebView popupAd = new WebView(this);
		popupAd.getSettings().setJavaScriptEnabled(true);
		popupAd.setVerticalScrollbarOverlay(true);
		popupAd.loadUrl(Define.AD_POPUP);

		new AlertDialog.Builder(this).setTitle("終了しますか？").setView(popupAd)
				.setPositiveButton("YES", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						appEnd();
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();

	}

	public void appEnd()
	{
		// Bypasses the overridden finish(), so the activity really closes without the quit dialog.
		super.finish();
	}

	public void onClick(View v)
	{
	}

}
