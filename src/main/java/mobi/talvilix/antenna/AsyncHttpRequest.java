package mobi.talvilix.antenna;

import android.os.AsyncTask;

import java.net.URL;

/**
 * Fetches an article page off the UI thread and hands its source to the owner's WebViewLogger.
 */
public class AsyncHttpRequest extends AsyncTask<String, Void, String> {

	public DetailActivity owner;

	public AsyncHttpRequest(DetailActivity activity) {
		owner = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Null when the page cannot be read; nothing is shown then.
		try {
			return DetailActivity.getSourceText(new URL(params[0]));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			owner.new WebViewLogger().log(result);
		}
	}
}
