/*
 * Binds article items to list rows. getView reuses a recycled row or inflates a new one from the
 * item layout. It shows the thumbnail through a small HTML page in an embedded WebView and fills
 * the title, site, date and access-count text views. Each call rewrites every view, so nothing
 * left over from a recycled row survives.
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

public class ArchiveAdapter extends ArrayAdapter<Item> {
    private LayoutInflater mInflater;
	private Context _context;
    
    @SuppressWarnings("deprecation")
	public ArchiveAdapter(Context context, List<Item> objects){
        super(context, 0, objects);
        mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	_context = context;
    }
    
    
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        Item item = getItem(position);
    
        // A recycled row is reused as is. Only a null convertView inflates a new one, without
        // attaching it to the parent.
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.item,null);
        }

        // サムネイル
			String thumb = item.getThumb();
			// The thumbnail URL is HTML-escaped before it goes into the src attribute, so quotes
			// in it cannot break the markup. A null thumbnail gives an empty src.
			String warikomi = "<body style='margin:0;padding:0;'><img src='" + (thumb == null ? "" : TextUtils.htmlEncode(thumb)) +  "' width='60pd' height='60dp'></body>";
			WebView wv = (WebView) convertView.findViewById(R.id.webview);
			wv.loadDataWithBaseURL(null, warikomi, "text/html", "UTF-8", null);
			// The embedded WebView is made neither focusable nor clickable, so taps are left to
			// the list row rather than the thumbnail.
			wv.setFocusable(false);
			wv.setClickable(false);
			convertView.setTag(wv);	
		
        // タイトル
        TextView title = (TextView)convertView.findViewById(R.id.title);
        title.setText(item.getTitle());

        // サイト名
        TextView site = (TextView)convertView.findViewById(R.id.site);
        site.setText(item.getSite());

        // 日付
        TextView pubDate = (TextView)convertView.findViewById(R.id.pubDate);
        pubDate.setText(item.getPubDate());
        
    	// アクセス回数
    	TextView acc = (TextView) convertView.findViewById(R.id.acc);
    	// The access count is shown with a "PT" suffix, so 12 displays as "12PT".
    	acc.setText(item.getAcc() + "PT");
        return convertView;
    }
}
