/*
 * Adapts Item objects to rows of the cate_list_row layout, each showing the item's name.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.telvalio.antenna.R;

public class CateListAdapter extends ArrayAdapter<Item> {

	private LayoutInflater mInflater;

	public CateListAdapter(Context context, List<Item> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		Item item = getItem(position);
		
		// A fresh row is inflated on every call and the recycled contentView is ignored, so each
		// view shows only the name of the item at this position.
		View view = mInflater.inflate(R.layout.cate_list_row, null);
		TextView title = (TextView) view.findViewById(R.id.name);
		title.setText(item.getName());
		return view;
	}

}
