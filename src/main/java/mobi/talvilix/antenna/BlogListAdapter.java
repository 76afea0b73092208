/*
 * Binds BlogListItem objects to list rows that show the title followed by the row id, plus a check
 * box. Toggling a box writes "1" or "0" both to the item and to its blog_list row through
 * BlogListOpenHelper.changeMode, so the list and the table stay in step.
 */
package mobi.talvilix.antenna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import mobi.telvalio.antenna.R;

public class BlogListAdapter extends ArrayAdapter<BlogListItem> {

	private LayoutInflater mInflater;
	private Context _context;

	public BlogListAdapter(Context context, List<BlogListItem> objects) {
		super(context, 0, objects);
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		_context = context;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final BlogListItem item = getItem(position);

		if (contentView == null){
			contentView = mInflater.inflate(R.layout.blog_list_row,null);
		}
		
		TextView title = (TextView) contentView.findViewById(R.id.blog_list_title);
		// The ID is appended to the title with no separator, e.g. title "Blog" and ID "3" display
		// as "Blog3".
		title.setText(item.getTitle() + item.getID());
		
		// CheckBox
		CheckBox cb = (CheckBox) contentView.findViewById(R.id.checkBox);
		// The listener is set before setChecked below. A state change there also fires it, and it
		// writes the value this item holds, which the listener keeps in step with the table.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A helper and its database are opened for every toggle and closed right after, so
				// nothing stays open between clicks.
				BlogListOpenHelper helper = new BlogListOpenHelper(_context);
				SQLiteDatabase db = helper.getWritableDatabase();
				
				item.setMode(isChecked ? "1" : "0");
				
				if(isChecked){
					helper.changeMode(db, item.getID(), "1");
				}else{
					helper.changeMode(db, item.getID(), "0");
				}
				helper.close();
			}
		});
		
		// The mode must be non-null here. "1" means checked, and any other value means unchecked.
		if(item.getMode().equals("1")){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}

		return contentView;
	}

}
