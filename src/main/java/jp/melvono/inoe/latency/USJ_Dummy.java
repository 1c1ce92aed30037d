package jp.melvono.inoe.latency;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that only shows the usj_waiter layout, nothing else.
 */
public class USJ_Dummy extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usj_waiter);
    }
}
