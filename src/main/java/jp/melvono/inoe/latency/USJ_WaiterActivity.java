/*
 * Shows a sortable list of wait-time rows that are fetched in the background. Each resume, unless
 * isReloadSkip is set, and each sort-button press calls reload, which updates the sort label and
 * starts GetHttpAsyncTask. The task first asks Service_UsjWaiterService for JSON and, if that
 * gives no rows, reads an external JSON feed, packing either outcome into ResultData.
 * onPostExecute then shows a toast with raw text, or sorts the rows by the shared mSortMode and
 * binds them through WaiterAdapter. Tapping a row opens an action dialog built from that row's
 * keys.
 */
package jp.melvono.inoe.latency;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvono.inoe.ad.AdBaseActivity;
import jp.melvono.inoe.ad.Util;

import net.arnx.jsonic.JSON;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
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

import service.Service_UsjWaiterService;

/**
 * 待ち時間メインアクティビティ
 */
@EActivity(R.layout.usj_waiter)
public class USJ_WaiterActivity extends AdBaseActivity {

	//内部アクセス用
	private USJ_WaiterActivity OUTER = this;
	/**
	 * Set to true just before the set-time dialog starts. The onResume that follows the return
	 * then skips its reload. onResume clears the flag after each check. Android calls
	 * onActivityResult before onResume, so a RESULT_OK clears the flag early and the reload still
	 * happens.
	 */
	private boolean isReloadSkip = false;
	/**
	 * listArea and textArea alternate: textShow hides the list and shows raw text, and the list
	 * branch of onPostExecute does the reverse.
	 */
	@ViewById(R.id.listArea)
	LinearLayout listArea;
	@ViewById(R.id.textArea)
	ScrollView textArea;
	@ViewById(R.id.list)
	ListView list;
	@ViewById(R.id.alterText)
	TextView alterText;
	@ViewById(R.id.timeText)
	TextView timeText;
	@ViewById(R.id.sortModeText)
	TextView sortModeText;

	/**
	 * Runs once the injected views are bound. When the AD_CHANGE setting is true, ads go into two
	 * slots with a suffix; otherwise into one slot.
	 */
	@AfterViews
	void Init() {

		//広告初期化
		if(UsjWaiterUtil.getBooleanEnv(this, "AD_CHANGE",false)){
			//広告(特殊モード)
			AddAd("_arashi",new int[]{R.id.ad1,R.id.ad2});
		}else{
			//広告
			AddAd(new int[]{R.id.ad1});
		}
	}

	/**
	 * 並び順切り替えのクリックイベント
	 */
	@Click(R.id.sortButton)
	void sortButton_OnClick(){
		//１回ごとに３つのモードで切り替える
		if(3<=++OUTER.mSortMode){
			// The pre-increment moves the mode 0→1→2, and the value 3 wraps back to 0. These are
			// the only writes, so mSortMode stays within 0..2.
			OUTER.mSortMode=0;
		}
		// Sorting happens only in onPostExecute, so every toggle downloads the data again before
		// the new order appears.
		reload();
	}
	//表示順切り替え用
	private int mSortMode = 0;

	/**
	 * レジューム
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//スキップでないなら処理を続ける
		if(!isReloadSkip){
			//初期リロード
			reload();
		}
		//スキップを元に戻す
		isReloadSkip=false;
	}

	/**
	 * 再読み込みを行う
	 */
	private void reload(){
		//並び順表示を切り替え
		String sortedName = "";
		// Sets a short label for the current mode at once; the longer label in the toast comes
		// later from onPostExecute.
		switch(OUTER.mSortMode){
		//エリア順
		case 0:
			sortedName="エリア順";
			break;
		//時間順
		case 1:
			sortedName="時間↓";
			break;
		//名前順
		case 2:
			sortedName="名前↓";
			break;
		}
		sortModeText.setText(sortedName);
		//非同期処理開始
		new GetHttpAsyncTask().execute();
	}

	/**
	 * テキスト表示にする
	 * @param text
	 */
	private void textShow(String text){
		// Used for failed fetches; the list stays hidden until a later successful result makes it
		// visible again.
		listArea.setVisibility(View.GONE);
		textArea.setVisibility(View.VISIBLE);
		alterText.setText(text);
	}

	/**
	 * セッションIDを取得する
	 **/
	@SuppressWarnings("unused")
	private String getSessionId(){

	    //設定が決められたアカウント情報で、URLを指定
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("DAT_EMAIL","member@example.com"));
		params.add(new BasicNameValuePair("DAT_PASSWD","PASSWORD_PLACEHOLDER"));
        // Posts form fields to the login URL; httpPostRequest returns null on any failure or
        // non-200 status.
        String ret = httpPostRequest("https://www.i-usj.com/svu/rui?method=authorizeMember&uid=NULLGWDOCOMO",params,"UTF-8");
        String returnString = "";
        // A null response yields an empty id rather than an exception.
        if(ret==null){
        	returnString = "";
        }else{
	        // The id is the text after this marker up to the next double quote, e.g. a body
	        // containing sid=ABC" gives ABC.
	        String start="svu/rui?method=irtv&sid=";
	        int startIndex = ret.indexOf(start);
	        startIndex+=start.length();
	        int endIndex = ret.indexOf("\"",startIndex);
	        returnString = ret.substring(startIndex,endIndex);
        }
        return returnString;
	}

	/**
	 * セッションIDから待ち時間ページ情報を取得する
	 **/
	private String getHtmlMotoData(String sessionId){

	    //設定が決められたURLを指定
		String ret = httpGetRequest("http://www.i-usj.com/svu/rui?method=irtv&sid="+sessionId);
		// Every occurrence of the session id is removed from the returned page text.
		return ret.replace(sessionId, "");
	}

	private String deleteTag(String tagData){
		String returnString = tagData;

		// Raw newlines are dropped first, so line breaks come only from <br> tags.
		returnString = returnString.replace("\n", "").replace("<br>", "\n");

		// <hr ...> must become a newline before the general pass, which would otherwise delete it.
		// Example: "a\n<br>b<hr size=1><b>c</b>" becomes "a\nb\nc".
		returnString = fromToReplace(returnString,"<hr",">","\n");
		returnString = fromToReplace(returnString,"<",">","");

		return returnString;
	}

	/**
	 * fromからtoまでの部分をreplaceに置き換える
	 * @param moto
	 * @param from
	 * @param to
	 * @param replace
	 * @return
	 */
	private String fromToReplace(String moto, String from, String to, String replace){
		// Each loop finds the first `from`, takes the span up to and including the next `to`, and
		// replaces every identical copy of that span. The loop ends when `from` no longer occurs.
		// Precondition: each `from` is followed by a `to`; otherwise end is -1 and substring
		// throws.
		String returnString = moto;
		while(true){
			int start = returnString.indexOf(from);
			if(start<0){break;}
			int end = returnString.indexOf(to, start);
			String tag = returnString.substring(start,end+1);

			returnString = returnString.replace(tag, replace);
		}

		return returnString;
	}

	/**
	 * 【】で囲まれた時刻部分を取り出す
	 * @param data
	 * @return
	 */
	private String getDataTime(String data){
		// Returns the span from the first 【 through the first 】, brackets included; both must be
		// present and in that order or substring throws.
		int start = data.indexOf("【");
		int end = data.indexOf("】");
		String time = data.substring(start,end+1);
		return time;
	}

	/**
	 * 基礎データから待ち時間情報の行を抽出
	 * @param data
	 * @return
	 */
	private List<Map<String,String>> getWaitData(String data){
		List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();

		List<String> lines = Arrays.asList(data.split("\n"));

		// Stops one line early so that i+1 is always valid. A □ name line with no following → line
		// is not kept. Example: "□X","→10分" gives NAME "X" and WAIT "10分".
		for(int i=0;i < lines.size()-1 ;i++){
			if(lines.get(i).startsWith("□")){
				//名前登録
				Map<String,String> mapData = new HashMap<String,String>();
				mapData.put("NAME", lines.get(i).substring(1));
				if(lines.get(i+1).startsWith("→")){
					//あるなし判定
					mapData.put("WAIT", lines.get(i+1).substring(1));
					// An empty CAN_SETTIME keeps the post-wait action out of the row dialog, which
					// offers it only for "1".
					mapData.put("CAN_SETTIME", "");
					dataList.add(mapData);
				}
			}
		}

		// Runs only when no name/wait pairs were found. Any line exactly equal to the fixed
		// message becomes a row with an empty WAIT.
		if(dataList.size()==0){
			//お休み判定
			for(String line : lines){
				if("\u305f\u3060\u4eca\u3001\uff95\uff86\uff8a\uff9e\uff70\uff7b\uff99\uff65\uff7d\uff80\uff7c\uff9e\uff75\uff65\uff7c\uff9e\uff6c\uff8a\uff9f\uff9d(R)\u306f\u55b6\u696d\u6642\u9593\u5916\u3067\u3059\u3002".equals(line)){
					Map<String,String> mapData = new HashMap<String,String>();
					mapData.put("NAME", line);
					mapData.put("WAIT", "");
					mapData.put("CAN_SETTIME", "");
					dataList.add(mapData);
				}
			}
			return dataList;
		}

		return dataList;
	}

	/**
	 * HttpGETアクセスする
	 * @param url URL
	 * @return 返り値
	 */
	public String httpGetRequest( String url ) {
		// A fresh client is used per call and shut down in finally.
		String s = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpget);
			// A non-200 status is turned into an exception so the shared catch handles it. Every
			// failure leaves s null, which is what callers get.
			if ( httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
				throw new Exception("");
			}
			s = EntityUtils.toString( httpResponse.getEntity(), "UTF-8" );
		} catch ( Exception e ) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return s;
	}

	/**
	 * HttpPOSTアクセスする
	 * @param url URL
	 * @param params 送信パラメータ
	 * @param encode 送信文字コード
	 * @return 返り値
	 */
	public String httpPostRequest( String url, ArrayList<NameValuePair> params, String encode ) {
	    String s = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			// The form is URL-encoded in the given charset.
			httppost.setEntity(new UrlEncodedFormEntity(params, encode));
			HttpResponse httpResponse = httpClient.execute(httppost);
			if ( httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
				throw new Exception("");
			}
			// No charset is passed here, so the entity's declared charset is used, or the library
			// default if none is declared.
			s = EntityUtils.toString( httpResponse.getEntity() );
		} catch ( Exception e ) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return s;
	}

	/**
	 * 名前設定追加リストクリック
	 */
	private AdapterView.OnItemClickListener List_OnItemClick = new AdapterView.OnItemClickListener(){
		// Options come only from the row's keys: a non-empty URL2 adds the PC site, CAN_SETTIME
		// "1" adds posting a wait, and ADD_FLG "0" adds archiving. If none apply, the dialog has
		// no items.
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
			@SuppressWarnings("unchecked")
			final HashMap<String,String> selectItem = (HashMap<String,String>) adapterView.getItemAtPosition(position);

			final List<String> list = new ArrayList<String>();

			if(selectItem.get("URL2")!=null && !"".equals(selectItem.get("URL2"))){
				list.add(getString(R.string.actionListPcSite));
			}

			if("1".equals(selectItem.get("CAN_SETTIME"))){
				list.add(getString(R.string.actionListPostWait));
			}

			if("0".equals(selectItem.get("ADD_FLG"))){
				list.add(getString(R.string.actionListArchive));
			}

			new AlertDialog.Builder(OUTER)
			.setTitle(getString(R.string.actionListTitle))
			.setItems(list.toArray(new String[]{})
					 ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The item list differs per row, so the tapped entry is matched by its label
					// text, not by its index.
					if(getString(R.string.actionListPcSite).equals(list.get(which))){
						startActivity(USJ_Web.GenerateIntent(OUTER, selectItem.get("URL2")));
					}else
					if(getString(R.string.actionListPostWait).equals(list.get(which))){
						Intent intent = new Intent(OUTER, USJ_SetTimeDialog.class);
						intent.putExtra("SELECT_ITEM",selectItem);
						intent.putExtra("NAME",selectItem.get("NAME"));
						// A missing OFFICIAL_WAIT counts as "-1". Any value starting with "-"
						// sends WAIT "0" and STOP true; for example, "25" sends WAIT "25" and STOP
						// false.
						String wait = selectItem.get("OFFICIAL_WAIT");
						if(wait==null){wait="-1";}

						if(wait.startsWith("-")){
							intent.putExtra("WAIT", "0");
							intent.putExtra("STOP", true);
						}else{
							intent.putExtra("WAIT", wait);
							intent.putExtra("STOP", false);
						}
						// Set before the launch so that returning without RESULT_OK does not
						// trigger a reload in onResume.
						OUTER.isReloadSkip = true;
						startActivityForResult(intent,1);
					}else
					if(getString(R.string.actionListArchive).equals(list.get(which))){
						startActivity(USJ_SetArchiveDialog.GenerateIntent(OUTER,selectItem.get("NAME")));
					}
				}
			}).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the set-time dialog launch above.
		if(resultCode==RESULT_OK) {
			switch(requestCode) {
				//再読み込みのスキップを解除
				case 1:
					isReloadSkip = false;
					break;
			}
		}
	}

	/**
	 * 非同期クラス
	 */
	private class GetHttpAsyncTask  extends AsyncTask<Void,Integer,ResultData>{

		/**
		 * Runs on the UI thread. Window progress runs from 0 to 10000, so 1000 is 10%; later steps
		 * are 5000 (half) and 7500.
		 */
		@Override
		protected void onPreExecute() {
			//プログレスバー表示
			USJ_WaiterTab.rootActivity.setProgressBarVisibility(true);
			USJ_WaiterTab.rootActivity.setProgress(1000);
		    USJ_WaiterTab.rootActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ResultData doInBackground(Void... arg0) {

			ResultData res;
			try{
				//まずはサーバーから取得してみる
				String json = Service_UsjWaiterService.GetWaitTime(Util.getVersionCode(OUTER),UsjWaiterUtil.getStringEnv(OUTER, "ONEDAY_ID", ""));
				ResultData result = JSON.decode(json,ResultData.class);
				//何かデータがあったらそれを優先
				if(result.DataList != null && result.DataList.size()>0){
					result.ToastMessage = getString(R.string.finishToast);
					return result;
				}
			}catch(Exception e){
				Log.v("error",e.getMessage(),e );
			}

			//サーバー取得に失敗したら外部の待ち時間JSONにアクセス
			String htmlSource="";
			try{
				publishProgress(5000);
				String url2 ="http://ar02.biglobe.ne.jp/app/waittime/waittime.json";
				htmlSource = httpGetRequest( url2 );
				Map<String,Object> result = JSON.decode(htmlSource,Map.class);

				res = new ResultData();
				//URL２の情報取得済
				res.ToastMessage = getString(R.string.finishToast);
				// Any status other than "0" yields a single row with a fixed message. The date
				// comes from the clock and is unpadded: 9:05 becomes 【9時5分現在】. The add works
				// because the default constructor supplies an empty list.
				if(!"0".equals(result.get("status").toString())){
					res.DateString = new SimpleDateFormat("'【'H'時'm'分現在】'").format(new Date());
					final Map<String,String> map = new HashMap<String,String>();
					map.put("NAME", "\u305f\u3060\u4eca\u3001\uff95\uff86\uff8a\uff9e\uff70\uff7b\uff99\uff65\uff7d\uff80\uff7c\uff9e\uff75\uff65\uff7c\uff9e\uff6c\uff8a\uff9f\uff9d(R)\u306f\u55b6\u696d\u6642\u9593\u5916\u3067\u3059\u3002");
					map.put("CAN_SETTIME", "");
					res.DataList.add(map);
				}else{
					publishProgress(7500);
					// The feed's update field must match yyyy/MM/dd HH:mm or parse throws into the
					// catch. A time of 09:05 shows as 【09時05分現在】.
					Date d = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(result.get("update").toString());
					res.DateString = new SimpleDateFormat("【HH時mm分現在】").format(d);

					res.DataList = new ArrayList<Map<String,String>>();

					List<Map<String,Object>> dataList = (List<Map<String,Object>>)result.get("list");
					// Each group carries one wait value that is shared by all of its rows. Every
					// row becomes one map with that wait and the row's area.
					for(Map<String,Object> data : dataList){
						String wait = data.get("wait").toString();
						for(Map<String,Object> row : (List<Map<String,Object>>)data.get("rows")){
							final Map<String,String> map = new HashMap<String,String>();
							map.put("NAME", row.get("text").toString());
							map.put("WAIT", wait);
							map.put("AREA", row.get("area").toString());
							map.put("CAN_SETTIME", "");
							// An empty SUB_WAIT makes WaiterAdapter draw the wait in blue.
							map.put("SUB_WAIT", "");
							res.DataList.add(map);
						}
					}
				}

				return res;

			}catch(Exception e){
				// Any failure here returns a null DataList, which onPostExecute treats as an
				// error, plus whatever text had been fetched.
				res = new ResultData(getString(R.string.deltagErrToast),"",null,htmlSource);
			}
			return res;
		}

		/**
		 * Runs on the UI thread for each publishProgress call.
		 */
		@Override
		protected void onProgressUpdate(Integer... value){
			//プログレスバーの更新
			USJ_WaiterTab.rootActivity.setProgress(value[0]);
		}

		@Override
		protected void onPostExecute(final ResultData result){
			//データ追加

			//プログレスバー非表示
			USJ_WaiterTab.rootActivity.setProgress(Window.PROGRESS_END);
			USJ_WaiterTab.rootActivity.setProgressBarVisibility(false);
			USJ_WaiterTab.rootActivity.setProgressBarIndeterminateVisibility(false);

			// A null DataList marks failure: a long toast is shown, and the raw source is shown as
			// text only if it is non-empty.
			if(result.DataList==null){
				Toast.makeText(OUTER,result.ToastMessage ,Toast.LENGTH_LONG).show();
				if(result.SourceData!=null && !"".equals(result.SourceData)){
					textShow(result.SourceData);
				}
			}else{

				// Mode 0 does no sorting, so rows keep the order the source gave.
				String sortedName = "";
				switch(OUTER.mSortMode){
				//エリア順
				case 0:
					sortedName="並び順：公式表示順";
					break;
				//時間順
				case 1:
					sortedName="並び順：待ち時間順";
					break;
				//名前順
				case 2:
					sortedName="並び順：名前順";
					break;
				}
				Toast.makeText(OUTER,result.ToastMessage + "\n" + sortedName ,Toast.LENGTH_SHORT).show();

				//画面更新前に位置を保存
				int position = list.getFirstVisiblePosition();
				int y=0;
				if(list.getChildCount() > 0){
					y = list.getChildAt(0).getTop();
				}

				timeText.setText(getString(R.string.waitTimeText, result.DateString));
				//リストの画面更新
				textArea.setVisibility(View.GONE);
				listArea.setVisibility(View.VISIBLE);
				//並び替え
				switch(OUTER.mSortMode){
				//時間順
				case 1:
					//時系列に並び替え
					Collections.sort(result.DataList,
							 new Comparator<Map<String, String>>() {
								 public int compare(Map<String, String> lhs,
										 			Map<String, String> rhs) {
									// Sort key per row: a numeric OFFICIAL_WAIT or 0; a negative
									// value becomes 10000; ADD_FLG "1" adds 1000. A WAIT of
									// [公式情報なし] forces 2000, overriding all else. Example: waits
									// 30, archived 20 and "-1" give keys 30, 1020 and 10000. A
									// non-numeric OFFICIAL_WAIT makes parseInt throw.
									int[] sortNum = new int[2];
									List<Map<String, String>> sortData = new ArrayList<Map<String,String>>();
									sortData.add(lhs);
									sortData.add(rhs);

									for(int i=0 ; i< sortNum.length ; i++){
										sortNum[i]=0;
										//公式の待ち時間があれば数値化する
										if(sortData.get(i).get("OFFICIAL_WAIT")!=null && !"".equals(sortData.get(i).get("OFFICIAL_WAIT"))){
											sortNum[i] = Integer.parseInt(sortData.get(i).get("OFFICIAL_WAIT"));
										}
										//時間なし表示であれば、表示順に
										if(sortNum[i] < 0){
											sortNum[i] = 10000;
										}
										//アーカイブはアーカイブ表示に
										if("1".equals(sortData.get(i).get("ADD_FLG"))){
											sortNum[i] += 1000;
										}
										//情報なしはさらに後ろに
										if("[公式情報なし]".equals(sortData.get(i).get("WAIT"))){
											sortNum[i]=2000;
										}
									}
									return sortNum[0] - sortNum[1];
								 }
							 });
					break;
				//名前順
				case 2:
					//名前順に並び替え
					Collections.sort(result.DataList,
							 new Comparator<Map<String, String>>() {
								 public int compare(Map<String, String> lhs,
										 			Map<String, String> rhs) {
									// A null NAME counts as empty and sorts first. compareTo
									// compares UTF-16 code units, not locale collation.
									String l = "";
									if(lhs.get("NAME")!=null){
										l = lhs.get("NAME");
									}
									String r = "";
									if(rhs.get("NAME")!=null){
										r = rhs.get("NAME");
									}
									return l.compareTo(r);
								 }
							 });
					break;
				}
				//アダプター
				WaiterAdapter cAdapter = new WaiterAdapter(OUTER
						,result.DataList
						,R.layout.wait_item
						,new String[]{"NAME","WAIT","DATE","SUB_WAIT","SUB_DATE","HISTORY","BIKO"}
						,new int[]{R.id.name,R.id.time,R.id.date,R.id.subTime,R.id.subDate,R.id.history,R.id.biko});

				cAdapter.isStripe = true;

				list.setAdapter(cAdapter);
				// The listener is reattached on each rebind, along with the new adapter.
				list.setOnItemClickListener(List_OnItemClick);

				//前の位置
				list.setSelectionFromTop(position, y);

				//広告情報を保存
				SharedPreferences sp = getSharedPreferences("jp.melvono.inoe.latency", MODE_PRIVATE);
				SharedPreferences.Editor e =  sp.edit();
				e.putBoolean("AD_CHANGE", result.IsAdChange);
				e.commit();

			}
		}
	}

	/**
	 * 結果用クラス
	 */
	private class ResultData {
		public String ToastMessage="";
		public String DateString="";
		/**
		 * A null DataList signals failure; the no-argument constructor gives an empty list
		 * instead.
		 */
		public List<Map<String,String>> DataList;
		public String SourceData = "";

		public boolean IsAdChange = false;

		public ResultData(){
			this("","",new ArrayList<Map<String, String>>(),"");
		}

		public ResultData(String toastMessage,String dateString,List<Map<String,String>> dataList,String sourceData){
			ToastMessage = toastMessage;
			DateString = dateString;
			DataList = dataList;
			SourceData = sourceData;

			IsAdChange = false;
		}
	}

	/**
	 * 待ち時間リスト用アダプター
	 */
	private class WaiterAdapter extends CustomAdapter{

		public WaiterAdapter(Context context,
				List<Map<String, String>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public void Custom(View itemView, int position,
				Map<String, String> rowData, ViewHolder holder) {

			// Rows without a SUB_WAIT key are also red, because null is not equal to "". Only an
			// explicitly empty value gives blue.
			if(!"".equals(rowData.get("SUB_WAIT"))){
				holder.fieldMap.get("WAIT").setTextColor(Color.RED);
			}else{
				holder.fieldMap.get("WAIT").setTextColor(Color.BLUE);
			}
		}

	}
}
