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
        Bundle saveExtras = getResultExtras(true);
        if (saveExtras == null) {
            saveExtras = new Bundle();
        }

        //Intent #1 IDを検索
        if (intent.getAction().equals("net.dranoto.sdk.id.search")) {
            try {
                ArrayList<String> gidList = saveExtras.getStringArrayList("octoba_id_list");
                if (gidList == null || gidList.isEmpty()) {
                    gidList = new ArrayList<String>();
                }
                String oid = ComPreference.getOID(context);
                if (!TextUtils.isEmpty(oid)) {
                    gidList.add(oid);
                }
                saveExtras.putStringArrayList("octoba_id_list", gidList);
                setResultExtras(saveExtras);
            } catch (Exception e) {
            }
        }
        //Intent #2 IDを保存（許可）
        else if (intent.getAction().equals("net.dranoto.sdk.id.set")) {
            try {
                String oid = intent.getExtras().getString("gid");
                if (!TextUtils.isEmpty(oid)) {
                    ComPreference.setOID(context, oid);
                    ComPreference.setPermissionOn(context);
                }
            } catch (Exception e) {
            }
        }
        //Intent #3 IDを削除／許可拒否
        else if (intent.getAction().equals("net.dranoto.sdk.id.remove")) {
            try {
                ComPreference.removeOID(context);
                ComPreference.setPermissionOff(context);
            } catch (Exception e) {
            }
        }
    }
}
