/*
 * Lets the user pick a date and an attraction name, then opens the archived wait times for that
 * pair. onCreate shows the current date and the attraction name passed in the intent, then starts
 * GetAttractionNamesAsyncTask. That task fetches the attraction names for the selected date into
 * _attractionNames, which the attraction list offers. Picking a different date fetches the names
 * again. A shown attraction that is missing from the new list is cleared. The date fields are
 * shared by the date picker, the task and the OK button, and the OK button reads the attraction
 * only from the text view.
 */
package jp.melvono.inoe.latency;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import jp.melvono.inoe.ad.AdBaseActivity;
import jp.melvono.inoe.ad.Connect;
import jp.melvono.inoe.ad.Util;

import net.arnx.jsonic.JSON;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class USJ_SetArchiveDialog extends AdBaseActivity {
	/**
	 * Outer reference so that the anonymous listeners and the inner task can use this activity as
	 * a Context and reach its fields.
	 */
	private USJ_SetArchiveDialog activity=this;
	
	/**
	 * Selected date. _month is zero-based as Calendar and DatePicker give it (0 is January), so
	 * every place that formats it adds 1; index 2 prints as "03".
	 */
	private int _year=0;
	private int _month=0;
	private int _day=0;
	/**
	 * Starts empty, so opening the attraction list before the first fetch finishes shows no items.
	 * Only a non-null fetch result replaces it.
	 */
	private String[] _attractionNames=new String[0];

	/**
	 * インテントを生成する
	 * 
	 * @param packageContext
	 *            コンテキスト
	 * @return インテント
	 */
	public static Intent GenerateIntent(Context packageContext) {
		// The empty default means onCreate always finds an attraction extra, and the text view
		// then starts blank.
		Intent intent= new Intent(packageContext, USJ_SetArchiveDialog.class);
		intent.putExtra("attractionName", "");

		return intent;
	}


	public static Intent GenerateIntent(Context packageContext,String attractionName) {
		// Builds the default intent first, then overwrites its empty name with the given one.
		Intent intent= GenerateIntent(packageContext);
		intent.putExtra("attractionName", attractionName);

		return intent;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setarchive_dialog);

		// ウィンドウのサイズ変更
		WindowManager.LayoutParams layoutParams= getWindow().getAttributes();
		// Widens the dialog to 90% of the display width; 720 pixels gives 648.
		int x= (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		layoutParams.width= x;
		getWindow().setAttributes(layoutParams);

		//イベント登録
		this.findViewById(R.id.dateButton).setOnClickListener(dateButton_OnClick);
		// The date text opens the same picker as the button, so tapping the shown date also
		// changes it.
		this.findViewById(R.id.dateText).setOnClickListener(dateButton_OnClick);
		this.findViewById(R.id.attractionButton).setOnClickListener(attractionButton_OnClick);
		this.findViewById(R.id.attractionText).setOnClickListener(attractionButton_OnClick);
		this.findViewById(R.id.ok).setOnClickListener(okButton_OnClick);

		Calendar cal = Calendar.getInstance();
		_year=cal.get(Calendar.YEAR);
		_month=cal.get(Calendar.MONTH);
		_day=cal.get(Calendar.DAY_OF_MONTH);
		TextView dateText= (TextView)this.findViewById(R.id.dateText);
		dateText.setText(String.format("%04d/%02d/%02d",_year,_month+1,_day));

		TextView attractionText= (TextView)this.findViewById(R.id.attractionText);
		attractionText.setText(this.getIntent().getExtras().getString("attractionName"));

		// Runs after the fields are set from Calendar, because the task reads them when it builds
		// its request.
		new GetAttractionNamesAsyncTask().execute(false);
	}


	private View.OnClickListener dateButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
			// The picker opens on the current selection, with the month still zero-based.
			new DatePickerDialog(activity
					            ,new DatePickerDialog.OnDateSetListener(){
											public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
												// Choosing the date already selected changes nothing
												// and starts no new fetch.
												if((year!=activity._year)|| monthOfYear!=activity._month || dayOfMonth!=activity._day){
													activity._year=year;
													activity._month=monthOfYear;
													activity._day=dayOfMonth;

													TextView dateText= (TextView)findViewById(R.id.dateText);
													dateText.setText(String.format("%04d/%02d/%02d",activity._year,activity._month+1,activity._day));

													// Passing true makes an empty result for the newly
													// picked date show a warning toast. The first load
													// in onCreate passes false, so opening the dialog never
													// warns.
													new GetAttractionNamesAsyncTask().execute(true);
												}
											}
					                    }
						                ,activity._year
										,activity._month
										,activity._day
								        ).show();
		}

	};

	private View.OnClickListener attractionButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(activity)
			        .setTitle(getString(R.string.setarchiveDialogAttractionButtonText))
			        .setItems(activity._attractionNames,new DialogInterface.OnClickListener() {
									                                  // which indexes _attractionNames, the same array the
									                                  // list was built from.
									                                  public void onClick(DialogInterface dialog, int which) {
									                                 	  TextView attractionText= (TextView)findViewById(R.id.attractionText);
									                                 	  // The choice is written only to the text view. The
									                                 	  // OK button reads it back from there.
									                                 	  attractionText.setText(activity._attractionNames[which]);
									                                  }
								                                   }
			                     ).show();
		}
	};

	private View.OnClickListener okButton_OnClick= new View.OnClickListener() {
		public void onClick(View v) {
      // Reading the text view means a name passed in the intent counts the same as one picked from
      // the list.
      String  dispAttraction= ((TextView)findViewById(R.id.attractionText)).getText().toString();
      // Uses the same yyyyMMdd form as the targetDate that GetAttractionNamesAsyncTask sends, with
      // no separators.
      String  targetDate= String.format("%04d%02d%02d",activity._year,activity._month+1,activity._day);

      // With no attraction, only a warning appears and the dialog stays open.
      if ("".equals(dispAttraction)){
				Toast.makeText(activity, getString(R.string.setarchiveDialogAttractionWarning)
		                           , Toast.LENGTH_LONG
		                           ).show();
      }else{
          // This dialog is not finished, so leaving the archive screen returns here.
          startActivity(USJ_WaiterArchive.GenerateIntent(activity,dispAttraction,targetDate));

      }
		}
	};

	/**
	 * アトラクション名および、日付の組み合わせが存在するか確認し、アトラクション名配列を取得する
	 */
	private class GetAttractionNamesAsyncTask extends AsyncTask < Boolean, String, String[] > {
		private ProgressDialog progress;

		/**
		 * 前処理
		 */
		@Override
		protected void onPreExecute() {
			// プログレスダイアログを作成
			progress= new ProgressDialog(activity);
			progress.setTitle(R.string.progressTitle);
			progress.setMessage(getString(R.string.progressGetdataMsg));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();

		}


		/** 取得結果が空のときに警告を表示するか */
		private Boolean myIsToast=true;
		
		/**
		 * バックグラウンドで実行する処理
		 * @return アトラクション名配列（失敗時はnull）
		 */
		@Override
		protected String[] doInBackground(Boolean ... params) {
			// Keeps the flag passed to execute so onPostExecute can decide on the empty-result
			// warning after this method returns.
			myIsToast=params[0];
			
			String[] result= null;

			// 例外をキャッチする
			try {
				ArrayList < NameValuePair > nvps= new ArrayList < NameValuePair >();
				nvps.add(new BasicNameValuePair("version", String.valueOf(Util.getVersionCode(activity))));
				// Reads the shared date fields when the task runs, so the request uses the date
				// selected at that moment.
				nvps.add(new BasicNameValuePair("targetDate", String.format("%04d%02d%02d",activity._year,activity._month+1,activity._day)));

				String ret= Connect.RpcConnect("USJ_Waiter", "UsjWaiterService.svc", "IUsjWaiterService", "GetArchiveAttractionNames", nvps);

				// The reply is decoded as a JSON array of strings. An exception from either the
				// call or the decode leaves result null.
				result = JSON.decode(ret,String[].class);
			} catch (Exception e) {
				Log.v("error", e.getMessage(), e);
			}
			return result;
		}


		/**
		 * 処理後にUIスレッドで実行する処理
		 * @param result アトラクション名配列
		 */
		@Override
		protected void onPostExecute(String[] result) {
			try {
				// Any exception from dismissing is ignored, so the result below is still applied.
				progress.dismiss();
			} catch (Exception ex) {}
			
			// A failed call returns null, which keeps the current names and attraction and warns of
			// nothing.
			if (result==null){
				return;
			}
			TextView attractionText= (TextView)findViewById(R.id.attractionText);
			String currentAttraction=attractionText.getText().toString();
			boolean isExist=false;

			// Even an empty result replaces the list, so a date with no data leaves nothing to
			// pick.
			activity._attractionNames=result;
			for(String a:result){
				// Exact, case-sensitive match. If "A" is shown and the new list is ["B"], isExist
				// stays false and the text is cleared.
				if(a.equals(currentAttraction)){
					isExist=true;
				    break;
				}
			}
			if(!isExist){
				  attractionText.setText("");
			}
			
			// The warning needs both an empty list and a true flag from execute.
			if ((activity._attractionNames.length==0)&&myIsToast){
					Toast.makeText(activity, getString(R.string.setarchiveDialogDateWarning)
			                                                    , Toast.LENGTH_LONG
			                           ).show(); 
			}
		}
		@Override
		protected void onProgressUpdate(String...  values) {
			progress.setMessage(values[0]);
		}
	} //　非同期処理のクラス
	
}
