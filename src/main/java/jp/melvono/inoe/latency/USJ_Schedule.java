/*
 * Shows today's show schedule as a timeline list. Each resume or sort tap starts GetHttpAsyncTask,
 * which asks a remote service for the schedule as JSON and decodes it into ScheduleResultData off
 * the UI thread. On success the list is filled with a header row for opening hours, an hourly
 * grid, a current-time line and a bar per show time, all placed by scaling minutes to pixels. On
 * failure a toast is shown and the park's web page for today is loaded instead. The fields
 * myOpenTime, myEigyoMinute and myScreenWidth are shared by every drawing step, so the result's
 * hours must be stored before the grid, the line and the adapters use them.
 */
package jp.melvono.inoe.latency;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.melvono.inoe.ad.AdBaseActivity;
import jp.melvono.inoe.ad.Connect;
import jp.melvono.inoe.ad.Util;

import net.arnx.jsonic.JSON;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@EActivity(R.layout.usj_schedule)
public class USJ_Schedule extends AdBaseActivity {

	@ViewById(R.id.webArea) WebView webArea;
	@ViewById(R.id.listArea) LinearLayout listArea;
	
	/**
	 * Self reference used by the anonymous listeners and inner classes to reach this activity's
	 * fields and to serve as their Context.
	 */
	private USJ_Schedule OUTER = this;
	private ViewGroup myTopView;
	/**
	 * 0 keeps the order the service returns and 1 sorts rows by name; the sort button toggles
	 * between them.
	 */
	private int sortMode = 0;
	private int myScreenWidth = 0;	/** バー描画の画面幅 */
	private int myEigyoMinute= 0;		/** 営業時間 */
	private long myOpenTime = 0;		/** 開始時刻分 */

	@AfterViews void Init() {
		// Starts as the whole display width; onWindowFocusChanged later replaces it with the width
		// of the header row's bar frame.
		OUTER.myScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		SetListener();

		// 広告の設定
		if(UsjWaiterUtil.getBooleanEnv(this, "AD_CHANGE", false)){
			AddAd("_arashi", new int[]{R.id.ad1, R.id.ad2});
		} else {
			AddAd(new int[]{R.id.ad1});
		}
	}
	
	private void SetListener(){
		findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any value other than 0 falls back to 0. reload then fetches the data again
				// rather than re-sorting the current list.
				switch(OUTER.sortMode){
				case 0:
					OUTER.sortMode = 1;
					break;
				default:
					OUTER.sortMode = 0;
					break;
				}
				reload();
			}
		});
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Uses the measured width of the header row's bar frame, so later bars share one
        // pixels-per-minute scale with the drawn rows.
        myTopView = (ViewGroup)findViewById(R.id.topItemView);
        OUTER.myScreenWidth = myTopView.findViewById(R.id.backFrame).getWidth();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Data is fetched on every resume, so returning to the screen also moves the now line and
		// greys finished shows.
		reload();
	}
	
	/** 
	 * 現在時刻線を設置する 
	 */
	private void SetNowLine(){
		// Skipped until a schedule has set the opening length, which avoids dividing by zero in
		// the scale. Example: a 720 px frame with hours 9:00 to 21:00 (540 to 1260, so 720
		// minutes) gives 1 px per minute, and at 13:30 (810) the line sits 270 px from the left.
		if(0 != myEigyoMinute){
			Calendar now = Calendar.getInstance();
			long nowPosition = (now.get(Calendar.HOUR_OF_DAY)*60 + now.get(Calendar.MINUTE))-myOpenTime;
	        int left = (int) Math.round(nowPosition*((double)myScreenWidth/myEigyoMinute));
			
			TextView line = (TextView) OUTER.findViewById(R.id.nowLine);
			line.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) line.getLayoutParams();
			param.setMargins(left, 0, 0, 0);
			param.gravity = Gravity.TOP;
		}
	}
	
	private void reload() {
		String sortedName = "";
		switch(OUTER.sortMode){
		case 0:
			sortedName = "時間↓";
			break;
		case 1:
			sortedName = "名前↓";
			break;
		}
		((TextView)findViewById(R.id.sortMode)).setText(sortedName);
		new GetHttpAsyncTask().execute();	
	}
	
	/**
	 * 時間背景のグリッドを描画する 
	 */
	private void DrawTimeGrid(int openMinute, int closeMinute){
		ViewGroup view = (ViewGroup) findViewById(R.id.timeLineView).findViewById(R.id.backFrame);
		ViewGroup infoView = (ViewGroup) findViewById(R.id.secondItemView).findViewById(R.id.backFrame);
		// Both frames are cleared first because this runs on every load and would otherwise stack
		// duplicate lines and labels.
		view.removeAllViews();
		infoView.removeAllViews();
		
		// The grid starts at the full hour at or before opening, so a 9:30 opening (570) starts at
		// 540 and its first line gets a negative offset. The closeMinute+60 bound also draws the
		// first full hour at or after closing: with closing at 21:30 (1290), the last line is
		// 22:00 (1320).
		int amari = openMinute%60;
		int loopOpenMinuteStart = openMinute - amari;
		for(int i=loopOpenMinuteStart; i<closeMinute+60; i+=60){
			TextView grid = new TextView(OUTER);
			// A one-pixel-wide gray TextView serves as a vertical grid line spanning the frame's
			// height.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT);
			int leftTime = i - openMinute;
			int left = (int)Math.round(leftTime*((double)myScreenWidth/myEigyoMinute));
			param.setMargins(left, 0, 0, 0);
			param.gravity = Gravity.TOP;
			grid.setLayoutParams(param);
			grid.setBackgroundColor(Color.GRAY);
			view.addView(grid);

			// 時間
			Calendar now = Calendar.getInstance();
			// The label is midnight today plus i minutes, formatted as HH:mm, so i is read as
			// minutes since midnight.
			Calendar gridCal = Calendar.getInstance();
			gridCal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
			gridCal.add(Calendar.MINUTE, i);

			TextView timeInfo = new TextView(OUTER);
			timeInfo.setTextSize(8f);
			timeInfo.setTextColor(Color.BLACK);
			timeInfo.setText(new SimpleDateFormat("HH:mm", Locale.JAPANESE).format(gridCal.getTime()));
			timeInfo.setSingleLine(true);

			FrameLayout.LayoutParams timeParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			timeParam.setMargins(left, 0, 0, 0);
			timeParam.gravity = Gravity.TOP;
			timeInfo.setLayoutParams(timeParam);
			
			infoView.addView(timeInfo);
		}
	}
	
	/**
	 * WebView表示に切り替える 
	 */
	private void webShow(){
		// This fallback view is shown when the service gives no rows: the list is hidden and the
		// schedule page for today is loaded.
		listArea.setVisibility(View.GONE);
		webArea.setVisibility(View.VISIBLE);

        webArea.getSettings().setBuiltInZoomControls(true);
        webArea.getSettings().setUseWideViewPort(true);
        // A wide viewport with the smallest initial scale starts the page zoomed out, and the zoom
        // controls let the user enlarge it.
        webArea.setInitialScale(1);
		
		webArea.getSettings().setJavaScriptEnabled(true);
		Date now = new Date();
		// Date getters return the year minus 1900 and a zero-based month, hence the +1900 and +1.
		String url = "http://www.usj.co.jp/svw/cwc?method=displayScheduleAndRunTime&DATA_YEAR=" + String.valueOf(now.getYear() + 1900) + "&DATA_MONTH=" + String.valueOf(now.getMonth() + 1)	+ "&DATA_DAY=" + String.valueOf(now.getDate());
		webArea.loadUrl(url);
	}

	/**
	 * 元のデータを取得する処理 
	 * @param today いつの時点の情報か
	 * @return String
	 */
	private String getHtmlMotoData(Date today){
		String ret = httpGetRequest("http://www.i-usj.com/svu/rui?method=displayScheduleDetail");
		
		return ret;
	}

	/**
	 * タグを削除し、改行コードを正しくする 
	 */
	private String deleteTag(String tagData){
		// Source newlines are dropped first so that only <br> tags become line breaks. Next, hr
		// and body tags also become breaks, and only then is every other tag stripped. Example:
		// "a\n<br>b<hr/>c" becomes "a\nb\nc".
		String ret = tagData.replace("\n", "").replace("<br>", "\n");	//改行タグだけ先に処理
		ret = fromToReplace(ret, "<hr", ">", "\n");
		ret = fromToReplace(ret, "<body", ">", "\n");
		ret = fromToReplace(ret, "<", ">", "");
		
		return ret;
	}
	
	/**
	 * Takes the first text that starts with from and runs through the next to, inclusive, and
	 * replaces every copy of it, repeating until from no longer occurs. The replacement must not
	 * contain from, or the loop never ends.
	 */
	private String fromToReplace(String moto, String from, String to, String replace){
		String ret = moto;
		while(true){
			int start = ret.indexOf(from);
			if(0 <= start){
				// 閉じタグを探す
				int end = ret.indexOf(to, start);
				String tag = ret.substring(start, end+1);
				ret = ret.replace(tag, replace);
			} else {
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * 更新日時(による表記)を取得します 
	 */
	private String getDataTime(String data){
		// Returns the whole line holding the marker, through the marker's end, or an empty string
		// when the marker is absent.
		int end = data.indexOf("のｼｮｰｽｹｼﾞｭｰﾙ");
		int start = data.lastIndexOf("\n", end);
		return (-1==end) ? "" : data.substring(start+1, end+"のｼｮｰｽｹｼﾞｭｰﾙ".length());
	}

	/**
	 * 状況が入っているデータを配列にして取得する 
	 */
	private List<Map<String, String>> getWaitData(String data){
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		List<String> lines = Arrays.asList(data.split("\n"));
		
		// 状況をデータリストとして作成
		for(int i=0; i<lines.size()-1; i++){
			if(!lines.get(i).startsWith("□随時運行") && lines.get(i).startsWith("□")){
				Map<String, String> mapData = new HashMap<String, String>();
				// The leading □ is cut off and &#8482; becomes (TM), while the following line is
				// kept whole as TIME.
				mapData.put("NAME", lines.get(i).substring(1).replace("&#8482;", "(TM)"));
				mapData.put("TIME", lines.get(i+1));
				dataList.add(mapData);
			}
		}

		// Callers get null rather than an empty list when nothing matched.
		if(0 == dataList.size()){
			// データが作れなければ NULL で返す
			dataList = null;
		}
		
		return dataList;
	}

	/**
	 * Returns the response body, or null on any exception; a status other than 200 is also sent to
	 * the catch by the thrown exception. The connection manager is shut down in finally, so each
	 * call uses a fresh client.
	 */
	public String httpGetRequest(String url){
		String ret = null;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				throw new Exception("");
			}
			
			ret = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		
		return ret;
	}
	
	/**
	 * Works like httpGetRequest but sends param as a form-encoded body in the given charset.
	 */
	public String httpPostRequest(String url, ArrayList<NameValuePair> param, String charset){
		String ret = null;
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(param, charset));
			HttpResponse response = httpclient.execute(httppost);
			
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				throw new Exception("");
			}
			
			ret = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return ret;
	}

	/**
	 * Target of the JSON decode, whose keys fill these public fields by name. OpenMinute and
	 * CloseMinute are minutes since midnight, as DrawTimeGrid labels them. DataList rows are maps
	 * read by keys such as NAME, TIME, TIME_RANGE and URL2.
	 */
	private class ScheduleResultData{
		public List<Map<String, String>> DataList = null;
		public Map<String, String> EigyoInfo = null;
		public String DateString = "";
		public String ToastMessage = "";
		public int OpenMinute;
		public int CloseMinute;
		public String SourceData = "";
	}
	
	/**
	 * 遊園地情報を非同期で取得する　
	 */
	private class GetHttpAsyncTask extends AsyncTask<Void, Integer, ScheduleResultData> {
        @Override
        protected void onPreExecute() {
            USJ_WaiterTab.rootActivity.setProgressBarVisibility(true);
            // Progress is set to a tenth of the window's 0 to 10000 range while the spinner also
            // shows. These calls go to the tab host's root activity, not to this one.
            USJ_WaiterTab.rootActivity.setProgress(1000);
            USJ_WaiterTab.rootActivity.setProgressBarIndeterminateVisibility(true);
        }
        
		@Override
		protected ScheduleResultData doInBackground(Void... params) {
			ScheduleResultData resultData = null;
			try{
				ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
				args.add(new BasicNameValuePair("version", String.valueOf(Util.getVersionCode(OUTER))));
				String data = Connect.RpcConnect("USJ_Waiter", "UsjWaiterService.svc", "IUsjWaiterService", "GetSchedule", args);
				resultData = JSON.decode(data, ScheduleResultData.class);

				// Success means only a decoded result with at least one row. A null result, a
				// missing or empty list, or any logged exception falls through to the error result
				// below.
				if(null != resultData.DataList && 0 < resultData.DataList.size()){
					resultData.ToastMessage = getString(R.string.finishToast);
					return resultData;
				}
			} catch(Exception e){
				Log.v("error", e.getMessage(), e);
			}

			// データが取得できなかった場合
			resultData = new ScheduleResultData();
			resultData.ToastMessage = getString(R.string.scheduleErrToast);
			
			return resultData;
		}
		
		@Override
        protected void onPostExecute(ScheduleResultData result) {
			USJ_WaiterTab.rootActivity.setProgress(Window.PROGRESS_END); 
			USJ_WaiterTab.rootActivity.setProgressBarVisibility(false);
			USJ_WaiterTab.rootActivity.setProgressBarIndeterminateVisibility(false);
			
			if(null == result.DataList){
				Toast.makeText(OUTER, result.ToastMessage, Toast.LENGTH_LONG).show();
				webShow();
			} else {
				String sortedName = "";
				switch(OUTER.sortMode){
				case 0:
					sortedName = "並び順：時間が近い順";
					break;
				case 1:
					sortedName = "並び順：名前順";
					break;
				}
				Toast.makeText(OUTER, result.ToastMessage + "\n" + sortedName, Toast.LENGTH_SHORT).show();
				
				ListView list = (ListView)findViewById(R.id.list);
				
				// スクロール位置を取得（再表示のため）
				int position = list.getFirstVisiblePosition();
				int y = 0;
				if(list.getChildCount() > 0){
					y = list.getChildAt(0).getTop();
				}
				
				// 時間の表示
				TextView text = (TextView)findViewById(R.id.time);
				text.setText(result.DateString);
				
				// リスト表示に切り替える
				webArea.setVisibility(View.GONE);
				listArea.setVisibility(View.VISIBLE);
	
				// 営業時間を保持
				OUTER.myOpenTime = result.OpenMinute;
				OUTER.myEigyoMinute = result.CloseMinute - result.OpenMinute;
	
				// 本日の予定を表示
				SetNowLine();
				DrawTimeGrid(result.OpenMinute, result.CloseMinute);
				List<Map<String,String>> eigyo = new ArrayList<Map<String,String>>();
				eigyo.add(result.EigyoInfo);
				(new ScheduleAdapter(OUTER, eigyo, R.layout.schedule_item, OUTER.myEigyoMinute, OUTER.myScreenWidth)).getView(0,findViewById(R.id.topItemView) , null);
				
				switch(OUTER.sortMode){
				case 1:
					// 名前順
					for(int i=result.DataList.size()-1; 0<=i; i--){
						if(null == result.DataList.get(i).get("NAME")
								|| "".equals(result.DataList.get(i).get("NAME"))){
							result.DataList.remove(i);
						}
					}
					// String.compareTo orders by char code, not by locale collation.
					Collections.sort(result.DataList, new Comparator<Map<String,String>>() {
						@Override
						public int compare(Map<String, String> lhs, Map<String, String> rhs) {
							String l = "";
							if(null != lhs.get("NAME")){
								l = lhs.get("NAME");
							}
							String r = "";
							if(null != rhs.get("NAME")){
								r = rhs.get("NAME");
							}
							return l.compareTo(r);
						}
					});
					break;
				}
				list.setAdapter(new ScheduleAdapter(OUTER, result.DataList, R.layout.schedule_item, OUTER.myEigyoMinute, OUTER.myScreenWidth));
				list.setOnItemClickListener(List_OnItemClick);
	
				//位置の再設定
				list.setSelectionFromTop(position, y);
			}
        }
    	
    	/**
    	 * 進行状況を表示
    	 */
    	@Override
        protected void onProgressUpdate(Integer... progress) {
            USJ_WaiterTab.rootActivity.setProgress(progress[0]);
        }

		/**
		 * アトラクションの情報を表示するためのAdapterクラス
		 */
		private class ScheduleAdapter extends CustomAdapter{

			/**
			 * These copies of the scale values, passed in at construction, shadow the activity's
			 * fields, while myOpenTime is still read from the activity.
			 */
			private int myScreenWidth = 0;	/** バー描画の画面幅 */
			private int myEigyoMinute= 0;		/** 営業時間 */

			public ScheduleAdapter(Context context,
					List<Map<String, String>> list, int resource, int eigyoMinute, int screenWidth) {
				super(context, list, resource, new String[]{"SUBTITLE", "NAME", "BIKO"}, new int[]{R.id.category, R.id.name, R.id.biko});
				
				myEigyoMinute = eigyoMinute;
				myScreenWidth = screenWidth;
			}

			@Override
			public void Custom(View itemView, int position,
					Map<String, String> rowData, ViewHolder holder) {

				// Bars are rebuilt on each bind; clearing the frame first keeps a reused row from
				// showing an earlier row's bars.
				ViewGroup fl = (ViewGroup)itemView.findViewById(R.id.backFrame);
				fl.removeAllViews();
				
				// 時間の部分
				Calendar now = Calendar.getInstance();
				long nowPosition = (now.get(Calendar.HOUR_OF_DAY)*60 + now.get(Calendar.MINUTE))-myOpenTime;
				String time = "";
				if(null != rowData.get("TIME")){
					time = rowData.get("TIME");
				}
				if(null != rowData.get("TIME_RANGE")){
			    	// TIME_RANGE holds start/end pairs joined by /, in minutes from opening, since
			    	// offsets are scaled directly and compared with nowPosition. Example: at 1 px
			    	// per minute, "60/90" gives a 30 px bar starting 60 px in.
			    	String[] ranges = rowData.get("TIME_RANGE").split("/");
			    	if(1 < ranges.length){
				        int endIndex = -1;
			    		for(int i=0; i<ranges.length; i+=2){
			    			int leftTime = Integer.parseInt(ranges[i]);
			    			int rightTime = Integer.parseInt(ranges[i + 1 ]);
				            int widthTime = rightTime - leftTime;
				            
				            int left = (int) Math.round(leftTime*((double)myScreenWidth/myEigyoMinute));
				            int width = (int) Math.round(widthTime*((double)myScreenWidth/myEigyoMinute));
				            
							TextView child = new TextView(OUTER);
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
							param.setMargins(left, 0, 0, 0);
							param.gravity = Gravity.TOP;
							child.setLayoutParams(param);
				            
				            // 経過済みは色を変える
				            if(rightTime < nowPosition){
								child.setBackgroundResource(R.drawable.finishshowtime);
								endIndex = i / 2;
				            } else {
								child.setBackgroundResource(R.drawable.showtime);
							}
				            
				            fl.addView(child);
			    		}
			    		
			            // 経過時間の文字色を変える
			            int finishIndex = -2;
						for(int i=0; i<=endIndex; i++){
							finishIndex = time.indexOf("/", finishIndex+1);
						}
						if(!"".equals(time) && -2 != finishIndex){
							if(-1 == finishIndex){
								time = "<font color=#AAAAAA>" + time + "</font>";
							} else {
								time = "<font color=#AAAAAA>" + time.substring(0, finishIndex+1) + "</font>" + time.substring(finishIndex+1);
							}
						}
			    	}
				}
			    
			    TextView timeText = (TextView) itemView.findViewById(R.id.time);
			    if(!"".equals(time)){
			    	timeText.setVisibility(View.VISIBLE);
			    	// Html.fromHtml renders the font tag, so finished times appear grey.
			    	timeText.setText(Html.fromHtml(time));
			    } else {
			    	timeText.setVisibility(View.GONE);
			    }
			}
		}
	}
	
	/** 
	 * アトラクションの情報を表示するためのリストのクリックイベント
	 */
	private AdapterView.OnItemClickListener List_OnItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// クリックした位置から値を取得する
			final HashMap<String, String> selectItem = (HashMap<String, String>)parent.getItemAtPosition(position);
			
			final List<String> list = new ArrayList<String>();
			if(null != selectItem.get("URL2") && !"".equals(selectItem.get("URL2"))){
				list.add(getString(R.string.actionListPcSite));
			}
			
			// 選択肢を表示する
			if(0 < list.size()){

				AlertDialog.Builder b = new AlertDialog.Builder(OUTER)
				.setTitle(getString(R.string.actionListTitle))
				.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The chosen entry is matched by its label text before URL2 is opened in
						// the USJ_Web screen.
						if(getString(R.string.actionListPcSite).equals(list.get(which))){
							startActivity(USJ_Web.GenerateIntent(OUTER, selectItem.get("URL2")));
						}
					}
				});
				b.show();
			}
		}
	};
}
