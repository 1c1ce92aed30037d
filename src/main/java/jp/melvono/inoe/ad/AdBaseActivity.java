/*
 * Stand-in for the ad network, which is not rebuilt here: AddAd puts a plain placeholder banner
 * into each ad container that the screen names.
 */
package jp.melvono.inoe.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 広告を表示する画面の基底クラス
 */
public class AdBaseActivity extends Activity {

	/**
	 * 通常の広告を表示する
	 * @param ids 広告を入れる領域のID
	 */
	protected void AddAd(int[] ids) {
		AddAd("", ids);
	}

	/**
	 * 名前を指定した広告を表示する
	 * @param adName 広告の名前
	 * @param ids 広告を入れる領域のID
	 */
	protected void AddAd(String adName, int[] ids) {
		for (int id : ids) {
			TextView banner = new TextView(this);
			banner.setText("AD" + adName);
			banner.setBackgroundColor(Color.LTGRAY);
			((ViewGroup) findViewById(id)).addView(banner);
		}
	}
}
