/*
 * Reads the app's version code from the package manager, using the context's own package name.
 */
package jp.melvono.inoe.ad;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
	/**
	 * アプリのバージョンコードを取得する
	 * @param ctx
	 */
	public static int getVersionCode(Context ctx) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
	}
}
