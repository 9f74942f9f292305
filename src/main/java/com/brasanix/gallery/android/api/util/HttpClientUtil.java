/*
 * Carries out the api's HTTP calls with HttpURLConnection and turns every IOException into a
 * logged, fixed result instead of a thrown error. Each method opens its own connection through
 * openConnection and disconnects it in finally, so only constants are shared. doPostRequest sends
 * the map as a url-encoded body built by encodeParams, and uploadFile sends it with one file as a
 * multipart body; both read the reply through readBytes. downloadFile and getFileInByte are plain
 * GETs.
 */
package com.brasanix.gallery.android.api.util;

import android.content.Context;

import com.brasanix.gallery.android.util.MCLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
 * HttpURLConnection access for the gallery api: form POST, multipart upload of one file, and
 * plain GET downloads. The request methods never return null: when the connection fails they
 * return CONNECTION_FAIL_JSON, which the json helpers read as the error "connection_fail".
 */
public class HttpClientUtil {

	private static final String TAG = "HttpClientUtil";

	private static final String CHARSET = "UTF-8";

	/**
	 * Milliseconds: 20 s to connect, while READ_TIMEOUT allows 30 s for each wait on a read, not
	 * for the whole transfer.
	 */
	private static final int CONNECT_TIMEOUT = 20000;

	private static final int READ_TIMEOUT = 30000;

	/**
	 * Used both in the Content-Type header and between the parts, so header and body always agree;
	 * it must not occur inside any part.
	 */
	private static final String BOUNDARY = "----MCGalleryFormBoundary7d4a6d158c9";

	private static final String LINE_END = "\r\n";

	/**
	 * Its errcode is the same text as BaseReturnCodeConstant.CONNECTION_FAIL, so a caller can test
	 * for a local failure with one comparison.
	 */
	public static final String CONNECTION_FAIL_JSON = "{\"rs\":0,\"errcode\":\"connection_fail\"}";

	/**
	 * 以表单方式发送POST请求.
	 * @param url 请求URL
	 * @param params 参数, 值为null时发送空字符串
	 * @param context
	 * @return 返回的字符串, 连接失败时为 {"rs":0,"errcode":"connection_fail"}
	 */
	public static String doPostRequest(String url, HashMap<String, String> params, Context context) {
		HttpURLConnection conn = null;
		try {
			// Encoded before connecting so the exact body length is known for
			// setFixedLengthStreamingMode, which streams without buffering and fails if a
			// different number of bytes is written.
			byte[] data = encodeParams(params).getBytes(CHARSET);

			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream os = conn.getOutputStream();
			try {
				os.write(data);
				os.flush();
			} finally {
				os.close();
			}
			// An HTTP error status makes getInputStream throw, so a 4xx or 5xx reply also ends as
			// CONNECTION_FAIL_JSON, its body unread.
			return new String(readBytes(conn.getInputStream()), CHARSET);
		} catch (IOException e) {
			MCLogUtil.e(TAG, "post " + url + " failed: " + e);
			return CONNECTION_FAIL_JSON;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data方式上传一个文件, 同时发送表单参数.
	 * @param url 请求URL
	 * @param params 表单参数
	 * @param filePath 本地文件路径
	 * @param partName 文件部分的名称
	 * @param context
	 * @return 返回的字符串, 连接或读文件失败时为 {"rs":0,"errcode":"connection_fail"}
	 */
	public static String uploadFile(String url, HashMap<String, String> params, String filePath,
			String partName, Context context) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);

			// The text parts and the file's part header are built in memory first, so their size
			// is known before anything is sent; a null value becomes an empty part, as in
			// encodeParams.
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String value = entry.getValue() == null ? "" : entry.getValue();
				StringBuilder part = new StringBuilder();
				part.append("--").append(BOUNDARY).append(LINE_END);
				part.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
						.append("\"").append(LINE_END);
				part.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
				part.append(LINE_END);
				part.append(value).append(LINE_END);
				head.write(part.toString().getBytes(CHARSET));
			}
			StringBuilder fileHead = new StringBuilder();
			fileHead.append("--").append(BOUNDARY).append(LINE_END);
			fileHead.append("Content-Disposition: form-data; name=\"").append(partName)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			fileHead.append("Content-Type: application/octet-stream").append(LINE_END);
			fileHead.append(LINE_END);
			head.write(fileHead.toString().getBytes(CHARSET));
			byte[] headBytes = head.toByteArray();
			// The leading CRLF closes the file bytes and the trailing "--" marks the last
			// boundary; with this 36-character boundary the tail is 44 bytes.
			byte[] tailBytes = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes(CHARSET);

			// Opened before connecting, so a missing or unreadable file throws here, nothing is
			// sent, and the result is CONNECTION_FAIL_JSON.
			InputStream fis = new FileInputStream(file);
			try {
				conn = openConnection(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// Must match the bytes written below exactly, e.g. a 300-byte head, a 10000-byte
				// file and the 44-byte tail give 10344.
				conn.setFixedLengthStreamingMode((int) (headBytes.length + file.length() + tailBytes.length));

				OutputStream os = conn.getOutputStream();
				try {
					os.write(headBytes);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = fis.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.write(tailBytes);
					os.flush();
				} finally {
					os.close();
				}
			} finally {
				fis.close();
			}
			return new String(readBytes(conn.getInputStream()), CHARSET);
		} catch (IOException e) {
			MCLogUtil.e(TAG, "upload " + filePath + " to " + url + " failed: " + e);
			return CONNECTION_FAIL_JSON;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载文件到本地. 失败时删除不完整的文件, 因此文件存在即表示下载成功.
	 * @param url 文件URL
	 * @param file 保存的位置
	 * @param context
	 */
	public static void downloadFile(String url, File file, Context context) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		boolean succ = false;
		// Written beside the target and renamed when complete, so that a reader never sees a partial file.
		File part = new File(file.getPath() + "." + Thread.currentThread().getId());
		// The temporary name ends in the thread id, e.g. "/sdcard/a.jpg" fetched on thread 12 uses
		// "/sdcard/a.jpg.12", so two threads fetching one target never share a temporary file.
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			try {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				os = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				// Set only once every byte is copied and flushed; a failing close below clears it
				// again.
				succ = true;
			} finally {
				is.close();
			}
		} catch (IOException e) {
			MCLogUtil.e(TAG, "download " + url + " failed: " + e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					succ = false;
				}
			}
			// Any failure, a rename returning false included, deletes the temporary file, so none
			// is left beside the target.
			if (!succ || !part.renameTo(file)) {
				part.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取URL的全部内容.
	 * @param url 文件URL
	 * @param context
	 * @return 内容的字节, 失败时为null
	 */
	public static byte[] getFileInByte(String url, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readBytes(conn.getInputStream());
		} catch (IOException e) {
			MCLogUtil.e(TAG, "get " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only configures the connection: the network is reached when the caller asks for a stream,
	 * and with caching off every call goes to the server.
	 */
	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static String encodeParams(HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			// The "&" goes before every pair but the first, and keys and values are URL-encoded,
			// e.g. {page:"2", type:null} gives "page=2&type=" and "a b" becomes "a+b"; HashMap
			// order decides the pair order, and an empty map gives an empty body.
			if (body.length() > 0) {
				body.append("&");
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append("=")
					.append(URLEncoder.encode(value, CHARSET));
		}
		return body.toString();
	}

	/**
	 * Closes the stream it is given even when a read fails, so the caller hands it over and must
	 * not use it again.
	 */
	private static byte[] readBytes(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
