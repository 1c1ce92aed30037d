/*
 * Builds the main screen as a TabActivity with a wait-time tab, a schedule tab and a third, hidden
 * tab tagged "dummy"; each tab label is a CustomTabContentView. Clicks on the two visible tabs go
 * to tab_OnClick, which selects the dummy tab and then the clicked one, so a click on the tab
 * already shown still causes a tab change. The options menu opens pages in USJ_Web or starts the
 * archive date dialog. rootActivity is a static field that points to the most recently created
 * instance.
 */
package jp.melvono.inoe.latency;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Calendar;

import jp.melvono.inoe.ad.AdBaseTabActivity;

/**
 * メイン画面
 */
public class USJ_WaiterTab extends AdBaseTabActivity {
	
	private USJ_WaiterTab OUTER = this;
	/**
	 * Set in onCreate; each new instance replaces the previous one.
	 */
	public static TabActivity rootActivity;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //プログレスバーの表示
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // Both features are requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.root_tab);
        
        rootActivity = this;	//自身のInstanceを保持
        
        final TabHost tabHost = getTabHost();
        
        //Wait
        TabHost.TabSpec ts = tabHost.newTabSpec("waittime")
        	.setIndicator(new CustomTabContentView(this, getString(R.string.tabWaitText), R.drawable.ic_timer))
        	.setContent(USJ_WaiterActivity_.intent(this).get());
        tabHost.addTab(ts);
        
        //Schedule
        Intent intentSchedule = USJ_Schedule_.intent(this).get();
        ts = tabHost.newTabSpec("showschedule")
        	.setIndicator(new CustomTabContentView(this, getString(R.string.tabScheduleText), R.drawable.ic_schedule))
        	.setContent(intentSchedule);
        tabHost.addTab(ts);
        
        //Dummy
        Intent dummy = new Intent(this, USJ_Dummy.class);
        // The dummy tab must be added last, because the code below hides the last child of the tab
        // widget.
        ts = tabHost.newTabSpec("dummy")
        	.setIndicator(new CustomTabContentView(this, getString(R.string.tabScheduleText), R.drawable.ic_schedule))
        	.setContent(dummy);
        tabHost.addTab(ts);
        
        //ダミーのTabを非表示
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getChildCount() - 1).setVisibility(View.GONE);
        
        // Opens on the wait-time tab instead of the last one added.
        tabHost.setCurrentTabByTag("waittime");
        
        // Only tabs 0 and 1 get the listener; the hidden tab is never clicked.
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(tab_OnClick);
        tabHost.getTabWidget().getChildAt(1).setOnClickListener(tab_OnClick);
    }
    
    //選択した時の処理
	private View.OnClickListener tab_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TabHost tab = getTabHost();
			// Finds the index of the clicked view among the tab widget's children.
			for(int i = 0; i < tab.getTabWidget().getChildCount(); i++){
				if(tab.getTabWidget().getChildAt(i) == v){
					// Moving to the dummy tab first makes the next call a real change even when i
					// is already the current tab.
					tab.setCurrentTabByTag("dummy");
					tab.setCurrentTab(i);
					break;
				}
			}
		}
	};
    
    /** メニュー生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		
		// The ids FIRST to FIRST+3 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.menuTodaysParkText).setIcon(android.R.drawable.ic_menu_today);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.menuOpenDaysText).setIcon(android.R.drawable.ic_menu_mapmode);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, R.string.menuBlackoutDaysText).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, R.string.menuArchiveText).setIcon(R.drawable.ic_archive);
		return ret;
	}
    
    //押下時のフック
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	Intent intent;
		switch (item.getItemId()) {
            case Menu.FIRST :
            	intent = USJ_Web.GenerateIntent(OUTER, "http://www.usj.co.jp/schedule/realtime/realtime_index.html");
            	startActivity(intent);
                break;
            case Menu.FIRST + 1 :
            	// Calendar months start at 0, so 1 is added and the result is padded to two
            	// digits; March 2012 gives "2012" + "03".
            	Calendar date = Calendar.getInstance();
            	intent = USJ_Web.GenerateIntent(OUTER, "http://s.usj.co.jp/parkguide/schedule/" 
            			+ String.valueOf(date.get(Calendar.YEAR))
            			+ String.format("%02d", date.get(Calendar.MONTH) + 1) + ".html");
            	startActivity(intent);
            	break;
            case Menu.FIRST + 2 :
            	intent = USJ_Web.GenerateIntent(OUTER, "http://s.usj.co.jp/parkguide/schedule/jogaibi.html");
            	startActivity(intent);
            	break;
            case Menu.FIRST + 3 :
            	// Opens the dialog for choosing an archive date.
            	intent = USJ_SetArchiveDialog.GenerateIntent(OUTER);
            	startActivity(intent);
            	break;
        }
		return super.onOptionsItemSelected(item);
	}
    
    public class CustomTabContentView extends FrameLayout {
        static final int NONE   = 0;
        static final int CENTER = 1;
        static final int LEFT   = 2;
        static final int RIGHT  = 3;

        /**
         * Taken from the application context instead of the tab's own context.
         */
        LayoutInflater mInflater =
            (LayoutInflater)USJ_WaiterTab.this.getApplicationContext().getSystemService(
                                                     Context.LAYOUT_INFLATER_SERVICE );

        public CustomTabContentView(Context context, String title, int drawableId, int gravity) {
            super(context);

            // Inflating with this as the root makes the inflated views children of this
            // FrameLayout.
            View tabView = mInflater.inflate(R.layout.custom_tabwidget, this);

            // Set Tab Label
            TextView tv = (TextView) tabView.findViewById(R.id.textview);
            tv.setText(title);
            
            // Set Tab Icon
            ImageView iv = (ImageView) tabView.findViewById(R.id.imageview);
            iv.setImageResource(drawableId);
        }

        public CustomTabContentView(Context context, String title, int drawableId) {
            // Passes CENTER as the gravity.
            this(context, title, drawableId, CENTER);
        }
    }
}
