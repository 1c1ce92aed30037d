/*
 * Lets the user report or delete a wait time for one attraction. The intent supplies a SELECT_ITEM
 * map, read for NAME, INPUT_TIME and ONEDAY_ID, along with a STOP flag and a WAIT string. The time
 * moves in steps of 5 within 0 to 999, or a checkbox marks the attraction stopped. OK sends the
 * value through SetTimeAsyncTask. The delete button appears only when the stored ONEDAY_ID matches
 * the item's, and after confirmation DelTimeAsyncTask sends the deletion. Each task shows a
 * spinner, calls the remote service in the background, and on success sets RESULT_OK and finishes.
 * Otherwise it shows a toast containing the reply.
 */
package jp.melvono.inoe.latency;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.melvono.inoe.ad.AdBaseActivity;
import jp.melvono.inoe.ad.Connect;
import jp.melvono.inoe.ad.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class USJ_SetTimeDialog extends AdBaseActivity {
	/**
	 * Item passed in the intent. NAME, INPUT_TIME and ONEDAY_ID are the keys read from it.
	 */
	private HashMap<String,String> selectItem;
	/**
	 * Outer reference that the listeners and tasks use as a Context.
	 */
	private USJ_SetTimeDialog upper=this;
	
	
	private View.OnClickListener plusMinusButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
				TextView tv=(TextView)findViewById(R.id.time);
				String timeString = tv.getText().toString();
				// The shown value comes either from onCreate (WAIT or "0") or from an earlier step
				// of this listener.
				int time=Integer.parseInt(timeString);
				
				if (v.getId()==R.id.plus){
					time+=5;
				}else{
  					time-=5;
  				}
				
				// A step that would leave 0 to 999 is dropped and the value stays. From 3, minus
				// gives -2, so 3 stays. From 997, plus gives 1002, so 997 stays.
				if (time>=0 && 999>=time){
					tv.setText(String.valueOf(time));
				}
		};
	};

	private CompoundButton.OnCheckedChangeListener stopCheck_OnCheckedChange= new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// While stopped, the time can't be edited. Unchecking turns the three controls back
			// on.
			findViewById(R.id.plus).setEnabled( !isChecked);
			findViewById(R.id.minus).setEnabled( !isChecked);
			findViewById(R.id.time).setEnabled( !isChecked);
		};
	};

	private View.OnClickListener okButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
			CheckBox check= (CheckBox) findViewById(R.id.stopCheck);
			String  time="";
			if (check.isChecked()){
				// "-1" is sent as the time to mean stopped, the same marker read from
				// OFFICIAL_WAIT by USJ_WaiterActivity.
				time="-1";
			}else{
				// When not stopped, the shown number is sent as text exactly as displayed.
				TextView tv=(TextView)findViewById(R.id.time);
				time = tv.getText().toString();
			}
			
			// Parameters are the attraction name, then the time, in the order SetTimeAsyncTask reads them.
			new SetTimeAsyncTask().execute(selectItem.get("NAME"),time);
		};
	};

	private View.OnClickListener delButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(upper)
			.setTitle(getString(R.string.delDialogTitle))
			.setMessage(R.string.delDialogMessage)
			.setPositiveButton(R.string.DialogYesButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Parameters are INPUT_TIME, then NAME, in the order DelTimeAsyncTask reads them.
					new DelTimeAsyncTask().execute(selectItem.get("INPUT_TIME"),selectItem.get("NAME"));
				}}
			).setNegativeButton(R.string.DialogNoButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// "No" sets RESULT_OK but does not finish, so this dialog stays open.
					setResult(RESULT_OK);
				}
			}).show();
			
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settime_dialog);

		// ウィンドウのサイズ変更
		WindowManager.LayoutParams layoutParams= getWindow().getAttributes();
		int x= (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		layoutParams.width= x;
		getWindow().setAttributes(layoutParams);

		//イベント登録
		this.findViewById(R.id.plus).setOnClickListener(plusMinusButton_OnClick);
		this.findViewById(R.id.minus).setOnClickListener(plusMinusButton_OnClick);
		CheckBox check = (CheckBox) findViewById(R.id.stopCheck);
    check.setOnCheckedChangeListener(stopCheck_OnCheckedChange);
    
    //選択項目取り出し
    selectItem = (HashMap<String,String>)this.getIntent().getExtras().getSerializable("SELECT_ITEM");
    
    //各種コントロールの状態を変更
    TextView title = (TextView)findViewById(R.id.title);
    // The title is formatted with the attraction name from the item.
    title.setText(getString(R.string.settimeDialogTitle,selectItem.get("NAME")));

    boolean isStop=this.getIntent().getBooleanExtra("STOP", false);
    TextView time = (TextView)findViewById(R.id.time);
    // A stopped attraction starts at "0" instead of the WAIT value, ready for when the box is
    // unchecked.
    if(isStop){
    	time.setText("0");
    }else{
    	time.setText(this.getIntent().getStringExtra("WAIT"));
    }
    // The listener is registered above, before this call, so checking the box here also disables
    // the plus, minus and time controls.
    check.setChecked(isStop);

    //イベント登録
    this.findViewById(R.id.ok).setOnClickListener(okButton_OnClick);
    View del=this.findViewById(R.id.del);
    //表示・非表示の調整

    String oneDayId= UsjWaiterUtil.getStringEnv(this, "ONEDAY_ID", "");
    // An empty stored id hides the delete button whatever the item holds. Otherwise the button is
    // shown only when the stored id equals the item's ONEDAY_ID.
    if(oneDayId.equals("")){
    	del.setVisibility(View.GONE);
    }else{
    	if(oneDayId.equals(selectItem.get("ONEDAY_ID"))){
        	del.setVisibility(View.VISIBLE);
        }else{
        	del.setVisibility(View.GONE);
        }
    }
    // The listener is attached even when the button is hidden. It can only be tapped when visible.
    del.setOnClickListener(delButton_OnClick);

    boolean existsAdView = UsjWaiterUtil.getBooleanEnv(this, "AD_CHANGE", false);
  	// The ad slot ad2 is filled only when the AD_CHANGE setting is true, and the name is passed to
  	// AddAd as given.
  	if (existsAdView){
        AddAd("_arashi",new int[]{R.id.ad2});
    }
  	

	}

	/**
	 * 時間（バックエンド）DELETE用
	 */
	private class DelTimeAsyncTask extends AsyncTask < String, String, String > {
		private ProgressDialog progress;

		/**
		 * 前処理
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログを作成
			progress= new ProgressDialog(upper);
			progress.setTitle(R.string.settimeProgressTitle);
			progress.setMessage(getString(R.string.settimeProgressMsg));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();

		}


		/**
		 * バックグラウンドで実行する処理
		 * @return サーバーの応答またはエラーメッセージ
		 */
		@Override
		protected String doInBackground(String ... params) {
			String result= null;

			// 例外をキャッチする
			try {
				ArrayList < NameValuePair > nvps= new ArrayList < NameValuePair >();
				nvps.add(new BasicNameValuePair("version", String.valueOf(Util.getVersionCode(upper))));
				// params[0] is INPUT_TIME and params[1] is NAME, matching the order the delete
				// listener passes them.
				nvps.add(new BasicNameValuePair("inputTime", params[0]));
				nvps.add(new BasicNameValuePair("attraction", params[1]));
				// The stored id is read when the task runs and is sent along with the request.
				nvps.add(new BasicNameValuePair("onedayId", UsjWaiterUtil.getStringEnv(upper, "ONEDAY_ID","")));

				result = Connect.RpcConnect("USJ_Waiter", "UsjWaiterService.svc", "IUsjWaiterService", "DelWaitTime", nvps);
			} catch (Exception e) {
				Log.v("error", e.getMessage(), e);
				// On failure the exception message becomes the result, and onPostExecute shows it
				// in the error toast.
				result=e.getMessage();
			}
			return result;
		}


		/**
		 * 処理後にUIスレッドで実行する処理
		 * @param result サーバーの応答またはエラーメッセージ
		 */
		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			
			// Only an exact reply of "1" counts as deleted. Any other reply, including null, is
			// shown as an error and the dialog stays open.
			if ("1".equals(result)) {
				// RESULT_OK tells the caller the time changed, and finish closes the dialog.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(upper, getString(R.string.settimeErrMsg,result)
		                           , Toast.LENGTH_LONG).show();
			}

		}
		@Override
		protected void onProgressUpdate(String...  values) {
			progress.setMessage(values[0]);
		}
	} //　非同期処理のクラス


	/**
	 * 時間（バックエンド）用
	 */
	private class SetTimeAsyncTask extends AsyncTask < String, String, String > {
		private ProgressDialog progress;

		/**
		 * 前処理
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログを作成
			progress= new ProgressDialog(upper);
			progress.setTitle(R.string.settimeProgressTitle);
			progress.setMessage(getString(R.string.settimeProgressMsg));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();

		}


		/**
		 * バックグラウンドで実行する処理
		 * @return サーバーの応答またはエラーメッセージ
		 */
		@Override
		protected String doInBackground(String ... params) {
			String result= null;

			// 例外をキャッチする
			try {
				ArrayList < NameValuePair > nvps= new ArrayList < NameValuePair >();
				nvps.add(new BasicNameValuePair("version", String.valueOf(Util.getVersionCode(upper))));
				// params[0] is the attraction name and params[1] is the time, or "-1" when
				// stopped.
				nvps.add(new BasicNameValuePair("attraction", params[0]));
				nvps.add(new BasicNameValuePair("time", params[1]));
				nvps.add(new BasicNameValuePair("onedayId", UsjWaiterUtil.getStringEnv(upper, "ONEDAY_ID","")));

				result = Connect.RpcConnect("USJ_Waiter", "UsjWaiterService.svc", "IUsjWaiterService", "SetWaitTime", nvps);
			} catch (Exception e) {
				Log.v("error", e.getMessage(), e);
				result=e.getMessage();
			}
			return result;
		}


		/**
		 * 処理後にUIスレッドで実行する処理
		 * @param result サーバーの応答またはエラーメッセージ
		 */
		@Override
		protected void onPostExecute(String result) {
			progress.dismiss();
			
			// A success reply is a 23-character oneday id that does not start with "ERR:". It is
			// saved as ONEDAY_ID, which is later sent as onedayId and shows the delete button. Any
			// other reply, including an exception message or none at all, is shown as an error.
			if (result!=null && !result.startsWith("ERR:") && 23==result.length()) {
				//result ＝ onedayId
				SharedPreferences  sp= getSharedPreferences("jp.melvono.inoe.latency", MODE_PRIVATE);
				SharedPreferences.Editor e= sp.edit();

				// Overwrites any earlier id, so only the latest report's id is kept.
				e.putString("ONEDAY_ID",result);
				// commit writes synchronously, so the id is stored before the dialog finishes.
				e.commit();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(upper, getString(R.string.settimeErrMsg,result)
		                           , Toast.LENGTH_LONG).show();
			}

		}
		@Override
		protected void onProgressUpdate(String...  values) {
			progress.setMessage(values[0]);
		}
	} //　非同期処理のクラス
	
	


}
