package net.dranoto.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Access to the SDK's shared preferences and manifest meta-data.
 */
final class ComPreference {

    /** Preferences file name prefix */
    private static final String PREFS_NAME_FILE_ = "OCTOBA_AD_SDK_PREFS_";

    /** OCTOBA_ID */
    private static final String PREFS_NAME_OID = "oid";

    /** ACCOUNT_ID */
    private static final String PREFS_NAME_ACCOUNT_ID = "account_id";

    /** APP_VERSION */
    private static final String PREFS_NAME_APP_VERSION = "app_version";

    /** MEDIA_ID */
    private static final String PREFS_NAME_MEDIA_ID = "media_id";

    /** MEDIA_APPS_ID */
    private static final String PREFS_NAME_MEDIA_APPS_ID = "media_apps_id";

    /** USER_ID */
    private static final String PREFS_NAME_USER_ID = "user_id";

    /** SELECT CUT-IN */
    private static final String PREFS_NAME_CUTIN_TYPE = "cutin_type";

    /** Manifest meta-data key of the media key */
    private static final String MANIFEST_MEDIA_KEY_NAME = "octoba_media_key";

	/** PERMISSION */
	private static final String PREFS_NAME_PERMISSION = "permission";

	/** PERMISSION UPDATETIME */
	private static final String PREFS_NAME_PERMISSION_UPDATETIME = "permission_updatetime";
	
	
	/**
     * Default locale.
     * 
     * @param context 
     * @return 
     * @see java.util.Locale#getDefault()
     */
    static String getLocale(final Context context) {
        return Locale.getDefault().toString();
    }

	/**
	 * {@link ComPreference#PREFS_NAME_PERMISSION} value.
	 * 
	 * @param context 
	 * @return 
	 */
	static String getPermission(final Context context) {
		return getPrefs(context, PREFS_NAME_PERMISSION, "");
	}

	/**
	 * Sets {@link ComPreference#PREFS_NAME_PERMISSION} to "1".
	 * 
	 * @param context 
	 */
	static void setPermissionOn(final Context context) {
		setPrefs(context, PREFS_NAME_PERMISSION, Const.PERMISSION_ON);
		// The on time is written with milliseconds ("yyyy-MM-dd HH:mm:ss.SSS") and the off time
		// without. Readers of this key must accept both formats.
		setPrefs(context, PREFS_NAME_PERMISSION_UPDATETIME, ComUtils.getDatetime());
	}

	/**
	 * Sets {@link ComPreference#PREFS_NAME_PERMISSION} to "0".
	 * 
	 * @param context 
	 */
	@SuppressLint("SimpleDateFormat")
	static void setPermissionOff(final Context context) {
		// Any value other than PERMISSION_ON, including this one, makes isPermission return false.
		setPrefs(context, PREFS_NAME_PERMISSION, Const.PERMISSION_OFF);
		// update time without milliseconds
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String date = sdf.format(new Date());
		setPrefs(context, PREFS_NAME_PERMISSION_UPDATETIME, date);
	}

	/**
	 * Whether the permission is "1".
	 * @param context
	 * @return 
	 */
	static boolean isPermission(final Context context) {
		// "" means the permission was never set and counts as not granted, the same as
		// PERMISSION_OFF.
		final String value = getPermission(context);
		if(TextUtils.isEmpty(value)) {
			return false;
		} else {
			return value.equals(Const.PERMISSION_ON);
		}
	}

	/**
     * ID
     * 
     * @param context 
     * @return ID
     */
    static String getOID(final Context context) {
        // Unlike the other getters this defaults to null, so callers can tell "no ID stored"
        // (null) from "empty ID stored" ("").
        return getPrefs(context, PREFS_NAME_OID, null);
    }

    /**
     * ID
     * 
     * @param context 
     * @param value ID
     */
    static void setOID(final Context context, final String value) {
        // SharedPreferences.Editor.putString with null removes the key, so a later getOID returns
        // null rather than "".
        setPrefs(context, PREFS_NAME_OID, value);
    }

    /**
     * AppVersion
     * 
     * @param context 
     * @return AppVersion
     */
    static String getAppVersion(final Context context) {
        return getPrefs(context, PREFS_NAME_APP_VERSION, "");
    }

    /**
     * AppVersion
     * 
     * @param context 
     * @param value AppVersion
     */
    static void setAppVersion(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_APP_VERSION, value);
    }

    /**
     * Removes the ID.
     * 
     * @param context 
     */
    static void removeOID(final Context context) {
        setPrefs(context, PREFS_NAME_OID, null);
    }

    /**
     * Account ID
     * 
     * @param context 
     * @return Account ID
     */
    static String getAccountId(final Context context) {
        return getPrefs(context, PREFS_NAME_ACCOUNT_ID, "");
    }

    /**
     * Account ID
     * 
     * @param context 
     * @param value Account ID
     */
    static void setAccountId(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_ACCOUNT_ID, value);
    }

    /**
     * MediaId.
     * 
     * @param context 
     * @return MediaId
     */
    static String getMediaId(final Context context) {
        return getPrefs(context, PREFS_NAME_MEDIA_ID, "");
    }

    /**
     * MediaId
     * 
     * @param context 
     * @param value MediaId
     */
    static void setMediaId(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_MEDIA_ID, value);
    }

    /**
     * MediaAppsId.
     * 
     * @param context 
     * @return MediaAppsId
     */
    static String getMediaAppsId(final Context context) {
        return getPrefs(context, PREFS_NAME_MEDIA_APPS_ID, "");
    }

    /**
     * MediaAppsId
     * 
     * @param context 
     * @param value MediaAppsId
     */
    static void setMediaAppsId(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_MEDIA_APPS_ID, value);
    }

    /**
     * UserId.
     * 
     * @param context 
     * @return UserId
     */
    static String getUserId(final Context context) {
        return getPrefs(context, PREFS_NAME_USER_ID, "");
    }

    /**
     * UserId
     * 
     * @param context 
     * @param value UserId
     */
    static void setUserId(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_USER_ID, value);
    }

    /**
     * SELECT CUT-IN
     * 
     * @param context 
     * @return cut-in type
     */
    static String getCutinType(final Context context) {
        return getPrefs(context, PREFS_NAME_CUTIN_TYPE, "");
    }

    /**
     * Cut-in type.
     * 
     * @param context 
     * @param value cut-in type
     */
    static void setCutinType(final Context context, final String value) {
        setPrefs(context, PREFS_NAME_CUTIN_TYPE, value);
    }

    /**
     * Application label
     * 
     * @return application label, or "" if unknown
     */
    static String getAppLabel(final Context context) {
        String appLabel = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            appLabel = packageInfo.applicationInfo.loadLabel(context
                    .getPackageManager()).toString();
        } catch (NameNotFoundException e) {
            // N/A
        }
        if (appLabel == null) {
            appLabel = "";
        }
        return appLabel;
    }

    /**
     * Application VersionName
     * 
     * @param context 
     * @return VersionName
     */
    static String getAppVersionName(final Context context) {
        String appVersionName = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // versionName can be null when the manifest sets none, and it is returned unchanged,
            // not as "".
            appVersionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            // N/A
        }
        return appVersionName;
    }

    /**
     * Application VersionCode
     * 
     * @param context 
     * @return VersionCode
     */
    static int getAppVersionCode(final Context context) {
        int appVersionCode = 0;
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // Stays 0 if the package lookup fails.
            appVersionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            // N/A
        }
        return appVersionCode;
    }

    /**
     * Media key from the manifest meta-data.
     * 
     * @param context 
     * @return media key
     */
    static String getMediaKey(final Context context) {
        // An empty key is only logged. Callers still receive "" and must handle it.
        final String key = loadManifestMetaData(context, MANIFEST_MEDIA_KEY_NAME, "");
        if (TextUtils.isEmpty(key)) {
            Log.e("octoba", "mediaKey empty!");
        }
        return key;
    }

    /**
     * String value from the AndroidManifest.xml meta-data.
     * 
     * @param context 
     * @param key meta-data key
     * @param defaultValue default value
     * @return value, or the default
     */
    static String loadManifestMetaData(final Context context, final String key,
            final String defaultValue) {
        String value = null;
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data. The exception is caught and the
            // default is returned.
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            // N/A
        }
        return (value != null) ? value : defaultValue;
    }

    /**
     * Int value from the AndroidManifest.xml meta-data.
     * 
     * @param context 
     * @param key meta-data key
     * @param defaultValue default value
     * @return value, or the default if missing or 0
     */
    static int loadManifestMetaData(final Context context, final String key,
            final int defaultValue) {
        Integer value = null;
        try {
            final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, so an explicit 0 is indistinguishable
            // from absence. With value 0 and default 5, the result is 5.
            value = ai.metaData.getInt(key);
        } catch (Exception e) {
            // N/A
        }
        return (value != null && value != 0) ? value : defaultValue;
    }

    /**
     * Reads a preference.
     * 
     * @param context 
     * @param name key
     * @param defaultValue default value
     * @return value
     */
    private static String getPrefs(final Context context, final String name,
            final String defaultValue) {
        String value = null;
        try {
            // Each app has its own file, "OCTOBA_AD_SDK_PREFS_" plus the package name, opened
            // MODE_PRIVATE. Other apps cannot read it, so IDs are shared only through broadcasts.
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_FILE_
                    + context.getPackageName(), Context.MODE_PRIVATE);
            // A value of another type under this key throws ClassCastException, which is caught
            // and yields the default.
            value = prefs.getString(name, null);
        } catch (Exception e) {
            // N/A
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Writes a preference.
     * 
     * @param context 
     * @param name key
     * @param value value
     */
    private synchronized static void setPrefs(final Context context, final String name,
            final String value) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_FILE_
                    + context.getPackageName(), Context.MODE_PRIVATE);
            final Editor editor = prefs.edit();
            editor.putString(name, value);
            // commit writes synchronously, and a failed write is swallowed. Callers cannot learn
            // that a value was not stored.
            editor.commit();
        } catch (Exception e) {
            // N/A
        }
    }
}
