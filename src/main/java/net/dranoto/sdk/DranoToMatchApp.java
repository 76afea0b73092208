/*
 * Fills one or more caller-supplied views with advertised apps that are not installed yet. Each
 * constructor stores its views in mMatchAppMap under keys 0 to n-1 and calls load(). load() starts
 * DranoTo and, on success, runs LoadAdInfoTask. In the background the task fetches the CPI app
 * list and fills each MatchApp with app data or defaults. Afterwards it attaches click handlers
 * and reports the entries to the single or multi listener. Clicking an ad entry goes through
 * registCPIMoveGooglePlay, and clicking a default entry opens DranoToListActivity.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.entity.HttpApp;
import net.dranoto.sdk.resources.Bitmaps;
import net.dranoto.sdk.resources.Texts;

public class DranoToMatchApp {

	/**
	 * Sent as the "pr_type" extra when a default entry opens DranoToListActivity.
	 */
	private static final String _PR_TYPE_TO_WEB = "m_app_web";
	/**
	 * Sent as the "m" request parameter and passed as the pr type to registCPIMoveGooglePlay.
	 */
	private static final String _M = "m_app";
	private static final String _LINKTAG = "m_app";
	private Context mContext;
	private DranoTo mDranoTo;
	/**
	 * Stops overlapping loads. It is set in load() and cleared when DranoTo reports failure or
	 * after onPostExecute has attached the click handlers.
	 */
	private boolean mLoadingFlg = false;

	private OnDranoToMatchAppListener mOnDranoToMatchAppListener;
	private OnDranoToMatchAppsListener mOnDranoToMatchAppsListener;
	/**
	 * Keys are view indices 0 to n-1, which LoadAdInfoTask reads back with get(i).
	 */
	private ConcurrentHashMap<Integer, MatchApp> mMatchAppMap = new ConcurrentHashMap<Integer, MatchApp>();

	/**
	 * The activity must implement OnDranoToMatchAppListener. If the cast fails, or the view is
	 * null, the constructor returns without loading anything.
	 */
	public DranoToMatchApp(Activity activity, View view) {
		super();

		try {
			this.mOnDranoToMatchAppListener = (OnDranoToMatchAppListener) activity;
		} catch (Exception e) {
			return;
		}

		if(view == null) return;

		this.mMatchAppMap.put(0, new MatchApp(view));
		this.mContext = activity.getApplicationContext();
		this.load();
	}

	/**
	 * A call with exactly one view resolves to the single-view constructor above, because Java
	 * tries non-varargs overloads first. This form therefore serves two or more views, or an
	 * explicit array.
	 */
	public DranoToMatchApp(Activity activity, View... views) {
		super();

		try {
			this.mOnDranoToMatchAppsListener = (OnDranoToMatchAppsListener) activity;
		} catch (Exception e) {
			return;
		}

		if(views == null || views.length <= 0) return;

		for(int i=0,imax=views.length;i<imax;i++) {
			this.mMatchAppMap.put(i, new MatchApp(views[i]));
		}
		this.mContext = activity.getApplicationContext();
		this.load();
	}

	/**
	 * A null listener is accepted. Loading then runs, but onPostExecute finds no listener to call.
	 */
	public DranoToMatchApp(Context context, OnDranoToMatchAppListener onAppCAdMatchAppListener, View view) {
		super();

		try {
			this.mOnDranoToMatchAppListener = onAppCAdMatchAppListener;
		} catch (Exception e) {
			return;
		}

		if(view == null) return;

		this.mMatchAppMap.put(0, new MatchApp(view));
		this.mContext = context;
		this.load();
	}

	public DranoToMatchApp(Context context, OnDranoToMatchAppsListener onAppCMatchAppsListener, View... views) {
		super();

		this.mOnDranoToMatchAppsListener = onAppCMatchAppsListener;

		if(views == null || views.length <= 0) return;
		for(int i=0,imax=views.length;i<imax;i++) {
			this.mMatchAppMap.put(i, new MatchApp(views[i]));
		}
		this.mContext = context;
		this.load();
	}

	/**
	 * Synchronized together with mLoadingFlg, so a call made while a load is running returns at
	 * once. The DranoTo started callback either runs the task or clears the flag.
	 */
	synchronized public void load() {
		if(this.mLoadingFlg) return;
		this.mLoadingFlg = true;
		this.mDranoTo = new DranoTo(this.mContext, new DranoTo.OnDranoToStartedListener() {
			@Override public void onDranoToStarted(boolean flg) {
				if(flg) {
					new LoadAdInfoTask().execute();
				} else {
					mLoadingFlg = false;
				}
			}
		});
		this.mDranoTo.start();
	}

	class LoadAdInfoTask extends AsyncTask<Void, Void, Void> {

		private Context context = DranoToMatchApp.this.mContext;
		/**
		 * Fixed when the task is created. It is both the maximum number of apps kept and the
		 * number of entries reported.
		 */
		private int appCount = DranoToMatchApp.this.mMatchAppMap.size();
		/**
		 * Default text used as the name, description and caption of every default entry.
		 */
		private String defaultTitle = new Texts().get.テキスト_激選無料アプリ();

		public LoadAdInfoTask() {
			super();
		}

		@Override protected Void doInBackground(Void... params) {
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("m", DranoToMatchApp._M);
				paramsMap.put("linktag", DranoToMatchApp._LINKTAG);
				ArrayList<HttpApp> appList = null;
				try {
					// If the fetch throws or returns an empty list, every view gets the default
					// contents.
					appList = DranoTo.CPI.getCPIList(this.context, paramsMap).getApps();
				} catch (Exception e) {}

				if(appList == null || appList.isEmpty()) {
					for(Map.Entry<Integer, MatchApp> entry: DranoToMatchApp.this.mMatchAppMap.entrySet()) {
						this.editDefaultMatchApp(entry.getValue());
					}
					return null;
				}

				// keep only apps that are not installed yet, up to the number of views
				ArrayList<HttpApp> instArrayList = new ArrayList<HttpApp>();
				PackageManager pMgr = this.context.getPackageManager();
				// Entries without a package are skipped. For example, with 3 views and the list [A
				// installed, B, C without package, D, E], the kept list is [B, D, E] and the loop
				// stops there.
				for(HttpApp app: appList) {
					String pkgName = app.getValue("package");
					if(TextUtils.isEmpty(pkgName)) continue;

					try {
						pMgr.getApplicationInfo(pkgName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						instArrayList.add(app);
						if(instArrayList.size() == this.appCount) {
							break;
						}
					}
				}

				// With no app left, every view gets the default contents.
				int instCount = instArrayList.size();
				// For example, 3 views with one uninstalled app: view 0 shows that app and views 1
				// and 2 show defaults.
				for(int i=0;i<appCount;i++) {
					if(i < instCount) {
						this.cnvMatchApp(DranoToMatchApp.this.mMatchAppMap.get(i), instArrayList.get(i));
					} else {
						this.editDefaultMatchApp(DranoToMatchApp.this.mMatchAppMap.get(i));
					}
				}
			} catch (Exception e) {}
			return null;
		}

		/**
		 * Runs after doInBackground. The single listener is used only when exactly one view was
		 * given; otherwise the multi listener gets every entry in index order.
		 */
		@Override protected void onPostExecute(Void result) {
			try {
				for(Map.Entry<Integer, MatchApp> entry: DranoToMatchApp.this.mMatchAppMap.entrySet()) {
					this.addOnClick(entry.getValue());
				}
				DranoToMatchApp.this.mLoadingFlg = false;

				ComUtils.uiThread(new Runnable() {
					@Override public void run() {
						if(DranoToMatchApp.this.mOnDranoToMatchAppListener != null && DranoToMatchApp.this.mMatchAppMap.size() == 1) {
							MatchApp adInfo = DranoToMatchApp.this.mMatchAppMap.get(0);
							DranoToMatchApp.this.mOnDranoToMatchAppListener.onMatchAppCreateLayout(adInfo.appName, adInfo.description, adInfo.caption, adInfo.icon, adInfo.banner);
						} else if(DranoToMatchApp.this.mOnDranoToMatchAppsListener != null && DranoToMatchApp.this.mMatchAppMap.size() > 0) {
							List<MatchApp> matchAppList = new ArrayList<MatchApp>();
							for(int i=0;i<appCount;i++) {
								matchAppList.add(DranoToMatchApp.this.mMatchAppMap.get(i));
							}
							DranoToMatchApp.this.mOnDranoToMatchAppsListener.onMatchAppsCreateLayout(matchAppList);
						}
					}
				});
			} catch (Exception e) {}
		}

		private MatchApp cnvMatchApp(MatchApp matchApp, HttpApp httpApp) {
			// Package and redirect URL come from getCnvValue, and the other fields from getValue.
			// In the caption, "[r]" and "[R]" become line breaks, so "Free[r]Now" becomes "Free",
			// a newline, then "Now". Any exception resets the whole entry to defaults.
			try {
				matchApp.adAppsId = httpApp.getValue("ad_apps_id");
				matchApp.pkgName = httpApp.getCnvValue("package");
				matchApp.redirectUrl = httpApp.getCnvValue("redirect_url");
				matchApp.appName = httpApp.getValue("app_name");
				matchApp.description = httpApp.getValue("app_description");
				matchApp.caption = httpApp.getValue("campaign_id").replaceAll("\\[r\\]", "\n").replaceAll("\\[R\\]", "\n");
				matchApp.icon = null;
				matchApp.banner = null;

				// The icon is downloaded when a URL is given, falls back to the bundled default
				// otherwise, and may then be rescaled by editIcon. The banner below follows the
				// same steps.
				String icon_url = httpApp.getValue("icon_url");
				if(!TextUtils.isEmpty(icon_url)) {
					matchApp.icon = ComImages.getBitmapIcon(icon_url, this.context);
				}
				if(matchApp.icon == null) {
					matchApp.icon = ComImages.getBitmap(Bitmaps.DEFAULT_ICON, true, this.context);
				}
				matchApp.icon = DranoToMatchApp.this.editIcon(matchApp.icon);

				String banner_url = httpApp.getValue("banner_url");
				if(!TextUtils.isEmpty(banner_url)) {
					matchApp.banner = ComImages.getBitmapIcon(banner_url, this.context);
				}
				if(matchApp.banner == null) {
					matchApp.banner = ComImages.getBitmap(Bitmaps.DEFAULT_BANNER, true, this.context);
				}
				matchApp.banner = DranoToMatchApp.this.editBanner(matchApp.banner);

				// false marks a real ad, which isEmpty() reports to callers.
				matchApp.emptyFlg = false;
			} catch (Exception e) {
				matchApp = this.editDefaultMatchApp(matchApp);
			}
			return matchApp;
		}

		private MatchApp editDefaultMatchApp(MatchApp matchApp) {
			// The empty adAppsId is what makes a click on this entry open the list activity
			// instead of an ad.
			matchApp.adAppsId = "";
			matchApp.pkgName = "";
			matchApp.redirectUrl = "";
			matchApp.appName = this.defaultTitle;
			matchApp.description = this.defaultTitle;
			matchApp.caption = this.defaultTitle;
			matchApp.icon = ComImages.getBitmap(Bitmaps.DEFAULT_ICON, true, this.context);
			matchApp.banner = ComImages.getBitmap(Bitmaps.DEFAULT_BANNER, true, this.context);
			matchApp.emptyFlg = true;
			return matchApp;
		}

		private void addOnClick(final MatchApp matchApp) {
			matchApp.view.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// 広告の場合はGooglePlayへ
					if(!TextUtils.isEmpty(matchApp.adAppsId)) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("target_package", matchApp.pkgName);
						params.put("ad_apps_id", matchApp.adAppsId);
						params.put("redirect_url", matchApp.redirectUrl);
						DranoTo.CPI.registCPIMoveGooglePlay(LoadAdInfoTask.this.context, params, DranoToMatchApp._M);
					} else {
						Intent intent = new Intent(LoadAdInfoTask.this.context, DranoToListActivity.class);
						intent.putExtra("type", "pr_list");
						intent.putExtra("pr_type", DranoToMatchApp._PR_TYPE_TO_WEB);
						// Needed because the context may be an application context, as the
						// Activity constructors pass, and starting an activity from a non-Activity
						// context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						LoadAdInfoTask.this.context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 画像を編集
	 * @param	bitmap	画像
	 * @return			編集後の画像
	 */
	private Bitmap editIcon(Bitmap bitmap) {
		// The icon is rescaled to 192x192 only when scaledDensity is above 2.0 and the longer
		// screen side is above 1280 pixels. For example, 3.0 on a 1080x1920 screen gives 1920, so
		// it is resized; a density of exactly 2.0 is not. On any exception the input is returned
		// unchanged.
		try {
			Context context = this.mContext;
			Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			try {
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			} catch (Exception e) {}

			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			float scaledDensity = metrics.scaledDensity;

			// The longer side is used, so the result is the same in portrait and landscape.
			int maxSize = (defaultDisplay.getWidth()<defaultDisplay.getHeight()) ? defaultDisplay.getHeight() : defaultDisplay.getWidth();

			if(scaledDensity > 2.0f && maxSize > 1280) {
				int width = 192;
				int height = 192;
				bitmap = this.resizeBitmapToSpecifiedSize(bitmap, width, height);
			}
		} catch (Exception e) {}

		return bitmap;
	}

	private Bitmap editBanner(Bitmap bitmap) {
		try {
			Context context = this.mContext;
			Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			try {
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			} catch (Exception e) {}

			Resources r = context.getResources();
			DisplayMetrics metrics = r.getDisplayMetrics();
			float scaledDensity = metrics.scaledDensity;

			int maxSize = (defaultDisplay.getWidth()<defaultDisplay.getHeight()) ? defaultDisplay.getHeight() : defaultDisplay.getWidth();

			// The thresholds are the same as for the icon. The fixed 960x150 target does not keep
			// the source aspect ratio, so a 728x90 banner is stretched vertically.
			if(scaledDensity > 2.0f && maxSize > 1280) {
				int width = 960;
				int height = 150;
				bitmap = this.resizeBitmapToSpecifiedSize(bitmap, width, height);
			}
		} catch (Exception e) {}

		return bitmap;
	}

	private Bitmap resizeBitmapToSpecifiedSize(Bitmap bitmap, int width, int height) {
		// A null input returns null, and an input already at the target size is returned as is. If
		// scaling throws, the original bitmap is returned, because rtnBitmap was set to it first.
		Bitmap rtnBitmap = null;
		try {
			if(bitmap == null) return rtnBitmap;
			rtnBitmap = bitmap;
			int old_width = bitmap.getWidth();
			int old_height = bitmap.getHeight();
			if(old_width == width && old_height == height) return rtnBitmap;

			rtnBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {}
		return rtnBitmap;
	}

	/**
	 * Used when only one view was given; it receives the fields of entry 0.
	 */
	public interface OnDranoToMatchAppListener {
	 	public void onMatchAppCreateLayout(String appName, String description, String caption, Bitmap icon, Bitmap banner);
	}

	public interface OnDranoToMatchAppsListener {
	 	public void onMatchAppsCreateLayout(List<MatchApp> matchApps);
	}

	/**
	 * The fields are package-private and written only by LoadAdInfoTask; callers read them through
	 * the getters. view is the view that receives the click handler.
	 */
	public class MatchApp {
		View view = null;
		String adAppsId = "";
		String pkgName = "";
		String redirectUrl = "";
		String appName = "";
		String description = "";
		String caption = "";
		Bitmap icon = null;
		Bitmap banner = null;
		boolean emptyFlg = false;

		MatchApp(View view) {
			this.view = view;
		}

		public String getAppName() {
			return this.appName;
		}

		public String getDescription() {
			return this.description;
		}

		public String getCaption() {
			return this.caption;
		}

		public Bitmap getIcon() {
			return this.icon;
		}

		public Bitmap getBanner() {
			return this.banner;
		}

		public boolean isEmpty() {
			return this.emptyFlg;
		}
	}
}
