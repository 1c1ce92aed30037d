package service;

import java.util.ArrayList;

import jp.melvono.inoe.ad.Connect;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * UsjWaiterService.svc のサービス呼び出しクラスです。
 */
public class Service_UsjWaiterService
{

	/**
	 * 1.1 インターフェース名
	 */
	private final static String ACTION_INTERFACE = "IUsjWaiterService";

	/**
	 * 1.2 サービス名
	 */
	private final static String SVC_NAME = "USJ_Waiter";

	/**
	 * 1.3 ファイルパス
	 */
	private final static String SVC_PATH = "UsjWaiterService.svc";

	//<editor-fold defaultstate="collapsed" desc="2.1 最新の待ち時間取得">

	/**
	 * 2.1.1 最新の待ち時間情報を取得します。
	 *
	 * @param version プログラムバージョン
	 * @param onedayId ワンデイパスID
	 *
	 * @return サービスの応答文字列
	 */
	public static String GetWaitTime(int version, String onedayId)
	{
		// Each call builds its own list, so concurrent calls share no parameter state.
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));
		// String.valueOf on a String reference gives the text "null" when it is null, so a missing
		// onedayId is still sent, as "null", rather than left out.
		ary.add(new BasicNameValuePair("onedayId", String.valueOf(onedayId)));

		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "GetWaitTime", ary);
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="2.2 待ち時間送信">

	/**
	 * 2.2.1 待ち時間の情報を送信します。
	 *
	 * @param version プログラムバージョン
	 * @param attraction アトラクション
	 * @param time 待ち時間
	 * @param onedayId ワンデイパスID
	 * @return サービスの応答文字列
	 */
	public static String SetWaitTime(int version, String attraction, int time, String onedayId)
	{
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));
		// A null attraction is sent as the text "null"; the int time is always sent as decimal
		// digits, e.g. 45 becomes "45".
		ary.add(new BasicNameValuePair("attraction", String.valueOf(attraction)));
		ary.add(new BasicNameValuePair("time", String.valueOf(time)));
		ary.add(new BasicNameValuePair("onedayId", String.valueOf(onedayId)));

		// The fourth argument is the operation name passed to RpcConnect, kept identical to the
		// method name, so renaming the Java method does not change it.
		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "SetWaitTime", ary);
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="2.3 過去アトラクション名一覧取得">

	/**
	 * 2.3.1 対象日のアトラクション名の一覧を取得します。
	 *
	 * @param version プログラムバージョン
	 * @param targetDate 対象日
	 *
	 * @return サービスの応答文字列
	 */
	public static String GetArchiveAttractionNames(int version, String targetDate)
	{
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));
		// targetDate is passed through as given, with no format check, and null becomes "null".
		ary.add(new BasicNameValuePair("targetDate", String.valueOf(targetDate)));

		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "GetArchiveAttractionNames", ary);
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="2.4 待ち時間削除">

	/**
	 * 2.4.1 待ち時間の情報を削除します。
	 *
	 * @param version プログラムバージョン
	 * @param inputTime 入力時刻
	 * @param attraction アトラクション
	 * @param onedayId ワンデイパスID
	 *
	 * @return サービスの応答文字列
	 */
	public static String DelWaitTime(int version, String inputTime, String attraction, String onedayId)
	{
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));
		// inputTime is passed through as text with no parsing here.
		ary.add(new BasicNameValuePair("inputTime", String.valueOf(inputTime)));
		ary.add(new BasicNameValuePair("attraction", String.valueOf(attraction)));
		ary.add(new BasicNameValuePair("onedayId", String.valueOf(onedayId)));

		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "DelWaitTime", ary);
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="2.5 過去待ち時間状況取得">

	/**
	 * 2.5.1 対象日のアトラクションの過去の待ち時間を取得します。
	 *
	 * @param version プログラムバージョン
	 * @param attraction アトラクション
	 * @param targetDate 対象日
	 *
	 * @return サービスの応答文字列
	 */
	public static String GetArchiveWaitTime(int version, String attraction, String targetDate)
	{
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));
		ary.add(new BasicNameValuePair("attraction", String.valueOf(attraction)));
		ary.add(new BasicNameValuePair("targetDate", String.valueOf(targetDate)));

		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "GetArchiveWaitTime", ary);
	}

	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="2.6 スケジュール取得">

	/**
	 * 2.6.1 スケジュールを取得します。
	 *
	 * @param version プログラムバージョン
	 *
	 * @return サービスの応答文字列
	 */
	public static String GetSchedule(int version)
	{
		ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
		// version is the only parameter; it is sent by every call in this class.
		ary.add(new BasicNameValuePair("version", String.valueOf(version)));

		return Connect.RpcConnect(SVC_NAME, SVC_PATH, ACTION_INTERFACE, "GetSchedule", ary);
	}

	//</editor-fold>

}
