/*
 * Builds each favorite row from R.layout.item, reusing a recycled view when one is given, and
 * fills a thumbnail web view plus the title, site and date text from the FavoriteItem at that
 * position.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.telvalio.antenna.R;

public class FavoriteAdapter extends ArrayAdapter<FavoriteItem> {
	private LayoutInflater mInflater;
	private Context _context;
	public FavoriteAdapter(Context context, List<FavoriteItem> objects){
		super(context, 0, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_context = context;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		FavoriteItem item = getItem(position);
		View view = convertView;
		
		// A recycled row is reused as is and all its fields are overwritten below.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.item, null);
		}

		// サムネイル表示(WebView)
		String thumb = item.getThumb();
		// HTML-escaping the address keeps a quote in it from ending the src attribute early, e.g.
		// a'b becomes a&#39;b.
		String html = "<body style='margin:0;padding:0;'><img src='"+TextUtils.htmlEncode(String.valueOf(thumb))+"' width='60pd' height='60dp'></body>";
		WebView wv = (WebView)view.findViewById(R.id.webview);
		wv.loadDataWithBaseURL(null, html, "text/html","UTF-8", null);
		// Not focusable or clickable, so taps reach the list row and its item listeners.
		wv.setFocusable(false);
		wv.setClickable(false);
        view.setTag(wv);

		// タイトル表示
		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(item.getTitle());

		// サイト表示
		TextView siteView = (TextView)view.findViewById(R.id.site);
		siteView.setText(item.getSite());

		// 日付表示
		TextView dateView = (TextView)view.findViewById(R.id.pubDate);
		dateView.setText(item.getPubDate());

		return view;

	}
}
