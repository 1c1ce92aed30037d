/*
 * Shows an archived list of wait times for one attraction on one date. GenerateIntent packs the
 * attraction and the date as extras, and onCreate reads them back and starts reload. Reload runs
 * GetHttpAsyncTask, which sends the app version, attraction and date through Connect.RpcConnect
 * and decodes the JSON reply into ResultData. onPostExecute then either shows a toast or fills the
 * ListView through CustomAdapter and stores IsAdChange under AD_CHANGE. That key lives in the same
 * preferences file that UsjWaiterUtil reads, and onCreate uses it to choose the ad slots.
 */
package jp.melvono.inoe.latency;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.melvono.inoe.ad.AdBaseActivity;
import jp.melvono.inoe.ad.Connect;
import jp.melvono.inoe.ad.Util;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * アーカイブデータ画面
 */
public class USJ_WaiterArchive extends AdBaseActivity {
	
	/**
	 * The date needs at least eight characters in year, month, day order, because onPostExecute
	 * cuts it at 4, 6 and 8; "20120315" is shown as 2012/03/15.
	 */
	public static Intent GenerateIntent(Context packageContext, String attraction, String targetDate) {
		Intent intent = new Intent(packageContext, USJ_WaiterArchive.class);
		intent.putExtra("attraction", attraction);
		intent.putExtra("targetDate", targetDate);
		return intent;
	}
	
	/**
	 * Lets the inner task classes pass the activity as a Context.
	 */
	private USJ_WaiterArchive upper = this;
	private String _attraction;
	private String _targetDate;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //プログレスバーの表示
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // The window feature must be requested before setContentView; the task's progress spinner
        // depends on it.
        setContentView(R.layout.usj_waiter);
        // getExtras() assumes the intent came from GenerateIntent and carries both extras.
        _attraction = this.getIntent().getExtras().getString("attraction");
        _targetDate = this.getIntent().getExtras().getString("targetDate");
        
        // The sort controls in this layout are hidden, and this class never wires them.
        findViewById(R.id.sortButton).setVisibility(View.GONE);
        findViewById(R.id.sortModeText).setVisibility(View.GONE);
        
        // The task finishes after onCreate returns, so the AD_CHANGE read below is the value saved
        // by an earlier load, not this one.
        reload();
        
        // Default false, for nothing saved yet, gives the single-slot ad layout.
        if(UsjWaiterUtil.getBooleanEnv(upper, "AD_CHANGE", false)){
        	AddAd("_arashi", new int[] {R.id.ad1, R.id.ad2});
        }else{
        	AddAd(new int[] {R.id.ad1});
        }
    }
    
    /**
     * 更新処理
     */
    private void reload(){
    	// A fresh task is needed on every call because an AsyncTask instance can run only once;
    	// each reload from the menu creates another one.
    	new GetHttpAsyncTask().execute();
    }
    
    /**
     * 文字表示モード
     * @param text
     */
    private void textShow(String text){
    	// Switches to text mode: the list area is hidden and the message goes into alterText.
    	findViewById(R.id.listArea).setVisibility(View.GONE);
    	findViewById(R.id.textArea).setVisibility(View.VISIBLE);
    	TextView tv = (TextView)findViewById(R.id.alterText);
    	tv.setText(text);
    }
    
    /**
	 * HTTP GETリクエスト
	 * @param targetUrl
	 * @return
	 */
	public String httpGetRequest(String targetUrl){
		// Stays null unless the status is 200 and the body is read.
		String response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{
			HttpGet request = new HttpGet(targetUrl);
			//セットアップ
			//リクエスト実行
			HttpResponse httpResponse = httpClient.execute(request);
			// Any status other than 200 is turned into an exception so that it takes the same
			// catch path and the method returns null.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	            throw new Exception("");
	        }
			//結果取得
			response = EntityUtils.toString(httpResponse.getEntity());
		}catch(Exception e){
			//握りつぶし
		} finally {
			// In finally, this per-call client's connections are released after both success and
			// failure.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
	
	/**
	 * HTTP POSTリクエスト
	 * @param targetUrl
	 * @return
	 */
	public String httpPostRequest(String targetUrl, ArrayList<NameValuePair> nameValuePair, String encode){
		// Null is returned on a non-200 status or on any exception, as in the GET version.
		String response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{
			// The form pairs are URL-encoded into the body using the charset name given in encode.
			HttpPost request = new HttpPost(targetUrl);
			//セットアップ
			
			request.setEntity(new UrlEncodedFormEntity(nameValuePair, encode));
			
			//リクエスト実行
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	            throw new Exception("");
	        }
			//結果取得
			response = EntityUtils.toString(httpResponse.getEntity());
		}catch(Exception e){
			//握りつぶし
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}
    
	
	/**
   * 非同期処理
   *
   */
  private class GetHttpAsyncTask extends AsyncTask<Void, String, ResultData>
  {
      /** {@inheritDoc} */
      @Override
      protected void onPreExecute()
      {
          /* プログレスバーを表示させる */
          setProgressBarIndeterminateVisibility(true);
      }

      /** {@inheritDoc} */
      @Override
      protected ResultData doInBackground(Void... arg0) 
      {
    	  // Runs off the UI thread; any exception from the call or from decoding ends in the
    	  // failure result.
    	  try{
    		  ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
    		  // The version code is sent as a decimal string next to the attraction and the date.
    		  nameValuePair.add(new BasicNameValuePair("version", String.valueOf(Util.getVersionCode(upper))));
    		  nameValuePair.add(new BasicNameValuePair("attraction", _attraction));
    		  nameValuePair.add(new BasicNameValuePair("targetDate", _targetDate));
    		  // Returns the raw JSON text, which is decoded straight into ResultData.
    		  String json = Connect.RpcConnect("USJ_Waiter", "UsjWaiterService.svc", "IUsjWaiterService", "GetArchiveWaitTime", nameValuePair);
    		  //JSON解析
    		  ResultData data = JSON.decode(json, ResultData.class);
	      	  // Only a non-empty list counts as success. A null or empty DataList falls through to
	      	  // the failure ResultData below, which has a blank toast message.
	      	  if(data.DataList != null && data.DataList.size() > 0){
	      		  // Success is marked by a non-null list with the finish message.
	      		  data.ToastMessage = getString(R.string.finishToast);
	      		  return data;
	      	  }
    	  }catch(Exception e){
    		  //例外ダンプ
    		  Log.v("error", e.getMessage(), e);
    	  }
    	  // Every failure path returns a null list, so nothing is saved as AD_CHANGE.
    	  return new ResultData("", "", null, "");
      }

      /** {@inheritDoc} */
      @Override
      protected void onProgressUpdate(String... progress)
      {
          /* 進捗状況を更新する場合、ここで記述する */
      }

      /** {@inheritDoc} */
      @Override
      protected void onPostExecute(ResultData result)
      {
          /* プログレスバーを非表示にする */
    	  setProgressBarIndeterminateVisibility(false);
          
          // A null list means failure; the failure ResultData has empty text, so that toast shows
          // no wording.
          if(result.DataList == null){
        	  Toast.makeText(upper, result.ToastMessage, Toast.LENGTH_LONG).show();	//エラーだとは通知しない
          }else{
        	  Toast.makeText(upper, result.ToastMessage, Toast.LENGTH_SHORT).show();
          }
          
          // Text mode is used only when SourceData is non-blank; otherwise the current view is
          // left as it is.
          if(result.DataList == null){
        	  if(!"".equals(result.SourceData)){
        		  textShow(result.SourceData);
        	  }
          }else{
        	  //リストを表示
        	  ListView list = (ListView)findViewById(R.id.list);
        	  // Scroll state is saved before the adapter is replaced so a reload keeps the
        	  // position. If row 5 is first and scrolled up 30 px, then the offset is -30 and
        	  // setSelectionFromTop(5, -30) restores it.
        	  int scrollPosition = list.getFirstVisiblePosition();
        	  int scrollOffset = 0;
        	  
        	  // With no child views yet, the offset stays 0.
        	  if (list.getChildCount() > 0) {
        		  // 先頭アイテムのオフセット位置を保存
        		  scrollOffset = list.getChildAt(0).getTop();
        	  }
        	  
        	  //対象日表示
        	  TextView text = (TextView)findViewById(R.id.timeText);
        	  // Formats the date as year/month/day for the heading.
        	  text.setText(getString(R.string.archiveText,
        			  String.format("%s/%s/%s", 
        					  _targetDate.substring(0, 4),
        					  _targetDate.substring(4, 6),
        					  _targetDate.substring(6, 8))));
        	  
        	  // Switches from text mode to list mode.
        	  findViewById(R.id.textArea).setVisibility(View.GONE);
          	  findViewById(R.id.listArea).setVisibility(View.VISIBLE);
          	  //リストへの追加
        	  CustomAdapter cAdapter = new CustomAdapter(upper, result.DataList, R.layout.wait_item,
            		  new String[]{"NAME", "WAIT", "DATE", "SUB_WAIT", "SUB_DATE", "HISTORY", "BIKO"},
            		  new int[]{R.id.name, R.id.time, R.id.date, R.id.subTime, R.id.subDate, R.id.history, R.id.biko});
        	  // Set before the adapter is attached to the list.
        	  cAdapter.isStripe = true;
        	  list.setAdapter(cAdapter);
              list.setSelectionFromTop(scrollPosition, scrollOffset);
              
            //広告切替設定を保存
    		SharedPreferences sp = getSharedPreferences("jp.melvono.inoe.latency", MODE_PRIVATE);
    		// Saved only on success, so a failed load keeps the earlier ad choice. onCreate reads
    		// it the next time the screen is created.
    		SharedPreferences.Editor e = sp.edit();
    		// IsAdChange is false unless the decoded JSON set it.
    		e.putBoolean("AD_CHANGE", result.IsAdChange);
    		e.commit();
          }
      }
  }
  
  /**
   * 結果オブジェクト
   */
  private class ResultData{
	  /**
	   * JSON.decode fills these public fields by name, so their names must match the keys in the
	   * service reply.
	   */
	  public String ToastMessage = "";
      public String SourceData = "";
      public boolean IsAdChange = false;
	  public List<Map<String, String>> DataList;
	  
	  /**
	   * Sets IsAdChange to false; after construction, decoding may overwrite it.
	   */
	  public ResultData(String toastMessage, String dateString, List<Map<String, String>> dataList, String sourceData){
		  ToastMessage = toastMessage;
		  DataList = dataList;
		  SourceData = sourceData;
          IsAdChange = false;
	  }
	  
	  /**
	   * The no-argument form is what JSON.decode uses to create the object before filling fields.
	   */
	  public ResultData(){
		  // Starts with an empty list rather than null.
		  this("", "", new ArrayList<Map<String, String>>(), "");
	  }
  }
	
  
  /** メニュー生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		// The Menu.FIRST id must match the case in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.menuReloadButtonText).setIcon(android.R.drawable.ic_menu_rotate);
		return ret;
	}
    
    //押下時のフック
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST :
            	// The list stays on screen while the new load runs.
            	reload();
                break;
        }
		return super.onOptionsItemSelected(item);
	}
	
}
