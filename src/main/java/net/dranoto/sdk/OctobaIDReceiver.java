/*
 * Answers three broadcast actions that share one stored ID across apps. A search request appends
 * this app's stored ID to a list carried in the ordered broadcast's result extras, so each
 * receiver in the chain adds its own entry. A set request stores the given ID and turns the
 * permission flag on. A remove request deletes the ID and turns the flag off. Exceptions in each
 * branch are dropped.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public final class OctobaIDReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true returns the result extras left by earlier receivers, or a new empty Bundle
        // if there are none.
        Bundle saveExtras = getResultExtras(true);
        if (saveExtras == null) {
            saveExtras = new Bundle();
        }

        //Intent #1 IDを検索
        if (intent.getAction().equals(Const.BC_NAME_ID_SEARCH)) {
            try {
                // If two earlier receivers each added an ID, this list holds 2 entries and this
                // receiver makes it 3.
                ArrayList<String> gidList = saveExtras.getStringArrayList(Const.PARAM_NAME_ID_LIST);
                if (gidList == null || gidList.isEmpty()) {
                    gidList = new ArrayList<String>();
                }
                String oid = ComPreference.getOID(context);
                // A null or empty stored ID is not added, so the list can pass through unchanged.
                if (!TextUtils.isEmpty(oid)) {
                    gidList.add(oid);
                }
                saveExtras.putStringArrayList(Const.PARAM_NAME_ID_LIST, gidList);
                // Writing the extras back hands the grown list to the next receiver and finally to
                // the sender.
                setResultExtras(saveExtras);
            } catch (Exception e) {
            }
        }
        //Intent #2 IDを保存（許可）
        else if (intent.getAction().equals(Const.BC_NAME_ID_SET)) {
            try {
                String oid = intent.getExtras().getString(Const.PARAM_NAME_ID);
                // An empty or missing ID leaves both the stored ID and the permission flag as they
                // were.
                if (!TextUtils.isEmpty(oid)) {
                    ComPreference.setOID(context, oid);
                    ComPreference.setPermissionOn(context);
                }
            } catch (Exception e) {
            }
        }
        //Intent #3 IDを削除／許可拒否
        else if (intent.getAction().equals(Const.BC_NAME_ID_REMOVE)) {
            try {
                ComPreference.removeOID(context);
                ComPreference.setPermissionOff(context);
            } catch (Exception e) {
            }
        }
    }
}
