/*
 * Lists the saved favorites from the favorite table; a tap opens the article in ArchiveActivity, a
 * long press deletes one row after confirmation, and the menu deletes all rows or closes the
 * screen. load is where the table is read and the list rebuilt; delete and deleteALL change the
 * database and then call load again, so the list is rebuilt from the table after each change.
 * mItems backs _mAdapter, and the click handlers index it by row position, so both are rebuilt
 * together.
 */
package mobi.talvilix.antenna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.telvalio.antenna.R;

/**
 * お気に入りアクティビティ
 * 
 */
public class FavoriteActivity extends Activity
					implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	private FavoriteAdapter _mAdapter;   
	private ListView _lv;	
	private ArrayList<FavoriteItem> mItems;
	
	WebView wv_header,wv_footer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favorite);
		setTitle("お気に入り");
		
		/* Web広告表示 */
		/* ヘッダー */
		wv_header = (WebView)this.findViewById(R.id.ad_header);
		wv_header.loadUrl(Define.AD_HEADER);
		wv_header.getSettings().setJavaScriptEnabled(true);
		wv_header.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		/* フッター */
		wv_footer = (WebView)this.findViewById(R.id.ad_footer);
		wv_footer.loadUrl(Define.AD_FOOTER);
		wv_footer.getSettings().setJavaScriptEnabled(true);
		wv_footer.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		/* メニュー呼び出し */
		ImageButton imgButton = (ImageButton)this.findViewById(R.id.open_menu);
		// The button opens the same options menu built in onCreateOptionsMenu.
		imgButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                openOptionsMenu();
			}
		});
		
		// お気に入り一覧読み込み
		load();
	}
	/**
	 * Reads every favorite row and builds one FavoriteItem per row; the getString indexes 0 to 7
	 * follow the SELECT column order, so changing that list means changing the indexes. With zero
	 * rows a plain one-line adapter shows a placeholder message instead.
	 */
	public void load() {
		
		// データベースからお気に入り抽出
		FavoriteOpenHelper helper = new FavoriteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		String select_sql = "SELECT _id,title,link,site,cate,tag,thumb,pubDate FROM favorite";
		Cursor c = db.rawQuery(select_sql, null);
		int Count = c.getCount();
				
		/* 取得結果が「0」のとき */
		if(Count == 0){
			_lv = (ListView)findViewById(R.id.listView);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
			adapter.add("お気に入りはありません");
			_lv.setAdapter(adapter);
			// The placeholder row opens nothing; the listeners of deleted items are dropped.
			_lv.setOnItemClickListener(null);
			_lv.setOnItemLongClickListener(null);
			c.close();
		} else {
			
			// A new list and adapter are made on every load, so rows from an earlier load do not
			// linger and list positions match mItems.
			mItems = new ArrayList<FavoriteItem>();
			_mAdapter = new FavoriteAdapter(this, mItems);	
			
			c.moveToFirst();
			
			for(int i = 0; i < Count; i++) {
				FavoriteItem currentItem = new FavoriteItem();
				currentItem.setID(c.getString(0));
				currentItem.setTitle(c.getString(1));
				currentItem.setLink(c.getString(2));
				currentItem.setSite(c.getString(3));
				currentItem.setCate(c.getString(4));
				currentItem.setTag(c.getString(5));
				currentItem.setThumb(c.getString(6));
				currentItem.setPubDate(c.getString(7));
				_mAdapter.add(currentItem);
				c.moveToNext(); //次に進める
			}
			
			/* カーソル解放 */
			c.close();
			
			/* アダプターをセット */
			_lv = (ListView)findViewById(R.id.listView);
			_lv.setOnItemClickListener(this);
			_lv.setOnItemLongClickListener(this);
			_lv.setAdapter(_mAdapter);
		}
		// Closed in both branches, after the cursor is closed.
		helper.close();
	}
	
	/* メニュー挿入 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases handled in onMenuItemSelected.
		menu.add(0, 0, 0,"全件削除");
		menu.add(0, 1, 0,"戻る");
		return true;
	}
	
	/**
	 * Returns true for every item, marking the selection as handled.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			case 0:
				deleteALL();
				break;
			case 1:
				finish();
				break;
		}
		return true;
	}
	public void onClick(DialogInterface dialog, int which) {
		
		
	}
	/**
	 * A null where clause removes every row; the following load then finds zero rows and shows the
	 * placeholder.
	 */
	public boolean deleteALL() {
		
		// インスタンス化
		FavoriteOpenHelper helper = new FavoriteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		// データベース削除
		db.delete("favorite", null, null);
		helper.close();
		Toast.makeText(this, "お気に入りを全件削除しました", Toast.LENGTH_SHORT).show();
		load();
		return true;
	}
	
	/**
	 * id is the _id column as text; Integer.valueOf turns it into a number, so a non-numeric id
	 * throws NumberFormatException before anything is deleted. Only the matching row goes, e.g. id
	 * "5" deletes where _id=5.
	 */
	public boolean delete(String id,String title) {
		FavoriteOpenHelper helper = new FavoriteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		int mID = Integer.valueOf(id);
		db.delete("favorite", "_id=" + mID, null);
		helper.close();
		Toast.makeText(this, "["+title+"]削除しました", Toast.LENGTH_SHORT).show();
		load(); // 一覧再呼び出し
		return true;
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// position indexes mItems directly, which matches the list because the adapter was built
		// over mItems in load; the final item is what the dialog callback deletes.
		final FavoriteItem item = mItems.get(position);
		// AlertDialog生成
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("お気に入りに削除");
		alert.setMessage(item.getTitle()+":削除しますか？");
		// Only the positive button deletes; the neutral button closes the dialog with no change.
		alert.setPositiveButton("削除", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// 選択データの取得
				delete(item.getID(),item.getTitle());
			}
		});
		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// Cancel処理
			}
		});
		
		alert.create().show();
		return true;
	}
	
	/**
	 * Only the title and link are passed on to ArchiveActivity.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* 項目を取得 */
		final FavoriteItem item = mItems.get(position);

        /* 内部ブラウザで表示 */
        Intent intent = new Intent(this,ArchiveActivity.class);
		intent.putExtra("TITLE",  item.getTitle());
		intent.putExtra("LINK",   item.getLink());
		startActivity(intent);
		
	}
}
