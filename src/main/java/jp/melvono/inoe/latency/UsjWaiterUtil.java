package jp.melvono.inoe.latency;

import android.content.Context;
import android.content.SharedPreferences;

public class UsjWaiterUtil {	
	/**
	 * 環境値の取得
	 * @param ctx
	 * @param name
	 * @param defValue
	 */
	public static String getStringEnv(Context ctx, String name, String defValue){
		// Same preference file that USJ_WaiterArchive writes AD_CHANGE to. defValue is returned
		// when the key is absent.
		SharedPreferences sp = ctx.getSharedPreferences("jp.melvono.inoe.latency", Context.MODE_PRIVATE);
		String env = sp.getString(name, defValue);
		return env;
	}
	
	/**
	 * 環境値の取得
	 * @param ctx
	 * @param name
	 * @param defValue
	 */
	public static boolean getBooleanEnv(Context ctx, String name, boolean defValue){
		SharedPreferences sp = ctx.getSharedPreferences("jp.melvono.inoe.latency", Context.MODE_PRIVATE);
		boolean env = sp.getBoolean(name, defValue);
		return env;
	}
}
