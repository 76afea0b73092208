/*
 * Holds the SDK's shared constants: version text, intent parameter names, broadcast action names,
 * cut-in and permission values, and the ad network URLs, which are built once at class
 * initialization from mutable base addresses.
 */
package net.dranoto.sdk;

/**
 * 定数クラス
 */
public final class Const {
    public static final String OCTOBA_AD_VERSION = "1.0.0";
    /**
     * Resolves to "octoba_ad_1.0.0".
     */
    public static final String OCTOBA_AD_VERSION_TEXT = "octoba_ad_" + Const.OCTOBA_AD_VERSION;

    // インテントパラメータ
    static final String PARAM_NAME_ID = "gid";
    static final String PARAM_NAME_ID_LIST = "octoba_id_list";

    // ブロードキャストインテント名・接頭辞
    static final String BC_NAME_ID_ = "net.dranoto.sdk.id.";
    /**
     * Expands to "net.dranoto.sdk.id.search".
     */
    static final String BC_NAME_ID_SEARCH = Const.BC_NAME_ID_ + "search";
    /**
     * Resolves to "net.dranoto.sdk.id.set"; the next one to "net.dranoto.sdk.id.remove".
     */
    static final String BC_NAME_ID_SET = Const.BC_NAME_ID_ + "set";
    static final String BC_NAME_ID_REMOVE = Const.BC_NAME_ID_ + "remove";

    // APPC カットイン関連定数
    static final String APPC_CUTIN_VIEW_TYPE_ANYWHERE = "anywhere";
    static final String APPC_CUTIN_VIEW_TYPE_FINISH = "finish";
    static final String APPC_CUTIN_VIEW_MODE_SELECT = "select";
    static final String APPC_CUTIN_VIEW_MODE_BASIC = "basic";

    // PERMISSION定数
    static final String PERMISSION_ON = "1";
    static final String PERMISSION_OFF = "0";

    // 動作環境
    static final String PLATFORM = "0";

    // URL
    static String _WEB = "https://adnetwork.example/";
    static String _API = "https://api.adnetwork.example/";
    /**
     * These copy _WEB and _API when the class initializes, so later assignments to _WEB or _API do
     * not reach them.
     */
    static String _CPI_WEB = _WEB;
    static String _AGREE_CPI_WEB = _WEB;
    static String _CPI_API = _API;
    static final String URL_CPI_WEB = _CPI_WEB + "webview/ad_apps/";
    static final String URL_CPI_WEB_CUTIN = _CPI_WEB + "webview/ad_apps/cutin";
    static final String URL_INIT = _CPI_API + "init/";
    static final String URL_CTLRL_API = _CPI_API + "AppC/";
    static final String URL_LIST_API = _CPI_API + "v1.0/ja/list.xml"; // 広告リスト
    static final String URL_CPI_AGREE = _AGREE_CPI_WEB + "webview/ad_apps/agreement/";
}
