package mobi.talvilix.antenna;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import mobi.telvalio.antenna.R;

/**
 * Shows activity_book_mark and the menu from R.menu.activity_book_mark, and nothing more.
 */
public class BookMarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_mark);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_book_mark, menu);
		return true;
	}

}
