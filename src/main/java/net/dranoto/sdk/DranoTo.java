/*
 * Runs a staged startup and reports its result to registered start listeners. It also offers
 * helpers that open the SDK's activities and its cut-in, icon and match-app views. start() runs
 * ComID.checkID; on SUCCESS, loadAd adds AD to the static pending set and calls ComAd.loadConfig.
 * For Activity-built instances, the config callback starts one shared daemon Timer whose task, on
 * the shared Handler, reports SUCCESS once the set is empty or FAILURE after its retries.
 * Listeners sit in a static map keyed by prefix plus hashCode and are removed after one call; the
 * timer, pending set, handler and map are static, so every instance shares them.
 */
package net.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.entity.HttpData;

@SuppressWarnings("unused")
public final class DranoTo {

    /**
     * Map key prefixes: activity_ and context_ record how a listener was registered, while all_ is
     * never stored and only tells callListeners to notify every entry.
     */
    private static final String _LISTENER_PREFIX_ALL = "all_";
    private static final String _LISTENER_PREFIX_ACTIVITY = "activity_";
    private static final String _LISTENER_PREFIX_CONTEXT = "context_";

    public enum API {
        AD ;
    }

    public enum Status {
        INIT, LOADING, SUCCESS, FAILURE
    }

    /**
     * Shared by all instances, so concurrent start() calls on different objects run one at a time.
     */
    private static final Object _LOCK = new Object();

    private ComID mComID;
    private ComAd mComAd;
    private Activity mActivity;
    private Context mContext;
    /**
     * True only when built with an Activity; it decides whether the config result goes through the
     * shared timer (all listeners) or straight to context_ listeners.
     */
    private boolean mExecConfigsFlg = false;
    private DranoToCutinView mAppCutInView;
    private ArrayList<DranoToMatchApp> matchApps;

    /**
     * The _CPI is bound to a throwaway DranoTo built by the no-arg constructor, so its mComAd
     * belongs to that object and not to any instance the caller creates.
     */
    public static _CPI CPI = new DranoTo().new _CPI();
    private static EnumSet<API> sAPISet = EnumSet.noneOf(API.class);
    /**
     * A no-arg Handler binds to the Looper of the thread that first initializes this class; timer
     * checks and their listener calls run on that thread.
     */
    private static Handler sConfigHandler = new Handler();

    private static Timer sConfigTimer;
    private static CheckConfigTimerTask sCheckConfigTimerTask;
    private static ConcurrentHashMap<String, OnDranoToStartedListener> sOnDranoToStartedListenerMap
        = new ConcurrentHashMap<String, OnDranoToStartedListener>();

    DranoTo(){}

    /**
     * If the activity does not implement OnDranoToStartedListener, the cast throws, the catch runs
     * init again with null, and no listener is registered.
     */
    public DranoTo(Activity activity){
        try{
            init(activity, activity.getApplicationContext(), (OnDranoToStartedListener)activity);
        }catch (Exception e) {
            init(activity, activity.getApplicationContext(), null);
        }
    }
    public DranoTo(Activity activity, OnDranoToStartedListener onAppCCloudStartedListener) {
        init(activity, activity.getApplicationContext(), onAppCCloudStartedListener);
    }
    /**
     * With no Activity, mExecConfigsFlg stays false and the config result goes directly to
     * context_ listeners without the timer.
     */
    DranoTo(Context context, OnDranoToStartedListener onAppCCloudStartedListener) {
        init(null, context, onAppCCloudStartedListener);
    }

    void init(Activity activity, Context context, OnDranoToStartedListener onAppCCloudStartedListener) {
        mContext = context;
        mExecConfigsFlg = activity != null;
        if (mExecConfigsFlg) {
            mActivity = activity;
        }
        // Registering the same listener object again with the same prefix is a no-op, because the
        // key is prefix plus hashCode.
        setListener(mExecConfigsFlg ? _LISTENER_PREFIX_ACTIVITY : _LISTENER_PREFIX_CONTEXT, onAppCCloudStartedListener);

        if (CPI == null) {
            CPI = new _CPI();
        }
        if (sAPISet == null) {
            sAPISet = EnumSet.noneOf(API.class);
        }
        if (sConfigHandler == null) {
            sConfigHandler = new Handler();
        }
    }
    /**
     * The ComID is created once per instance, but every call runs checkID again. SUCCESS continues
     * to loadAd, FAILURE notifies every listener with false, and INIT or LOADING are ignored.
     */
    public DranoTo start() {
        synchronized (_LOCK) {
            if (mComID == null) {
                mComID = new ComID(new ComID.OnComIDStartedListener() {
                    @Override
                    public void onStarted(Status status) {
                        switch(status) {
                        case SUCCESS: loadAd();             break;
                        case FAILURE: callListeners(_LISTENER_PREFIX_ALL, status);    break;

                        default:      break;
                        }
                    }
                });
            }
            mComID.checkID(mContext);

            return this;
        }
    }

    void loadAd() {
        // AD stays in the pending set until the config callback reports success; the timer task
        // reports success only once the set is empty, and failure once its retries run out.
        sAPISet.add(API.AD);
        if (mComAd == null) {
            mComAd = new ComAd(new ComAd.OnComAdStartedListener() {
                @Override
                public void onStarted(Status status) {
                    if (status == Status.SUCCESS) sAPISet.remove(API.AD);
                    // Every status, failure included, starts the timer here; a FAILURE leaves AD
                    // pending, so the timer later reports FAILURE once its retries run out.
                    if (mExecConfigsFlg) checkLoadConfigs(100);
                    else callListeners(_LISTENER_PREFIX_CONTEXT, status);
                }
            });
        }
        mComAd.loadConfig(mContext);
    }

    public void finish() {
        try {
            cancelConfig();
            // Clearing the shared statuses and the listener map affects every DranoTo instance,
            // not just this one.
            ComID.sStatus = null;
            ComAd.sStatus = null;
            if (sAPISet != null) sAPISet.clear();
            if (sOnDranoToStartedListenerMap != null) sOnDranoToStartedListenerMap.clear();

            mActivity = null;
            mContext = null;
        } catch (Exception e) {
        }
    }

    /**
     * Needs an Activity-built instance, because mActivity is null for the Context constructor and
     * after finish().
     */
    public void callAdListActivity() {
        Intent intent = new Intent(mActivity, DranoToListActivity.class);
        intent.putExtra("pr_type", "pr_list");
        mActivity.startActivity(intent);
    }
    public void callAgreementActivity() {
        Intent intent = new Intent(mActivity, DranoToAgreeActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * The cut-in view is built once per instance and re-initialized on each call; callCutin before
     * this only logs a warning.
     */
    public void initCutin() {
        if (mAppCutInView == null) {
            mAppCutInView = new DranoToCutinView(mActivity);
        }
        mAppCutInView.init();
    }
    public void callCutin() {
        callCutin(Const.APPC_CUTIN_VIEW_TYPE_ANYWHERE, false);
    }
    /**
     * The no-argument form finishes with finishFlg true, while callCutin() passes false and the
     * anywhere type.
     */
    public void callCutinFinish() {
        callCutin(Const.APPC_CUTIN_VIEW_TYPE_FINISH, true);
    }
    public void callCutinFinish(boolean finishFlg) {
        callCutin(Const.APPC_CUTIN_VIEW_TYPE_FINISH, finishFlg);
    }
    /**
     * False until initCutin has created the view; otherwise it reflects the view's dispFlag.
     */
    public boolean isCutinView() {
        return mAppCutInView == null ? false : mAppCutInView.dispFlag;
    }
    private void callCutin(String cutinType, boolean finishFlg) {
        if (mAppCutInView == null) Log.w("appC", "cutin not Initialize.");
        else mAppCutInView.show(cutinType, Const.APPC_CUTIN_VIEW_MODE_SELECT, finishFlg);
    }

    /**
     * Omitted colors reach createView as null.
     */
    public DranoToIconView loadIconView() {
        DranoToIconView moveIconView = new DranoToIconView(mActivity);
        return moveIconView.createView(null, null);
    }
    public DranoToIconView loadIconView(String skinColor) {
        DranoToIconView moveIconView = new DranoToIconView(mActivity);
        return moveIconView.createView(skinColor, null);
    }
    public DranoToIconView loadIconView(String skinColor, String textColor) {
        DranoToIconView moveIconView = new DranoToIconView(mActivity);
        return moveIconView.createView(skinColor, textColor);
    }

    /**
     * Each call appends another DranoToMatchApp, so refreshMatchApp reloads every one added since
     * this instance was built.
     */
    public void setMatchAppView(View view) {
        initMatchApp();
        matchApps.add(new DranoToMatchApp(mActivity, view));
    }
    public void setMatchAppViews(List<? extends View> views) {
        // Copies the list into an array and routes it to the varargs overload, so one
        // DranoToMatchApp gets every view.
        setMatchAppViews((View[])views.toArray(new View[views.size()]));
    }
    public void setMatchAppViews(View... views) {
        initMatchApp();
        matchApps.add(new DranoToMatchApp(mActivity, views));
    }
    /**
     * These overloads use the given context and listener instead of mActivity.
     */
    public void setMatchAppView(Context context, DranoToMatchApp.OnDranoToMatchAppListener onDranoToMatchAppListener, View view) {
        initMatchApp();
        matchApps.add(new DranoToMatchApp(context, onDranoToMatchAppListener, view));
    }
    public void setMatchAppViews(Context context, DranoToMatchApp.OnDranoToMatchAppsListener onDranoToMatchAppsListener, List<? extends View> views) {
        setMatchAppViews(context, onDranoToMatchAppsListener, (View[])views.toArray(new View[views.size()]));
    }
    public void setMatchAppViews(Context context, DranoToMatchApp.OnDranoToMatchAppsListener onDranoToMatchAppsListener, View... views) {
        initMatchApp();
        matchApps.add(new DranoToMatchApp(context, onDranoToMatchAppsListener, views));
    }
    public void refreshMatchApp() {
        if (matchApps != null && !matchApps.isEmpty()) {
            for (DranoToMatchApp appCMatchApp : matchApps) appCMatchApp.load();
        }
    }
    void initMatchApp() {
        if (matchApps == null) matchApps = new ArrayList<DranoToMatchApp>();
    }
    /**
     * Only drops the cut-in view, so the next initCutin builds a new one.
     */
    void clear() {
        mAppCutInView = null;
    }

    interface OnStartedListener {
        void onStarted(Status status);
    }

    public interface OnCutinListener {
        void onCutinOpen();
        void onCutinClose();
        void onCutinFinish();
    }

    public interface OnDranoToStartedListener {
        /**
         * flg is true for SUCCESS and false for any other status passed to callListeners.
         */
        public void onDranoToStarted(boolean flg);
    }

    /**
     * Traced with AD still pending: runs at 100, 3100 and 6100 ms raise retryCount to 3, and the
     * run at 9100 ms sees 3 >= 3 and reports FAILURE. If the set empties first, the next run
     * reports SUCCESS.
     */
    private final class CheckConfigTimerTask extends TimerTask {
        private static final int RETRY_MAX_COUNT = 3;
        private int retryCount = 0;
        @Override
        public void run() {
            sConfigHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sAPISet.isEmpty()) {
                            sAPISet.clear();
                            cancelConfig();
                            callListeners(_LISTENER_PREFIX_ALL, Status.SUCCESS);
                        } else {
                            if (retryCount >= RETRY_MAX_COUNT) {
                                sAPISet.clear();
                                cancelConfig();
                                callListeners(_LISTENER_PREFIX_ALL, Status.FAILURE);
                            }
                            else {
                                retryCount++;
                            }
                        }
                    } catch (Exception e) {
                        // This path notifies listeners without calling cancelConfig.
                        callListeners(_LISTENER_PREFIX_ALL, Status.FAILURE);
                    }
                }
            });
        }
    }

    /**
     * A timer already running makes this a no-op, so later config callbacks share the first task
     * and its retry count; Timer(true) makes the timer thread a daemon.
     */
    private void checkLoadConfigs(long biginTime) {
        if (sConfigTimer == null) {
            sCheckConfigTimerTask = new CheckConfigTimerTask();
            sConfigTimer = new Timer(true);
            sConfigTimer.schedule(sCheckConfigTimerTask, biginTime, 3000);
            loadConfigs();
        }
    }
    /**
     * Nulling both references lets the next checkLoadConfigs build a fresh task with retryCount
     * back at 0.
     */
    private void cancelConfig() {
        if (sConfigTimer != null) {
            sConfigTimer.cancel();
            sConfigTimer = null;
            sCheckConfigTimerTask.cancel();
            sCheckConfigTimerTask = null;
        }
    }

    private void setListener(String listenerPrefix, OnDranoToStartedListener onAppCCloudStartedListener) {
        if (onAppCCloudStartedListener != null) {
            String id = listenerPrefix + onAppCCloudStartedListener.hashCode();
            if (!sOnDranoToStartedListenerMap.containsKey(id)) {
                sOnDranoToStartedListenerMap.put(id, onAppCCloudStartedListener);
            }
        }
    }

    /**
     * Matching listeners are collected and removed after the loop, so each is called at most once.
     * They run on the caller's thread, either the Handler's or the ComID or ComAd callback's.
     */
    void callListeners(String listenerPrefix, Status status) {
        boolean resultFlg;
        if (status == Status.SUCCESS) resultFlg = true;
        else resultFlg = false;

        boolean allFlg = listenerPrefix.equals(_LISTENER_PREFIX_ALL);
        ArrayList<String> ids = new ArrayList<String>();
        for (Map.Entry<String, OnDranoToStartedListener> entry : sOnDranoToStartedListenerMap.entrySet()) {
            if (allFlg || entry.getKey().startsWith(listenerPrefix)) {
                entry.getValue().onDranoToStarted(resultFlg);
                ids.add(entry.getKey());
            }
        }
        for (String id : ids) {
            sOnDranoToStartedListenerMap.remove(id);
        }
    }

    private void loadConfigs() {
        try {
            TextUtils.isEmpty(ComPreference.getUserId(mContext));
        } catch (Exception e) {
        }
    }

    public final class _CPI {
        public void registCPIMoveGooglePlay(final Context context, HashMap<String, String> params, String tag) {
            // Each method lazily creates a listener-less ComAd on the outer instance, or reuses
            // one that loadAd already created, before delegating.
            init();
            mComAd.registCPIMoveMarket(context, params, tag);
        }
        HttpData getCPIList(final Context context, HashMap<String, String> params) {
            init();
            return mComAd.getCPIList(context, params);
        }
        void sendCPI(Context context, String targetPkg) {
            init();
            mComAd.sendCPI(context, targetPkg);
        }

        private void init() {
            if (mComAd == null) {
                mComAd = new ComAd();
            }
        }
    }

}
