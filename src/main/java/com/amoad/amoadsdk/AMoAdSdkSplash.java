/*
 * Loads interstitial ad settings in the background, decides whether a splash ad may be shown, and
 * keeps the ad HTML in private cache files for portrait and landscape. getAd starts
 * AsyncTaskProcess. Its doInBackground calls loadParam and, when the settings are valid and a full
 * run was asked for, it calls loadPreIntentPram, saveCache, makeLandscapeFile and checkNoAd, then
 * deleteCache if the ad is empty or the save failed. Settings, the task status and the callback
 * are static and shared across runs. File writes and deletes lock Util.obj. isSplashAdDisped
 * relies on loadParam having filled the settings first.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * スプラッシュ制御クラス
 */
class AMoAdSdkSplash {

	/**
	 * Lifecycle of the background task. onPreExecute sets StartThread and onPostExecute sets
	 * EndThread or ErrorThread. getAd refuses to start a second task while the value is
	 * StartThread.
	 */
	enum AsyncTaskStatus {
		UnKnown(0, "unKnown"),
		StartThread(1, "startThread"),
		EndThread(2, "endThread"),
		ErrorThread(3, "errorThread");

		private int _value;
		private String _label;
		AsyncTaskStatus(int value, String label){
			_value = value;
			_label = label;
		}
		public int getValue(){
			return _value;
		}
		public String getLabel(){
			return _label;
		}
	}

	/**
	 * HashMapキー
	 */
	private static final String ADS_NEXT_KEY = "next";
	/**
	 * getNewString compares the matched id with this value: an "end" element loses its hidden
	 * class and any other id gains one.
	 */
	private static final String ADS_END_KEY = "end";

	/**
	 * 空の広告のタグ
	 */
	private static final String ADS_NO_TEXT = "<meta name=\"no_ad\" content=\"cannot get ads.\"/>";	//cannot get ads.

	/**
	 * Portrait cache file in the app's private files directory. saveCache writes it, and checkNoAd
	 * and makeLandscapeFile read it.
	 */
	static final String CACHE_FILE_NAME_P = "interstitialCache.1.html";
	/**
	 * Landscape cache file, made from the portrait file by makeLandscapeFile. deleteCache removes
	 * it along with the portrait file.
	 */
	static final String CACHE_FILE_NAME_L = "interstitialCache.2.html";

	/**
	 * 正規表現パターン
	 */
	//タグ内にnextかendのIDとclass属性を持つタグ
	private static final Pattern REG_NEXT_END = Pattern.compile("<[a-zA-Z]+\\ +id=\"(next|end)\"\\ +class=\"([a-zA-Z0-9\\ _]+)\"");

	//タグ内にfillTable,fillCellのIDとclass属性を持つタグ
	private static final Pattern REG_WIDTH = Pattern.compile("<[a-zA-Z]+\\ +id=\"(fillTable|fillCell)\"\\ +class=\"([a-zA-Z0-9\\ _]+)\"");

	/**
	 * 非同期処理の状態とコールバック
	 */
	private static AsyncTaskStatus _readyFlg_ = AsyncTaskStatus.UnKnown;
	/**
	 * Invoked from onPostExecute after every task, whether it ended in EndThread or ErrorThread.
	 */
	private static IThreadCallback _thread_ = null;

	/**
	 * Created eagerly. getAd uses it as the outer instance for each task, so every run shares the
	 * same preIntentParam map.
	 */
	private static AMoAdSdkSplash _self_ = new AMoAdSdkSplash();

	/**
	 * AMoアドSDK設定オブジェクト
	 */
	private static UrlParseResult interstitialParam = null;

	/**
	 * パラメータ
	 */
	//frequency 頻度
	//最大広告表示回数
	//広告表示許可時間(From)
	//広告表示許可時間(To)
	//Intentから強制表示を指定された時に広告表示
	//インテントフラグ
	//コールバックセット
	static int freq;
	/**
	 * These settings are copied from interstitialParam only by a valid load. Before that they hold
	 * Java defaults: 0 limits, a false enabled flag and false weekday flags, so isSplashAdDisped
	 * rejects every unforced day until a valid load.
	 */
	static int maxCount;
	static int fromHHMM;
	static int toHHMM;
	/**
	 * Parsed from a string extra with Boolean: only "true", in any letter case, gives true.
	 */
	static boolean forced = false;
	static boolean enabled;
	static boolean mondayEnabled;
	static boolean tuesdayEnabled;
	static boolean wednesdayEnabled;
	static boolean thursdayEnabled;
	static boolean fridayEnabled;
	static boolean saturdayEnabled;
	static boolean sundayEnabled;
	static String callbackPackageName = null;
	static String callbackClassName = null;
	static boolean enableLoading;
	static int minExecCount;
	/**
	 * True means the next loadParam must fetch the settings again. Only a valid load clears it, so
	 * an invalid result is retried on each call.
	 */
	private static boolean isFirst = false;
	/**
	 * Time of the last reload. loadParam compares it with now to force a fresh fetch after more
	 * than a day.
	 */
	static Date lastLoadDate;

	public static void setFirst() {
		isFirst = true;
	}

	/**
	 * 広告表示回数カウンタ
	 */
	static int count;
	/**
	 * isSplashAdDisped only reads count and compares it with maxCount.
	 */
	static int loadResourceCount = 0;

	/**
	 * Extra URL parameters passed to Util.getInterstitialURL. Keys are added or overwritten but
	 * never removed, so an extra seen on an earlier launch stays in the map for later runs.
	 */
	HashMap<String, String> preIntentParam = new HashMap<String, String>();

	/**
	 * インスタンス取得
	 * @return
	 */
	static AMoAdSdkSplash getInstance(){
		return _self_;
	}

	/**
	 * スレッド実行後のコールバック設定
	 */
	static void setThreadCallback(IThreadCallback _callback){
		_thread_ = _callback;
	}

	/**
	 * スレッド実行後のコールバック設定の初期化
	 */
	static void removeThreadCallback(){
		_thread_ = null;
	}

	/**
	 * 広告取得開始
	 */
	static void getAd(Activity activity, boolean onlyParam){

		// Skips starting a new task while one is marked running. Otherwise the status is reset to
		// UnKnown before execute, and onPreExecute then moves it to StartThread.
		if(AsyncTaskStatus.StartThread.equals(getReadyFlg())){
			Log.d("AMoAdSdk", "起動中");
		} else {
			setReadyFlg(AsyncTaskStatus.UnKnown);
			// AsyncTaskProcess is an inner class, so it needs the singleton as its enclosing
			// instance.
			getInstance().new AsyncTaskProcess(onlyParam).execute(activity);
		}
	}
	static void getAd(Activity activity){
		// Default is a full run: settings, URL parameters, download and cache files.
		getAd(activity, false);
	}

	/**
	 * 追加広告の取得準備状態を取得する。
	 * @return
	 */
	static AsyncTaskStatus getReadyFlg(){
		return _readyFlg_;
	}

	/**
	 * 追加広告の取得準備状態を設定する。
	 * @param readyFlg
	 */
	static void setReadyFlg(AsyncTaskStatus readyFlg){
		_readyFlg_ = readyFlg;
	}

	/**
	 * パラメータを読み込む
	 * @param activity
	 */
	private void loadParam(Activity activity){
		// The first call starts the one-day clock and marks the settings for loading.
		if (lastLoadDate == null) {
			lastLoadDate = new Date();
			setFirst();
		}
		Date detDate = new Date();
		// 86,400,000 ms fits in an int. With a load at 10:00, a call at 10:01 the next day exceeds
		// it and forces a reload. A call at exactly 24 hours does not, because the test is a
		// strict greater-than.
		long oneday = 1000 * 60 * 60 * 24;
		if (detDate.getTime()-lastLoadDate.getTime() > oneday) {
			setFirst();
			lastLoadDate = detDate;
		}
		if(isFirst) {
			Log.d("AMoAdSdk", "loadParam.");
			interstitialParam = Util.loadInterstitialParam(Util.getAppKey());
			Log.d("AMoAdSdk", "loadInterstitialParam end." + "interstitialParam=" + interstitialParam );

			// A valid result copies every setting and clears isFirst. An invalid one only sets
			// enabled to false and leaves the other settings at their previous values.
			if(interstitialParam.valid){
				enabled = interstitialParam.asBoolean(Key.enabled);
				freq = interstitialParam.asInteger(Key.freq);
				maxCount = interstitialParam.asInteger(Key.maxCount);
				fromHHMM = interstitialParam.asInteger(Key.fromHHMM);
				toHHMM = interstitialParam.asInteger(Key.toHHMM);
				mondayEnabled = interstitialParam.asBoolean(Key.mondayEnabled);
				tuesdayEnabled = interstitialParam.asBoolean(Key.tuesdayEnabled);
				wednesdayEnabled = interstitialParam.asBoolean(Key.wednesdayEnabled);
				thursdayEnabled = interstitialParam.asBoolean(Key.thursdayEnabled);
				fridayEnabled = interstitialParam.asBoolean(Key.fridayEnabled);
				saturdayEnabled = interstitialParam.asBoolean(Key.saturdayEnabled);
				sundayEnabled = interstitialParam.asBoolean(Key.sundayEnabled);
				minExecCount = interstitialParam.asInteger(Key.minExecCount);
				isFirst = false;
			} else {
				enabled = false;
			}
		}
	}

	/**
	 * 手動起動時のパラメータを取得
	 * @param activity
	 */
	void loadPreIntentPram(Activity activity){
		//起動したIntentからパラメータを取得する。
		Intent preIntent = activity.getIntent();
		if(preIntent == null) {
			Log.d("AMoAdSdk", "intentなんてなかった。");
		} else {
			// forced is reset whenever the extra is absent, so each launch decides it again. The
			// callback names below are kept from earlier launches if their extras are missing.
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentForcedKey")){
				forced = new Boolean(preIntent.getStringExtra("com.amoad.amoadsdk.IntentForcedKey"));
			} else {
				forced = false;
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCallbackPackageKey")){
				callbackPackageName = preIntent.getStringExtra("com.amoad.amoadsdk.IntentCallbackPackageKey");
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCallbackClassKey")){
				callbackClassName = preIntent.getStringExtra("com.amoad.amoadsdk.IntentCallbackClassKey");
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentFlameKey")){
				preIntentParam.put("flame", preIntent.getStringExtra("com.amoad.amoadsdk.IntentFlameKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCrossDispKey")){
				preIntentParam.put("crossDisp", preIntent.getStringExtra("com.amoad.amoadsdk.IntentCrossDispKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCrossLoadingBarKey")){
				preIntentParam.put("crossLoadingBar", preIntent.getStringExtra("com.amoad.amoadsdk.IntentCrossLoadingBarKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCrossNextSecondsKey")){
				preIntentParam.put("crossNextSeconds", preIntent.getStringExtra("com.amoad.amoadsdk.IntentCrossNextSecondsKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentPaidLoadingBarKey")){
				preIntentParam.put("paidLoadingBar", preIntent.getStringExtra("com.amoad.amoadsdk.IntentPaidLoadingBarKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentPaidNextSecondsKey")){
				preIntentParam.put("paidNextSeconds", preIntent.getStringExtra("com.amoad.amoadsdk.IntentPaidNextSecondsKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentPaidCloseBtnSecondsKey")){
				preIntentParam.put("paidCloseBtnSeconds", preIntent.getStringExtra("com.amoad.amoadsdk.IntentPaidCloseBtnSecondsKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentCrossMyAdRateKey")){
				preIntentParam.put("crossMyAdRate", preIntent.getStringExtra("com.amoad.amoadsdk.IntentCrossMyAdRateKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentPaidMyAdRateKey")){
				preIntentParam.put("paidMyAdRate", preIntent.getStringExtra("com.amoad.amoadsdk.IntentPaidMyAdRateKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentWallBtnKey")){
				preIntentParam.put("wallBtn", preIntent.getStringExtra("com.amoad.amoadsdk.IntentWallBtnKey"));
			}
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentSwipeIconKey")){
				preIntentParam.put("swipeIcon", preIntent.getStringExtra("com.amoad.amoadsdk.IntentSwipeIconKey"));
			}
			// Only the presence of this extra matters. Whatever its value, loading is turned off.
			if(preIntent.hasExtra("com.amoad.amoadsdk.IntentLoadingEnabledKey")){
				preIntentParam.put("loadingEnable", "false");
				enableLoading = false;
			}
			// The screen size in pixels and the density are added on every call where the Intent
			// exists, after the optional extras.
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			preIntentParam.put("displayWidth", Integer.toString(metrics.widthPixels));
			preIntentParam.put("displayHeight", Integer.toString(metrics.heightPixels));
			preIntentParam.put("densityDpi", Integer.toString(metrics.densityDpi ));
		}
	}

	/**
	 * スプラッシュ広告表示チェック。
	 * 許可時間等の条件のみで可否を判断。
	 * @param activity
	 * @return
	 */
	boolean isSplashAdDisped(Activity activity){
		//●表示可否判断
		//∟最大回数、広告表示期間、広告出現頻度、曜日、起動回数をチェックしてOKなら表示

		boolean disp = true;
		// Forced display skips every check below.
		if (forced) {
			Log.v("AMoAdSdk", "------ isSplashAdDisped:forced -> true");
		} else {

			// 最大回数のチェック
			if (maxCount != 0) {
				// A maxCount of 0 means no limit. For example, with maxCount 3, a count of 3 or
				// more hides the ad.
				if (count >= maxCount) {
					// 回数オーバーなら広告を表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:maxCount -> false");
					disp &= false;
				}
			}

			// 頻度のチェック
			if (freq != 0) {
				// The ad passes when the random value is a multiple of freq. freq 1 always passes,
				// and freq 4 passes for values such as 0, 4 and 8. A freq of 0 turns this check
				// off.
				int rand = Util.createRandom(10000);
				if (rand % freq != 0) {
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:freq -> false");
					disp &= false;
				}
			}

			// 時間範囲のチェック
			int nowTime = new Integer(new SimpleDateFormat("HHmm").format(new Date()));

			// From
			if (fromHHMM > 0 && fromHHMM < 2359) {	// 1分単位で設定
				// nowTime is HHmm read as an integer, so 09:05 becomes 905. With fromHHMM 900 the
				// ad may show. Values of 0, or 2359 and above, switch this bound off.
				if (nowTime < fromHHMM) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:fromHHMM -> false");
					disp &= false;
				}
			}

			// To
			if (toHHMM > 0 && toHHMM < 2359) {	// 1分単位で設定
				// The upper bound is inclusive: with toHHMM 1800, 1800 passes and 1830 hides. Both
				// bounds are checked separately against the same day's time.
				if (toHHMM < nowTime) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:toHHMM -> false");
					disp &= false;
				}
			}

			// 曜日チェック
			final Calendar today = Calendar.getInstance();
			// Each weekday has its own flag. A value outside SUNDAY to SATURDAY falls to default
			// and hides the ad.
			switch (today.get(Calendar.DAY_OF_WEEK)) {
			case java.util.Calendar.SUNDAY:
				if (!sundayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:sundayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.MONDAY:
				if (!mondayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:mondayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.TUESDAY:
				if (!tuesdayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:tuesdayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.WEDNESDAY:
				if (!wednesdayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:wednesdayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.THURSDAY:
				if (!thursdayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:thursdayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.FRIDAY:
				if (!fridayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:fridayEnabled -> false");
					disp &= false;
				}
				break;
			case java.util.Calendar.SATURDAY:
				if (!saturdayEnabled) {
					// 表示範囲外なので広告は表示しない
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:saturdayEnabled -> false");
					disp &= false;
				}
				break;
			default:
				disp &= false;
				break;
			}
			// アプリ起動回数のチェック
			if(minExecCount != 0){
				// A minExecCount of 0 turns this off. Otherwise the app must have been started at
				// least that many times, as counted by Util.getExecCount.
				if(Util.getExecCount(activity) < minExecCount){
					Log.v("AMoAdSdk", "------ checkSplashAdDisped:minExecCount -> false");
					disp &= false;
				}
			}
		}
		// disp starts true and is only ANDed with false, so any single failing check hides the ad.
		// Every check still runs and logs.
		return disp;
	}

	/**
	 * interstitial.html を取得
	 */
	private boolean saveCache(String url, Activity activity) {

		// 保存が正常に終了したかを判断
		boolean ret = true;
		BufferedWriter out = null;
		HttpURLConnection conn = null;
		BufferedReader in = null;

		Log.i("AMoAdSdk", "========================== saveCache");

		//スレッド間でインスタンスを共有してるので
		synchronized (Util.obj) {
			// Util.obj is also locked by makeLandscapeFile and deleteCache, so a download never
			// overlaps deriving or deleting the cache files.
			Log.v("AMoAdSdk", "キャッシュの書き出し開始");
			try {

				// 常にキャッシュファイルを上書き Landscape はクライアントで変換して表示
				conn = getHttpURLConnection(url);
				// With no connection the cache file is never opened, so an existing file stays as
				// it was.
				if (conn== null) {
					ret = false;
				} else {
					StringBuilder sb = new StringBuilder();
					// Mode 0 (MODE_PRIVATE) truncates the file right away. If reading then fails,
					// an empty file remains and ret becomes false, and doInBackground reacts by
					// deleting the caches.
					out = new BufferedWriter( new OutputStreamWriter( activity.openFileOutput(CACHE_FILE_NAME_P, 0) ) );
					in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					// Blank lines are dropped, and every kept line is written with a "\n" ending,
					// whatever line ending the response used.
					while ((line = in.readLine()) != null) {
						if(line.length() > 0){
							sb.append(line).append("\n");
						}
					}
					in.close();
					conn.disconnect();

					out.write(sb.toString());
					out.flush();
					out.close();
					sb.setLength(0);
				}
				Log.v("AMoAdSdk", "キャッシュへ書き出し完了");

			} catch (FileNotFoundException e) {
				//ファイルが見つからない例外
				Log.d("AMoAdSdk", "キャッシュへ書き出しで例外");
				ret = false;

			} catch (Exception e) {
				//想定外の例外
				Log.d("AMoAdSdk", "キャッシュへ書き出しで想定外の例外" + e.getMessage());
				ret = false;

			} finally {
				// Closes the streams again on paths that already closed them. Any failure to close
				// marks the save as failed.
				try {
					if(out!=null){
						out.close();
					}
				}catch (Throwable e) { Log.d("AMoAdSdk", "out キャッシュファイルの異常終了"); ret = false;}
				if (conn!= null) {
					conn.disconnect();
				}
				try {
					if(in!=null){
						in.close();
					}
				}catch (Throwable e) { Log.d("AMoAdSdk", "in キャッシュファイルの異常終了"); ret = false;}
			}
		}
		return ret;
	}

	/**
	 * 広告を取得しているのに広告が無い場合の処理
	 *
	 * @param activity
	 */
	boolean checkNoAd(Activity activity) {

		// trueの場合は広告が無い時を意味する
		boolean ret = false;
		// ret true means "no ad". A missing file or a null activity gives false, and a read error
		// gives true.
		BufferedReader br = null;

		// ここでは縦表示用のキャッシュだけに対して行う。
		if (activity != null) {
			try {
				if(activity.getFileStreamPath(CACHE_FILE_NAME_P).exists()){
					br = new BufferedReader(new FileReader(new File(activity.getFileStreamPath(CACHE_FILE_NAME_P).getPath())));
					String line = "";
					while ((line = br.readLine()) != null) {
						if (line.length() > 0){
							//広告なしの判定用の文字を探す
							int idx = line.indexOf(ADS_NO_TEXT);
							if (idx >= 0) {
								ret = true;
								break;
							}
						}
					}
					br.close();
				}
			} catch (Throwable e){//広告の解析で例外
				Log.d("AMoAdSdk", "checkNoAd 空広告の解析で例外" + e.getMessage());
				ret = true;
			} finally {
				try {
					if(br!=null){
						br.close();
					}
				} catch (Throwable e) {
					Log.d("AMoAdSdk", "キャッシュファイルを閉じるの失敗");
				}
			}
		}
		return ret;
	}

	/**
	 * HTMLのnext, end 部分を置換えたキャッシュを保持 endのときだけhiddenクラスを取る。
	 *
	 * @param activity
	 * @param fileName
	 */
	static void changeDocument(Activity activity, String fileName) {

		BufferedWriter out = null;
		BufferedReader br = null;

		// fileName must be a path inside the app's files directory. The temporary file is written
		// there by name, yet it is renamed using the full path fileName + ".temp".
		if (fileName != null && activity != null) {
			try {
				File fileOrig = new File(fileName);
				File fileTemp = new File(fileName + ".temp");
				if(fileOrig.exists()){
					// Runs only when the launching Intent carries this int extra with the value
					// 20. When the extra is absent the default of -1 skips all work.
					int final_sumple = activity.getIntent().getIntExtra("com.amoad.amoadsdk.IntentStartStart", -1);
					Log.v("AMoAdSdk", "changeDocument req="+final_sumple);
					if(20 == final_sumple){	//要求コードが20の時のみ実行
						br = new BufferedReader(new FileReader(fileOrig));
						out = new BufferedWriter(	//一時ファイルへ書き込む
								new OutputStreamWriter(activity.openFileOutput(fileTemp.getName(), Context.MODE_PRIVATE)));
						StringBuilder sb = new StringBuilder();
						String lineNew = null;
						while ((lineNew = br.readLine()) != null) {
							if(lineNew.length() > 0){
								//hiddenクラス対応
								final Matcher m = REG_NEXT_END.matcher(lineNew);
								if (m.find(0)) {
									// Example: id="next" class="btn" becomes class="btn hidden",
									// and id="end" class="btn hidden" becomes class="btn ".
									lineNew = getNewString(lineNew, m, m.group(1), m.group(2), true);
									sb.append(lineNew).append("\n");
									continue;
								}
								sb.append(lineNew).append("\n");
							}
						}

						//一時ファイルに全て書き込む
						out.write(sb.toString());
						br.close();
						out.flush();
						out.close();
						sb.setLength(0);

						//一時ファイルからオリジナルファイル名へリネーム
						if(fileOrig.exists()){
							// The original file is missing between this delete and the rename. re2
							// only logs whether the rename worked.
							fileOrig.delete();
						}
						boolean re2 = fileTemp.renameTo(fileOrig);
						Log.d("AMoAdSdk", " re2="+re2);
					}
				}
			} catch (Throwable e) {
				Log.d("AMoAdSdk", "changeDocument 空広告のアプリ終了ボタン変更で例外" + e.getMessage());
			} finally {
				try {
					if(out!=null){
						out.close();
					}
				} catch (Throwable e) {Log.d("AMoAdSdk", "changeDocument out 閉じるの失敗");} try {
					if(br!=null){
						br.close();
					}
				} catch (Throwable e) {Log.d("AMoAdSdk", "changeDocument br 閉じるの失敗");}
			}
		}
	}

	/**
	 * 横表示用のキャッシュファイルを作成する。
	 * fillTable,fillCellのclass属性の_height_を_width_に置換える。
	 * @param activity
	 * @return 作成できた場合はtrue
	 */
	static boolean makeLandscapeFile(Activity activity) {

		boolean ret = false;

		//スレッド間でインスタンスを共有してるので
		synchronized (Util.obj) {

			BufferedWriter out = null;
			BufferedReader br = null;
			// activity is used here before the null check below, so callers must pass a non-null
			// activity.
			File fileP = activity.getFileStreamPath(CACHE_FILE_NAME_P);
			File fileL = activity.getFileStreamPath(CACHE_FILE_NAME_L);

			if (activity != null && fileP.exists()) {
				try {
					if(fileP.exists()){

						Log.v("AMoAdSdk", "makeLandscapeFile");
						// The temporary file is "interstitialCache.2.html.temp" in the files
						// directory. It is renamed over the landscape file once it is fully
						// written.
						String fileNameTo = fileL.getName();

						fileNameTo += ".temp";

						br = new BufferedReader(new FileReader(fileP));
						out = new BufferedWriter(	//一時ファイルへ書き込む
								new OutputStreamWriter(activity.openFileOutput(fileNameTo, Context.MODE_PRIVATE)));
						StringBuilder sbLine = new StringBuilder();
						String line = null;
						String lineNew = null;
						while ((line = br.readLine()) != null) {
							lineNew = line;
							if(line.length() > 0){
								final Matcher m = REG_WIDTH.matcher(lineNew);
								if (m.find(0)) {
									// Replaces _height_ with _width_ in the matched class, for
									// example "cell_height_" becomes "cell_width_". Lines without
									// a match are copied as they are.
									lineNew = getNewString(line, m, m.group(1), m.group(2), false);
									sbLine.append(lineNew).append("\n");
									continue;
								}
								sbLine.append(lineNew).append("\n");
							}
						}

						//一時ファイルに全て書き込む
						out.write(sbLine.toString());
						br.close();
						out.flush();
						out.close();
						sbLine.setLength(0);

						//一時ファイルから横表示用ファイル名へリネーム
						if(fileL.exists()){
							fileL.delete();
						}
						// ret becomes true once the temporary file is written, whatever the rename
						// returns. Only exceptions or close failures leave it false.
						boolean re2 = activity.getFileStreamPath(fileNameTo).renameTo(fileL);

						ret = true;
						Log.d("AMoAdSdk", new StringBuilder("re2=").append(re2).toString());
					}
				} catch (Throwable e){
					Log.d("AMoAdSdk", "makeLandscapeFile で例外" + e.getMessage());
				} finally {
					try {
						if(out!=null){
							out.close();
						}
					} catch (Throwable e) {Log.d("AMoAdSdk", "makeLandscapeFile out 閉じるの失敗");ret = false;}
					try {
						if(br!=null){
							br.close();
						}
					} catch (Throwable e) {Log.d("AMoAdSdk", "makeLandscapeFile br 閉じるの失敗");ret = false;}
				}
			}
		}
		return ret;
	}

	/**
	 * 正規表現変更のロジック
	 * @param line
	 * @param m
	 * @param nodeId
	 * @param clsOld
	 * @param changeEndFlg
	 * @return
	 */
	static private String getNewString(String line, Matcher m, String nodeId, String clsOld, boolean changeEndFlg){
		String newCls = null;
		// find(0) resets the matcher and searches again from the start of the line. If nothing
		// matches or nodeId is null, the line comes back unchanged.
		if (m.find(0) && nodeId != null) {
			// nextとendのIDのclassを取り替える。
			if(changeEndFlg) {
				//hiddenクラス対応
				if (nodeId.equals(ADS_END_KEY)) {
					// Only the word is removed and its spaces stay, so "btn hidden" becomes "btn
					// ".
					newCls = clsOld.replaceAll("hidden", "");
				} else {
					newCls = new StringBuilder(String.valueOf(clsOld)).append(" hidden").toString();
				}
			} else {
				newCls = clsOld.replaceAll("_height_", "_width_");
			}
			// String.replace changes every occurrence of the old class text in the line, not only
			// the one inside the matched attribute.
			line = line.replace(clsOld, newCls);
		}
		return line;
	}

	/**
	 * GET形式でURLへ接続する
	 * @return
	 */
	private HttpURLConnection getHttpURLConnection(String url) {

		// Returns a connected GET connection, or null on any exception.
		HttpURLConnection urlconn = null;    //ＨＴＴＰコネクション

		boolean err = false;
		try {
			urlconn = (HttpURLConnection)new URL(url).openConnection();

			//リダイレクトに従う
			urlconn.setInstanceFollowRedirects(true);
			urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			// 5 × 60 × 1000 = 300,000 ms applies only to connecting. No read timeout is set, so
			// reads use the default.
			urlconn.setConnectTimeout( 5 * 60 * 1000);	//5分
			urlconn.setRequestMethod("GET");
			urlconn.connect();
		} catch (MalformedURLException e) {
			Log.d("AMoAdSdk", "getHttpURLConnection ～URLの例外" + e.getMessage());
			err = true;
		} catch (IOException e) {
			Log.d("AMoAdSdk", "getHttpURLConnection IOの例外" + e.getMessage());
			err = true;
		} catch (Exception e) {
			Log.d("AMoAdSdk", "getHttpURLConnection 想定外の例外" + e.getMessage());
			err = true;
		} finally{
			//エラーの場合はnull
			if(err && urlconn != null){
				urlconn.disconnect();
				return null;
			}
		}
		return urlconn;
	}

	/**
	 * キャッシュを削除
	 *
	 * @param closePress trueの場合に削除する
	 */
	void deleteCache(boolean closePress, Activity activity) {

		Log.i("AMoAdSdk", "========================== deleteCache");

		//スレッド間でインスタンスを共有してるので
		synchronized (Util.obj) {
			// With closePress false nothing is deleted. Each file is removed only if it exists,
			// under the same lock as the writers.
			if(closePress && activity.getFileStreamPath(CACHE_FILE_NAME_P).exists()){
				//ファイル削除
				Log.v("AMoAdSdk", "削除 Cache File="+activity.getFileStreamPath(CACHE_FILE_NAME_P).getAbsolutePath());
				activity.getFileStreamPath(CACHE_FILE_NAME_P).delete();
			}
			if(closePress && activity.getFileStreamPath(CACHE_FILE_NAME_L).exists()){
				//ファイル削除
				Log.v("AMoAdSdk", "削除 Cache File="+activity.getFileStreamPath(CACHE_FILE_NAME_L).getAbsolutePath());
				activity.getFileStreamPath(CACHE_FILE_NAME_L).delete();
			}
		}
	}

	/**
	 * AMoAdSdkSplash クラス名を取得する
	 * @return
	 */
	public String getLocalClassName(){
		// Gives "AMoAdSdkSplash".
		return this.getClass().getSimpleName();
	}

	/**
	 * 
	 * スプラッシュ広告非同期処理クラス
	 *
	 */
    private class AsyncTaskProcess extends AsyncTask<Activity, Integer, Boolean> {

		/**
		 * True means only loadParam runs. doInBackground then returns false, but onPostExecute
		 * still reports EndThread.
		 */
		private boolean _onlyParamFlg_ = false;

		public AsyncTaskProcess(boolean onlyParamFlg){
			_onlyParamFlg_ = onlyParamFlg;
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected synchronized Boolean doInBackground(Activity... params) {
			// Stays false unless the full preload path runs. A missing argument, a null activity
			// or invalid settings in a full run all lead to ErrorThread.
			boolean ret = false;
			Activity activity = null;

			if(params != null && params.length > 0){
				activity = castActivity(params[0]);

				Log.d("AMoAdSdk", "doInBackground 非同期処理開始");
				if(activity != null){
					//パラメータ
					loadParam(activity);
					Log.d("AMoAdSdk", "doInBackground パラメータ取得");

					//■非同期処理で追加広告をさらに取得
					if(interstitialParam.valid && !_onlyParamFlg_){//有効の場合は残りのパラメータを取得して、キャッシュへ保存する。(プリロード)
						//■設定情報
						//サンプルのintentで設定した追加パラメータを保持
						loadPreIntentPram(activity);

						//interstitial.htmlを保存
						boolean saved = saveCache(Util.getInterstitialURL(preIntentParam), activity);

						//クライアント側で縦と横のファイルを作成する。
						saved &= AMoAdSdkSplash.makeLandscapeFile(activity);

						// 空広告か保存失敗だったら interstitialを削除
						if(checkNoAd(activity) || !saved){
							//キャッシュファイルを削除。
							deleteCache(true, activity);
						}

						Log.d("AMoAdSdk", "doInBackground 残りのパラメータ取得→キャッシュ削除→広告取得→キャッシュ保存");
						// true only records that the preload path ran. A failed or empty download
						// shows up as deleted cache files, not as ErrorThread.
						ret = true;

					} else {
						// 非同期終了。
						ret = false;
					}
				} else {
					//■Activityの型変換などでエラー
					Log.d("AMoAdSdk", "doInBackground パラメータの設定値がおかしい。");
				}
			} else {
				//■引数が異常
				Log.d("AMoAdSdk", "doInBackground パラメータがおかしい。");
			}

			//非同期で処理した結果
			return ret;
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected synchronized void onPreExecute() {
			//スレッド処理中
			AMoAdSdkSplash.setReadyFlg(AsyncTaskStatus.StartThread);
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected synchronized void onPostExecute(Boolean result) {
			// result is true only after a full preload. With onlyParamFlg set, a parameters-only
			// run also counts as finished.
			if(result != null && (result || _onlyParamFlg_)){
            	//処理が最後まで終わった
				AMoAdSdkSplash.setReadyFlg(AsyncTaskStatus.EndThread);
            } else {
				//処理が途中で終わった。
            	AMoAdSdkSplash.setReadyFlg(AsyncTaskStatus.ErrorThread);
    			Log.d("AMoAdSdk", "onPreExecute 引数エラーか、処理が途中で終わった");
            }
            // The callback fires on both outcomes, so callers must check getReadyFlg to tell
            // EndThread from ErrorThread.
            if(AMoAdSdkSplash._thread_!=null){
            	AMoAdSdkSplash._thread_.endAdCallback();
            }
			Log.d("AMoAdSdk", "onPreExecute 非同期処理中後の処理が終わり。");
		}

		/**
		 * Activityの型変換
		 * @param obj
		 * @return Activity
		 */
		private Activity castActivity(Object obj){
			Activity activity = null;
			try {
				// The parameter is already typed Activity, so a null element simply gives null
				// here, and doInBackground logs that case.
				activity = (Activity)obj;
			} catch (Throwable e) { Log.d("AMoAdSdk", "castActivity Activityへの型変換で例外"); }
			return activity;
		}
    }
}
