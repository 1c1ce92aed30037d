/*
 * Calls a remote service operation over HTTP. The URL is a base from a Java system property
 * followed by four path parts, the parameters go as a UTF-8 form POST, and the body comes back as
 * a string. Any failure surfaces unchecked.
 */
package jp.melvono.inoe.ad;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * サービス呼び出し
 */
public class Connect {
	/** 接続先の設定名（Javaのシステムプロパティ） */
	public static final String BASE_URL_PROPERTY = "usjwaiter.url";

	/**
	 * サービスの操作を呼び出し、応答文字列を返す。失敗したときは理由を持つ例外を投げる。
	 * @param communityName サービス名
	 * @param svcPath ファイルパス
	 * @param iface インターフェース名
	 * @param method 操作名
	 * @param params 送信パラメータ
	 * @return サービスの応答文字列
	 */
	public static String RpcConnect(String communityName, String svcPath, String iface, String method, List<NameValuePair> params) {
		// Parts are joined without encoding, so community a, path b, interface c and method d give
		// base/a/b/c/d.
		String url = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080")
				+ "/" + communityName + "/" + svcPath + "/" + iface + "/" + method;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			// The body is read before the status check so that a failing response's text reaches
			// the exception message.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException(response.getStatusLine() + " " + body);
			}
			return body;
		} catch (IOException e) {
			// Both I/O errors and non-200 replies end here, with a message that starts with the
			// operation name, e.g. "GetSchedule: ".
			throw new IllegalStateException(method + ": " + e, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
