package jp.melvono.inoe.ad;

import android.app.TabActivity;

/**
 * タブ画面の基底クラス
 */
public class AdBaseTabActivity extends TabActivity {
}
