/*
 * Loads an ad SDK's configuration from a server and tracks app-install campaigns. The static
 * status and listener map are shared by every instance. loadConfig moves the status to LOADING
 * from anything but SUCCESS or LOADING, and callListeners sets the final status, notifies each
 * waiting listener once and drops it. registCPI records a pending install locally and on the
 * server when the target package is not installed. sendCPI reports a package that has such a
 * pending record, and getCPIList fetches the ad list, serving a stored copy when one is usable.
 * Network work runs through ComUtils.connThread.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.DranoTo.Status;
import net.dranoto.sdk.entity.HttpData;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class ComAd {
	/**
	 * Guards the check-and-set of sStatus in loadConfig so two callers cannot both start a load.
	 */
	private static final Object _LOCK = new Object();
	/**
	 * Shared across instances; the constructor sets it to INIT only while it is still null, so a
	 * later instance does not reset a running or finished load.
	 */
	static Status sStatus;
	/**
	 * Keyed by the listener's hashCode and static, so whichever load finishes notifies listeners
	 * registered through any instance.
	 */
	private static ConcurrentHashMap<Integer, OnComAdStartedListener> sOnComAdStartedListenerMap = new ConcurrentHashMap<Integer, OnComAdStartedListener>();

    static interface OnComAdStartedListener{
        public void onStarted(Status status);
    }

    ComAd(){
        this.sStatus = sStatus == null ? Status.INIT : sStatus;
    }

    ComAd(OnComAdStartedListener listener) {
    	this();
		this.setListener(listener);
	}

	private void setListener(OnComAdStartedListener listener) {
		if(listener != null) {
    		int hash = listener.hashCode();
    		// A second listener with the same hashCode is not stored; the first one keeps the
    		// slot.
    		if(!sOnComAdStartedListenerMap.containsKey(hash)){
    			sOnComAdStartedListenerMap.put(hash, listener);
    		}
    	}
	}

	/**
     * 登録済みのリスナーへ状態を通知し、通知したリスナーの登録を解除する
     * 
     * @param status
     * 
     */
	void callListeners(Status status){
		// Set before any listener runs, so listeners see the final status.
		sStatus = status;

    	ArrayList<Integer> hashList = new ArrayList<Integer>();
    	for (Map.Entry<Integer, OnComAdStartedListener> entry : sOnComAdStartedListenerMap.entrySet()) {
    		OnComAdStartedListener listener = entry.getValue();
        	listener.onStarted(status);
        	hashList.add(entry.getKey());
    	}

    	// Keys are collected first and removed after the loop, so each notified listener fires
    	// once and must be registered again to hear about a later load.
    	for (Integer key : hashList) {
    		sOnComAdStartedListenerMap.remove(key);
    	}
	}

	/**
	 * 設定をサーバーから読み込む。<br>
	 * 読み込み済みの場合はリスナーへ即座に通知する。<br>
	 * 
	 */
	void loadConfig(final Context context) {
		synchronized(_LOCK){
			// Already loaded: listeners registered since then are told SUCCESS at once, with no
			// request.
			if (sStatus == Status.SUCCESS) {
				this.callListeners(this.sStatus);
			} else if(sStatus != Status.LOADING) {
				sStatus = Status.LOADING;
				String mediaKey = ComPreference.getMediaKey(context);
				// Without a stored media key no request is made and the status becomes FAILURE, so
				// a later call tries again.
				if(TextUtils.isEmpty(mediaKey)) {
					callListeners(Status.FAILURE);
					Log.e("octoba", "not found mediaKey");
				} else {
					ComUtils.connThread(new Runnable() {
						@Override
						public void run() {
						    try {
								ComParameter param = new ComParameter();
								ArrayList<NameValuePair> paramList = param
										.createHttpParamList(context);
								paramList.add(new BasicNameValuePair("action",
										"get_config"));
								String queryString = URLEncodedUtils.format(
										paramList, "UTF-8");
								JSONObject jsonRes = null;
								try {
									jsonRes = ComHttp.doGet(Const.URL_INIT
											+ "?" + queryString);
								} catch (Exception e) {

								}
								// A null response from a failed GET takes the FAILURE branch, as
								// does any result other than "success"; a missing JSON field
								// throws and is caught below as FAILURE.
								if (jsonRes != null && jsonRes.getString("result").equals("success")) {
									String account_id = jsonRes
											.getString("account_id");
									ComPreference.setAccountId(context,
											account_id);

									String media_id = jsonRes
											.getString("media_id");
									ComPreference.setMediaId(context, media_id);

									String media_apps_id = jsonRes
											.getString("media_apps_id");
									ComPreference.setMediaAppsId(context, media_apps_id);

									String user_id = jsonRes
											.getString("user_id");
									// An empty user_id keeps the one already stored.
									if(!TextUtils.isEmpty(user_id)) {
										ComPreference.setUserId(context, user_id);
									}									

									ComPreference.setCutinType(context,
											Const.APPC_CUTIN_VIEW_MODE_BASIC);

									String app_version = jsonRes
											.getString("app_version");
									String appVersion =ComPreference
											.getAppVersion(context);
									// The stored app version is written only when the server's
									// value differs.
									if (!app_version.equals(appVersion)) {
										ComPreference.setAppVersion(context,app_version);
									}
									callListeners(Status.SUCCESS);
								} else {
									callListeners(Status.FAILURE);
									Log.e("octoba", "check packageName or mediaKey or serverStatus etc...");
								}
							} catch (Exception e) {
								callListeners(Status.FAILURE);
							}
						}
					});
				}
			}
		}
	}


	void registCPIMoveMarket(Context context, HashMap<String, String> info, String linktag) {
		registCPI(context, info, linktag);
		String target_package = info.get("target_package");
		String redirect_url = info.get("redirect_url");
		Uri uri = null;
		if (!TextUtils.isEmpty(redirect_url)) {
			uri = Uri.parse(redirect_url);
		} else {
			uri = Uri.parse("market://details?id=" + target_package
					+ "&referrer=appC_" + context.getPackageName());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the fallback start the intent from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			((Activity) context).startActivity(intent);
		} catch (Exception e) {
			context.startActivity(intent);
		}
	}


	void registCPI(final Context context, final HashMap<String, String> info, final String linktag) {
		// Nothing is recorded or sent unless ComPreference.isPermission is true.
		if ( ComPreference.isPermission(context)) {
			ComUtils.connThread(new Runnable() {
				@Override
				public void run() {
					String target_package = info.get("target_package");
					String ad_apps_id = info.get("ad_apps_id");
					try {
						// Only a NameNotFoundException, meaning the target is not installed, leads
						// to the registration; if the package is present the runnable ends here.
						context.getPackageManager().getApplicationInfo(
								target_package, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						ComParameter param = new ComParameter();

						ArrayList<NameValuePair> regist_cpi_param = param
								.createHttpParams(context, "regist_cpi");
						regist_cpi_param = param.addPermissionHttpParams(
								context, regist_cpi_param);
						// A null ad_apps_id is sent as "0" and the other null values as empty
						// strings; target_package_exist is always "0" on this path.
						regist_cpi_param
								.add(new BasicNameValuePair(
										"ad_apps_id", URLEncoder
												.encode((ad_apps_id != null ? ad_apps_id
														: "0"))));
						regist_cpi_param.add(new BasicNameValuePair(
								"target_package", URLEncoder
										.encode((target_package != null ? target_package
												: ""))));
						regist_cpi_param.add(new BasicNameValuePair(
								"linktag", URLEncoder
										.encode((linktag != null ? linktag
												: ""))));
						regist_cpi_param.add(new BasicNameValuePair(
								"target_package_exist", URLEncoder
										.encode("0")));

						/**
						 * 生成
						 * */
						try {
							ComDB db = new ComDB(context);
							HashMap<String, String> list = new HashMap<String, String>();
							for (NameValuePair data : regist_cpi_param) {
								list.put(data.getName(), data.getValue());
							}
							// The parameters are saved under the target package so sendCPI can
							// find the pending record; database errors are ignored and the post
							// still runs.
							db.createCPIRegist(target_package, list);

							db.removeCPIRegist();

						} catch (Exception excpetion) {
						}

						try {
							/**
							 * Connect
							 * */
							String results = ComHttp.doPost(Const.URL_CTLRL_API,regist_cpi_param);

							/**
							 * レスポンスを解析
							 */
							HttpData data = param.parseXml(results);
							// A 403 status with command "1" calls ComID.optout; a missing field
							// throws and is ignored.
							if (data.getValue("status").equals("403"))
								if (data.getValue("command").equals("1")) {
									new ComID().optout(context);
								}
						} catch (Exception e2) {
						}
					}
				}
			});
		}
	}

	void sendCPI(final Context context, String targetPkg) {
		try {
			context.getPackageManager().getApplicationInfo(targetPkg,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		final String updatePkg = targetPkg;

		ComDB db = new ComDB(context);
		try {
			// Returns without posting when no registration is stored for the package or the lookup
			// throws.
			if (!db.isCPIRegist(targetPkg)) {
				return;
			}
		} catch (Exception e3) {
			return;
		}

		db.findCPIRegist(targetPkg);
		// The record is removed before posting, so a registration is reported at most once even if
		// the post fails.
		db.removeCPIRegistByPkgName(targetPkg);

		ComUtils.connThread(new Runnable() {
			@Override
			public void run() {
				try {
					ComParameter param = new ComParameter();
					ArrayList<NameValuePair> logging_param = param
							.createHttpParams(context, "logging_change");
					if (ComPreference.isPermission(context)) {
						logging_param = param.addPermissionHttpParams(context,
								logging_param);
					}

					// For com.example.app the parameter sent is
					// apps=com.example.app::PACKAGE_ADD;.
					logging_param.add(new BasicNameValuePair(
							"apps",
							new StringBuilder().append(updatePkg)
							.append("::PACKAGE_ADD;")
							.toString()));

					ComHttp.doPost(Const.URL_CTLRL_API,
							logging_param);

				} catch (Exception e2) {
				}
			}
		});
	}

	HttpData getCPIList(Context context, HashMap<String, String> info) {
		HttpData data = null;
		/**
		 * Paramter
		 * */
		String m = info.get("m");
		String cache = info.get("cache");
		String linktag = info.get("linktag");
		String cacheData = "";

		/**
		 * Cache check
		 * */
		ComDB db = new ComDB(context);
		// A non-empty cache value skips the stored copy and forces a request.
		if (TextUtils.isEmpty(cache)) {
			try {
				cacheData = db.findCPIList(m);
			} catch (Exception e) {
			}
		}

		try {
			String results = "";
			/**
			 * Cache
			 * */
			if (!TextUtils.isEmpty(cacheData) && cacheData.contains("<apps>")
					&& cacheData.contains("<app>")) {
				results = cacheData;
			} else {
				/**
				 * Connect
				 * */
				ComParameter param = new ComParameter();
				ArrayList<NameValuePair> list_param = param.createHttpParams(
						context, "get_cpi_list");
				if (ComPreference.isPermission(context))
					list_param = param.addPermissionHttpParams(context,
							list_param);

				list_param.add(new BasicNameValuePair("m", URLEncoder
						.encode((m != null ? m : ""))));
				list_param.add(new BasicNameValuePair("cache",
						URLEncoder.encode((cache != null ? cache : ""))));
				list_param.add(new BasicNameValuePair("linktag",
						URLEncoder.encode((linktag != null ? linktag : ""))));
				results = ComHttp.doPost(Const.URL_LIST_API, list_param);

				/**
				 * Insert, or fall back to the cached list
				 * */
				if (!TextUtils.isEmpty(results) && results.contains("<apps>")
						&& results.contains("<app>")) {
					try {
						db.createCPIList(m, results);
					} catch (Exception e) {
					}
				} else {
					try {
						results = db.findCPIListOneDay(m);
					} catch (Exception e) {
					}
				}
			}

			/**
			 * レスポンスを解析
			 */
			data = new ComParameter().parseXml(results);
			// A 403 status with command "1" calls ComID.optout before the data is returned.
			if (data.getValue("status").equals("403"))
				if (data.getValue("command").equals("1")) {
					new ComID().optout(context);
				}
		} catch (Exception e1) {
			// Any failure in the request, parsing or checks returns an empty HttpData instead of
			// null.
			data = new HttpData();
		}
		return data;
	}

}
