/*
 * Sends form-encoded POST requests over HttpURLConnection and hands back the response body as
 * text. doPostRequest builds the body from the map, opens the connection through
 * getNewHttpURLConnection, writes the bytes and reads the answer with readString. The stream is
 * closed and the connection disconnected on every path. Errors never escape: they are logged
 * through MCLogUtil and turned into an empty string.
 */
package com.brasanix.ad.android.api.util;

import android.content.Context;

import com.brasanix.ad.android.util.MCLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plain HttpURLConnection access for the ad api: form-encoded POST requests and connections for
 * apk downloads.
 */
public class HttpClientUtil {

	private static final String TAG = "HttpClientUtil";

	private static final String CHARSET = "UTF-8";

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each is 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Posts params form-encoded (UTF-8, a null value is sent empty) and returns the response body.
	 * Any failure, or an answer other than 200, gives "" so the json parsers fail and treat it as
	 * no answer.
	 */
	public static String doPostRequest(String url, HashMap<String, String> params, Context context) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				if (body.length() > 0) {
					body.append("&");
				}
				// Example: {a="x y", b=null} gives a=x+y&b=, with the pairs in HashMap order,
				// which is not fixed. An empty map gives an empty body.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=")
						.append(URLEncoder.encode(value, CHARSET));
			}
			byte[] data = body.toString().getBytes(CHARSET);

			conn = getNewHttpURLConnection(new URL(url), context);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Sends a Content-Length of exactly data.length and streams without buffering the body
			// first, so the bytes written must match this count.
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream os = conn.getOutputStream();
			try {
				os.write(data);
				os.flush();
			} finally {
				os.close();
			}

			// Any code but 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MCLogUtil.e(TAG, "post " + url + " answered " + conn.getResponseCode());
				return "";
			}
			return readString(conn.getInputStream());
		} catch (Exception e) {
			MCLogUtil.e(TAG, "post " + url + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens a connection to url; the caller sets method, timeouts and connects.
	 */
	public static HttpURLConnection getNewHttpURLConnection(URL url, Context context) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	private static String readString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1, and holds the whole body in memory
			// before decoding it as UTF-8.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			is.close();
		}
	}

}
