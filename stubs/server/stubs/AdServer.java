// A plain stand-in for the ad server (adapi.adnetwork.example and adapi.adsdk.example),
// written for this project's tests and start.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the ad SDK (com.brasanix.ad.android) from an ads file. Route both hosts
 * adapi.adnetwork.example and adapi.adsdk.example to {@link #port()} (StubProxy).
 *
 * <p>Ads file: a JSON array, read again on every request (so a test may rewrite it), of
 * <pre>
 * {"id":101,           ad id, sent as "aid"
 *  "po":2001,          position code
 *  "dt":3,             display type 1-9: 1 one long text (2+ ads at a position: keyword search),
 *                      2 three short texts, 3 one long image 320x50, 4 two short images 160x50,
 *                      5 three keywords, 6 search keywords, 7 two short texts, 8 two keywords,
 *                      9 one big image 320x380. Texts use "tx", images use "pu". The first ad
 *                      of a position decides the layout; the others fill its further slots.
 *  "gt":1,             click: 1 download page, 2 web page (both open linkAd.do), 3 dial "tel"
 *  "tx":"text", "tel":"", "at":0, "url":"", "du":""   (optional; "url"/"du" are unused by the SDK)
 *  "pu":"banner.png",  image: an absolute URL as is, or a file name in the ads file's folder,
 *                      sent as http://adapi.adsdk.example/img/ads/xgsize/NAME (the SDK replaces
 *                      "xgsize" with the size; the server ignores that path part); "" = none
 *  "apk":"demo.apk",   optional APK file in the ads file's folder, linked from the landing page
 *  "package":"com.example.app", "appName":"Demo",    sent in the APK link's query
 *  "unclose":0}        optional, 0 = the SDK closes the landing page when the download starts
 * </pre>
 * Replies: haveAd.do {"rs":1 if the file has ads else 0,"polist":[...]} (polist holds the ads of
 * the asked "po" positions, [] without "po"); getAd.do {"rs":1,"polist":[{"po":P,"list":[ad]}]}
 * for each asked position that has ads, in the asked order; ad = {aid,dt,at,gt,pu,tx,url,tel,du}
 * (du = the APK link when "apk" is set). linkAd.do (GET query or POST form, by "aid") answers an
 * HTML page whose {@code <a id="download">} links the APK as
 * http://adapi.adsdk.example/img/ads/APK?appName=..&packageName=..&appSize=BYTES&unclose=N
 * (what MCAdDownloadActivity parses into ApkInfoModel), or the ad's "url" when it has no APK.
 * downAd.do and activeAd.do answer {"rs":1}. GET/HEAD /img/ads/.../NAME serves the file NAME of
 * the ads folder with Content-Length (APKs as application/vnd.android.package-archive,
 * attachment). Every call's form/query fields are recorded, see {@link #requests(String)}.
 */
public final class AdServer {
	public static final String APK_BASE = "http://adapi.adsdk.example/img/ads/";

	private final File adsFile;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, List<Map<String, String>>> requests = new HashMap<>();

	private AdServer(File adsFile) throws IOException {
		this.adsFile = adsFile.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "AdServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/clientapi/m/", this::api);
		server.createContext("/img/ads/", this::file);
	}

	public static AdServer start(File adsFile) throws IOException {
		AdServer s = new AdServer(adsFile);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Fields (query and form, decoded) of each call so far, oldest first. name: "haveAd", "getAd",
	 * "linkAd", "downAd", "activeAd", or "file" (a GET of /img/ads/...; its fields are the query
	 * plus "path").
	 */
	public List<Map<String, String>> requests(String name) {
		synchronized (requests) {
			List<Map<String, String>> l = requests.get(name);
			return l == null ? new ArrayList<>() : new ArrayList<>(l);
		}
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	/** The APK link the landing page of ad aid carries, or null if that ad has no APK. */
	public String apkUrl(int aid) throws IOException {
		JSONObject ad = findAd(aid);
		return ad == null ? null : apkUrl(ad);
	}

	// ---- handlers

	private void api(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
			Map<String, String> f = fields(ex);
			switch (name) {
				case "haveAd": {
					record(name, f);
					JSONArray ads = readAds();
					JSONObject o = new JSONObject();
					o.put("rs", ads.length() > 0 ? 1 : 0);
					o.put("polist", polist(ads, f.get("po")));
					send(ex, 200, "application/json; charset=UTF-8", o.toString());
					break;
				}
				case "getAd": {
					record(name, f);
					JSONObject o = new JSONObject();
					o.put("rs", 1);
					o.put("polist", polist(readAds(), f.get("po")));
					send(ex, 200, "application/json; charset=UTF-8", o.toString());
					break;
				}
				case "downAd":
				case "activeAd":
					record(name, f);
					send(ex, 200, "application/json; charset=UTF-8", "{\"rs\":1}");
					break;
				case "linkAd": {
					record(name, f);
					JSONObject ad = findAd(toInt(f.get("aid")));
					if (ad == null) {
						send(ex, 404, "text/html; charset=UTF-8", "<html><body>No such ad</body></html>");
					} else {
						send(ex, 200, "text/html; charset=UTF-8", landingPage(ad));
					}
					break;
				}
				default:
					send(ex, 404, "text/plain; charset=UTF-8", "unknown call " + name);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		}
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = parse(ex.getRequestURI().getRawQuery());
		f.put("path", path);
		record("file", f);
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(adsFile.getParentFile(), name);
		if (name.isEmpty() || name.startsWith(".") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", "no file " + name);
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".apk") ? "application/vnd.android.package-archive"
				: lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
		if (lower.endsWith(".apk")) {
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		}
		byte[] data = Files.readAllBytes(file.toPath());
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	// ---- ads

	private JSONArray readAds() throws IOException {
		try {
			return new JSONArray(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("bad ads file " + adsFile + ": " + e.getMessage(), e);
		}
	}

	private JSONObject findAd(int aid) throws IOException {
		JSONArray ads = readAds();
		for (int i = 0; i < ads.length(); i++) {
			if (ads.optJSONObject(i).optInt("id") == aid) {
				return ads.optJSONObject(i);
			}
		}
		return null;
	}

	/** One {"po","list"} entry per asked position (comma-joined) that has ads. */
	private JSONArray polist(JSONArray ads, String po) throws Exception {
		JSONArray polist = new JSONArray();
		if (po == null) {
			return polist;
		}
		for (String p : po.split(",")) {
			if (p.trim().isEmpty()) {
				continue;
			}
			int position = toInt(p.trim());
			JSONArray list = new JSONArray();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.optJSONObject(i);
				if (ad.optInt("po") == position) {
					list.put(wireAd(ad));
				}
			}
			if (list.length() > 0) {
				polist.put(new JSONObject().put("po", position).put("list", list));
			}
		}
		return polist;
	}

	private JSONObject wireAd(JSONObject ad) throws Exception {
		String apk = apkUrl(ad);
		return new JSONObject()
				.put("aid", ad.optInt("id"))
				.put("dt", ad.optInt("dt"))
				.put("at", ad.optInt("at"))
				.put("gt", ad.optInt("gt"))
				.put("pu", imageUrl(ad.optString("pu")))
				.put("tx", ad.optString("tx"))
				.put("url", ad.optString("url"))
				.put("tel", ad.optString("tel"))
				.put("du", apk != null ? apk : ad.optString("du"));
	}

	private static String imageUrl(String pu) {
		if (pu.isEmpty() || pu.contains("://")) {
			return pu;
		}
		return APK_BASE + "xgsize/" + pu;
	}

	private String apkUrl(JSONObject ad) {
		String apk = ad.optString("apk");
		if (apk.isEmpty()) {
			return null;
		}
		File f = new File(adsFile.getParentFile(), apk);
		return APK_BASE + apk + "?appName=" + enc(ad.optString("appName"))
				+ "&packageName=" + enc(ad.optString("package"))
				+ "&appSize=" + (f.isFile() ? f.length() : 0)
				+ "&unclose=" + ad.optInt("unclose");
	}

	private String landingPage(JSONObject ad) {
		String apk = apkUrl(ad);
		String title = ad.optString("appName").isEmpty() ? ad.optString("tx") : ad.optString("appName");
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title></head><body>\n");
		sb.append("<h3>").append(esc(title)).append("</h3>\n");
		if (!ad.optString("tx").isEmpty()) {
			sb.append("<p>").append(esc(ad.optString("tx"))).append("</p>\n");
		}
		String pu = imageUrl(ad.optString("pu"));
		if (!pu.isEmpty()) {
			sb.append("<img src=\"").append(esc(pu.replace("xgsize", ad.optInt("dt") == 9 ? "320x380" : ad.optInt("dt") == 4 ? "160x50" : "320x50"))).append("\"/>\n");
		}
		if (apk != null) {
			sb.append("<p><a id=\"download\" href=\"").append(esc(apk)).append("\">Download ")
					.append(esc(title)).append("</a></p>\n");
		} else if (!ad.optString("url").isEmpty()) {
			sb.append("<p><a id=\"link\" href=\"").append(esc(ad.optString("url"))).append("\">")
					.append(esc(ad.optString("url"))).append("</a></p>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	// ---- plumbing

	private void record(String name, Map<String, String> f) {
		synchronized (requests) {
			requests.computeIfAbsent(name, k -> new ArrayList<>()).add(Collections.unmodifiableMap(f));
		}
	}

	/** Query fields, then form fields of the body (a POST), decoded as UTF-8. */
	private static Map<String, String> fields(HttpExchange ex) throws IOException {
		Map<String, String> f = parse(ex.getRequestURI().getRawQuery());
		try (InputStream is = ex.getRequestBody()) {
			f.putAll(parse(new String(is.readAllBytes(), StandardCharsets.UTF_8)));
		}
		return f;
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			m.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // the SDK does not encode the linkAd values; keep a stray '%' as is
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
