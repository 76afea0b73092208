/*
 * When a package is newly installed, and only if permission has been granted, the receiver records
 * that package's name and starts DranoTo. Once DranoTo reports it has started, the callback sends
 * a CPI for that package. The context and the package name are kept in fields so the callback can
 * use them.
 */
package net.dranoto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * パッケージが追加されたことを検知し、CPIを発行する
 */
public final class OctobaPkgReceiver extends BroadcastReceiver
		implements DranoTo.OnDranoToStartedListener {
	private Context mContext;
	private DranoTo mDranoTo;
	private String targetPkg;

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
			//許可されていなければ処理しない
			if (!ComPreference.isPermission(context)) {
				return;
			}

			//パッケージがインストールされた時以外は処理しない
			if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
					|| intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}


			mContext = context;
			// The data string has the form "package:com.example.app", and dropping the 8
			// characters of "package:" leaves "com.example.app".
			targetPkg = intent.getDataString().substring(8);
			mDranoTo = new DranoTo(mContext, this);
			mDranoTo.start();
		} catch (Exception e) { }
	}

	@Override
	public void onDranoToStarted(boolean gidUpdated) {
		try {
			DranoTo.CPI.sendCPI(mContext, targetPkg);
		} catch (Exception e) { }
	}
}
