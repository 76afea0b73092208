package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dranoto.sdk.DranoTo.Status;
import net.dranoto.sdk.entity.HttpData;

import org.apache.http.NameValuePair;

/**
 * Manages the OCTOBA_ID shared between apps.
 */
final class ComID {

    /** OCTOBA_ID status */
    static Status sStatus;

    /** Lock for the ID check */
    private static final Object _LOCK = new Object();

    /** Listeners waiting for the ID check, keyed by hash code */
    private static ConcurrentHashMap<Integer, OnComIDStartedListener> sOnAppCCloudIDListenerMap = new ConcurrentHashMap<Integer, OnComIDStartedListener>();

    /**
     * default constructor
     */
    ComID() {
        // sStatus is static and shared by every instance, so a new ComID must not reset a check
        // that is LOADING or already SUCCESS. It only moves null to INIT.
        sStatus = (sStatus == null) ? Status.INIT : sStatus;
    }

    /**
     * constructor
     * 
     * @param onAppCCloudIDListener
     *            {@link OnComIDStartedListener}
     */
    ComID(final OnComIDStartedListener onAppCCloudIDListener) {
        this();
        // A listener is registered before checkID runs. A caller that arrives while a check is
        // LOADING still gets notified when that check ends.
        setListener(onAppCCloudIDListener);
    }

    /**
     * Checks the ID and notifies the listeners.
     * 
     * @param context
     */
    void checkID(final Context context) {
        synchronized (_LOCK) {
            // SUCCESS answers at once. LOADING does nothing, because the pending check will
            // notify. INIT and FAILURE start a new check.
            if (sStatus == Status.SUCCESS) {
                // already loaded: notify the listeners
                callListeners(sStatus);
            } else if (sStatus != Status.LOADING) {
                // start loading; listeners are notified with SUCCESS or FAILURE
                sStatus = Status.LOADING;

                final String permission = ComPreference.getPermission(context);
                final String gid = ComPreference.getOID(context);

                // An empty permission means it was never set, since getPermission defaults to "".
                if (TextUtils.isEmpty(permission)) {
                    // no permission stored yet: look for an ID
                    optin(context, null);
                } else if (permission.equals(Const.PERMISSION_ON)) {
                    // permission on: use the stored ID
                    if (!TextUtils.isEmpty(gid)) {
                        callListeners(Status.SUCCESS);
                    } else {
                        // no stored ID: look for one
                        optin(context, null);
                    }
                } else {
                    // permission off
                    final String appId = ComPreference.getOID(context);
                    // getOID returns null when no ID is stored and "" when an empty one is stored.
                    // CreateIDTask stores "" on failure, so that case retries the lookup instead
                    // of reporting SUCCESS.
                    if (!TextUtils.isEmpty(appId)) {
                        // clear the stored ID
                        ComPreference.setOID(context, null);
                        // SUCCESS here means the check finished, not that an ID exists. The ID has
                        // just been cleared.
                        callListeners(Status.SUCCESS);
                    } else if (appId != null) {
                        // empty ID stored: look for one
                        optin(context, null);
                    } else {
                        // no ID stored
                        callListeners(Status.SUCCESS);
                    }
                }
            }
        }
    }

    /**
     * Turns the permission on, with the given ID or with one looked up.
     */
    void optin(final Context context, final String id) {

        if (TextUtils.isEmpty(id)) {
            // no ID given: search the other apps for one
            salvageID(context);
        } else {
		    // reFlg records whether an ID was stored before this one replaces it.
		    final boolean reFlg = !TextUtils.isEmpty(ComPreference.getOID(context)) ? true
				    : false;
            setID(context, id, reFlg);
        }
    }

    /**
     * Asks the other apps to remove the ID.
     */
    void optout(final Context context) {
        // RemoveIDReceiver is the final receiver of the ordered broadcast. It runs after every
        // other receiver and reports SUCCESS. The local ID is not cleared here.
        final Intent intent = new Intent(Const.BC_NAME_ID_REMOVE);
        context.sendOrderedBroadcast(intent, null, new RemoveIDReceiver(), null,
                0, null, null);
    }

    /**
     * Registers a listener unless already registered.
     * 
     * @param onAppCCloudIDListener
     *            {@link OnComIDStartedListener}
     */
    private void setListener(final OnComIDStartedListener onAppCCloudIDListener) {
        if (onAppCCloudIDListener != null) {
            // Listeners are keyed by hashCode. A second listener with an equal hash code is not
            // added and is never notified.
            final int key = onAppCCloudIDListener.hashCode();
            if (!sOnAppCCloudIDListenerMap.containsKey(key)) {
                sOnAppCCloudIDListenerMap.put(key, onAppCCloudIDListener);
            }
        }
    }

    /**
     * Sets the status and notifies and removes all listeners.
     * 
     * @param status
     */
    private void callListeners(final Status status) {
        // The status is set before the callbacks run, so a listener that calls checkID sees the
        // final status rather than LOADING.
        sStatus = status;

        final ArrayList<Integer> list = new ArrayList<Integer>();
        // ConcurrentHashMap iteration does not fail on concurrent changes. Only the keys visited
        // here are removed, so a listener added during notification and not reached stays
        // registered for the next call.
        for (final Map.Entry<Integer, OnComIDStartedListener> entry : sOnAppCCloudIDListenerMap
                .entrySet()) {
            entry.getValue().onStarted(status);
            list.add(entry.getKey());
        }

        // remove listener
        for (final Integer key : list) {
            sOnAppCCloudIDListenerMap.remove(key);
        }
    }

    /**
     * Gets a new ID from the server.
     */
    private final class CreateIDTask extends AsyncTask<Void, Void, String> {

        /** Context */
        private Context context;

		private boolean reFlg;

        /**
         * constructor
         * 
         * @param context
         */
        public CreateIDTask(final Context context, final boolean reFlg) {
            this.context = context;
			this.reFlg = reFlg;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // Any exception during the request or parsing leaves the result null, which
                // onPostExecute treats as failure.
                final String gid = createIDByServer(context).getValue("gid");
                result = gid;
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String gid) {
            if (TextUtils.isEmpty(gid)) {
                // Store "" rather than null so the next checkID, seeing permission off and an
                // empty ID, retries the lookup.
                ComPreference.setOID(context, "");
                ComPreference.setPermissionOff(context);
                callListeners(DranoTo.Status.FAILURE);
            } else {
                setID(context, gid, reFlg);
            }
        }
    }

    /**
     * Requests a new ID from the server.
     * 
     * @param context
     * @return the server response, empty on failure or refusal
     */
    private HttpData createIDByServer(final Context context) {
        // POST parameters
        ComParameter parameter = new ComParameter();
        ArrayList<NameValuePair> httpParams = parameter.createHttpParams(context,
                "get_gid");

        httpParams = parameter.addPermissionHttpParams(context, httpParams);

        HttpData resultData = null;
        try {
            final String result = ComHttp.doPost(Const.URL_CTLRL_API, httpParams);

            resultData = parameter.parseXml(result);

            // server refused and asks for opt-out
            if (resultData.getValue("status").equals("403")
                    && resultData.getValue("command").equals("1")) {
                optout(context);
                resultData = new HttpData();
            }
        } catch (Exception e) {
            resultData = new HttpData();
        }
        return resultData;
    }

    /**
     * Receives the result of the remove broadcast.
     */
    private final class RemoveIDReceiver extends BroadcastReceiver {

        /**
         * constructor
         */
        public RemoveIDReceiver() {
            // super
        }

        /**
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent) { // NOPMD
            callListeners(Status.SUCCESS);
        }
    }

    /**
     * Uses the stored ID, or searches the other apps for one.
     */
    private void salvageID(final Context context) {
        final String appId = ComPreference.getOID(context);

        // A stored ID ends the search without a broadcast.
        if (!TextUtils.isEmpty(appId)) {
            callListeners(Status.SUCCESS);
        } else {
            final Intent intent = new Intent(Const.BC_NAME_ID_SEARCH);
            // The search is an ordered broadcast so other apps' receivers can add their IDs to the
            // result extras before SearchIDReceiver reads them.
            context.sendOrderedBroadcast(intent, null, new SearchIDReceiver(), null,
                    0, null, null);
        }
    }

    /**
     * Receives the IDs collected by the search broadcast.
     */
    private final class SearchIDReceiver extends BroadcastReceiver {

        /** Result extras of the search broadcast */
        public Bundle bundle;

        /**
         * constructor
         */
        public SearchIDReceiver() {
            // super
        }

        /**
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent) { // NOPMD
            // Read before any write so the stored ID can be compared with the ones found.
            final String beforeGid = ComPreference.getOID(context);
            bundle = getResultExtras(false);
            // getResultExtras(true) creates an empty Bundle when none was set, so a missing list
            // gives null rather than an exception.
            final ArrayList<String> idList = getResultExtras(true)
                    .getStringArrayList(Const.PARAM_NAME_ID_LIST);

            if (idList != null && !idList.isEmpty()) {
                // The first non-empty ID wins. If it equals the stored one, neither the ID nor the
                // permission is rewritten.
                for (final String setId : idList) {
                    if (!TextUtils.isEmpty(setId)) {
                        if (!setId.equals(beforeGid)) {
                            // store the first ID found
                            ComPreference.setOID(context, setId);
                            ComPreference.setPermissionOn(context);
                        }
                        callListeners(Status.SUCCESS);
                        return;
                    }
                }
            }

            // no ID found: get one from the server
            final boolean reFlg = !TextUtils.isEmpty(beforeGid) ? true : false;
            // The result receiver was given no Handler, so it runs on the main thread, where
            // AsyncTask.execute must be called.
            new CreateIDTask(context, reFlg).execute();
        }
    }

    /**
     * Stores the ID, turns the permission on and shares the ID.
     * 
     * @param context
     * @param gid
     */
    private void setID(final Context context, final String gid, final boolean reFlg) {
        // The ID is stored and the permission turned on before the broadcast, so local reads
        // already see the new ID while other apps receive it.
        ComPreference.setOID(context, gid);

        ComPreference.setPermissionOn(context);

        final Intent intent = new Intent(Const.BC_NAME_ID_SET);
        intent.putExtra("package", context.getPackageName());
        intent.putExtra(Const.PARAM_NAME_ID, gid);
        context.sendOrderedBroadcast(intent, null, new SetIDReceiver(reFlg), null,
                0, null, null);
    }

    /**
     * Receives the result of the set broadcast.
     */
    private final class SetIDReceiver extends BroadcastReceiver {

		private boolean reFlg;

        /**
         * constructor
         */
        public SetIDReceiver(final boolean reFlg) {
			super();
			this.reFlg = reFlg;
        }

        /**
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent) { // NOPMD
            // SUCCESS is reported only after every receiver of the set broadcast has run.
            callListeners(Status.SUCCESS);
        }
    }

    /**
     * Listener for the end of the ID check.
     */
    interface OnComIDStartedListener {

        /**
         * Called when the ID check has finished.
         * 
         * @param status
         *            {@link Status}
         */
		void onStarted(Status status);
    }
}
