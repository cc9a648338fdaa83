// Stands in for the magazine catalogue service that the app and its widget read: a stand-in for the tests and the start command.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers /eyeson/3.0pre/services.php?method=... from the catalogue file, and the image addresses
 * it hands out (/covers|icons|pages/magazineId/name[_width[xheight]].png) with a solid PNG in the
 * magazine's colour; the height is width * 1.3 unless the address names it.
 */
public class MagazineService {
	private static final String PACKAGE_PREFIX = "com.cyleto.apps.magazines.viewer.";
	private static final Pattern IMAGE = Pattern.compile("/(covers|icons|pages)/(\\d+)/[^/]*?(?:_(\\d+)(?:x(\\d+))?)?\\.png");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JSONObject catalogue;

	private MagazineService(HttpServer server, JSONObject catalogue) {
		this.server = server;
		this.catalogue = catalogue;
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static MagazineService start() throws IOException {
		return start(0, "stubs/service/catalogue.json");
	}

	/** Port 0 takes a free port; one holding "555" is skipped, as the app rewrites that token in cover addresses. */
	public static MagazineService start(int port, String cataloguePath) throws IOException {
		JSONObject catalogue;
		try {
			catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("bad catalogue " + cataloguePath, e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		while (port == 0 && String.valueOf(server.getAddress().getPort()).contains("555")) {
			server.stop(0);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		return new MagazineService(server, catalogue);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for the system property magazines.service. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		MagazineService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/service/catalogue.json");
		System.out.println(service.address());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = exchange.getRequestURI().getPath();
			Matcher image = IMAGE.matcher(path);
			Object answer = null;
			if (path.equals("/eyeson/3.0pre/services.php")) {
				String country = exchange.getRequestHeaders().getFirst("countrycode");
				answer = answer(params.getOrDefault("method", ""), params, country == null ? "" : country);
			}
			if (answer != null) {
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (image.matches() && magazine(Long.parseLong(image.group(2))) != null) {
				int width = image.group(3) == null ? 100 : Integer.parseInt(image.group(3));
				int height = image.group(4) == null ? Math.round(width * 1.3f) : Integer.parseInt(image.group(4));
				int colour = Integer.parseInt(magazine(Long.parseLong(image.group(2))).optString("COLOR", "808080"), 16);
				send(exchange, 200, "image/png", png(width, height, colour));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The answer to one method, or null (404) for a blank or unknown one. */
	private Object answer(String method, Map<String, String> params, String country) throws Exception {
		Predicate<JSONObject> offered = m -> has(m.optJSONArray("COUNTRIES"), country);
		Predicate<JSONObject> subscribed = subscribedBy(account(params.get("email"), params.get("tt")));
		switch (method) {
			case "getEyesOnHomeChannels": {
				int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : Integer.MAX_VALUE;
				JSONArray sections = new JSONArray();
				sections.put(new JSONObject().put("featured", magazines(offered.and(m -> m.optBoolean("FEATURED")), limit)));
				sections.put(new JSONObject().put("whatsnew", magazines(offered.and(m -> m.optBoolean("WHATSNEW")), limit)));
				if (!account(params.get("email"), params.get("tt")).isEmpty()) {
					sections.put(new JSONObject().put("subscriptions", magazines(offered.and(subscribed), limit)));
				}
				JSONArray categories = new JSONArray();
				JSONArray all = catalogue.optJSONArray("categories");
				for (int i = 0; i < all.length(); i++) {
					long id = all.optJSONObject(i).optLong("ID");
					JSONArray inCategory = magazines(offered.and(m -> m.optLong("CATEGORY_ID") == id), limit);
					if (inCategory.length() > 0) {
						categories.put(new JSONObject(all.optJSONObject(i).toString()).put("magazines", inCategory));
					}
				}
				sections.put(new JSONObject().put("categories", categories));
				return sections;
			}
			case "getFeaturedMagazines":
				return new JSONObject().put("featured", magazines(m -> m.optBoolean("FEATURED"), Integer.MAX_VALUE));
			case "getWhatsNewIssues":
				return new JSONObject().put("whatsnew", magazines(m -> m.optBoolean("WHATSNEW"), Integer.MAX_VALUE));
			case "getSubscribedMagazines":
				return new JSONObject().put("subscriptions", magazines(subscribed, Integer.MAX_VALUE));
			case "getMagazinesByCategoryId":
				return new JSONObject().put("magazines", magazines(m -> String.valueOf(m.optLong("CATEGORY_ID")).equals(params.get("categoryId")), Integer.MAX_VALUE));
			case "search": {
				String q = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
				return new JSONObject().put("magazines", magazines(m -> !q.isEmpty() && m.optString("NAME").toLowerCase(Locale.ROOT).contains(q), Integer.MAX_VALUE));
			}
			case "getmagazinecategories":
				return new JSONObject().put("categories", catalogue.optJSONArray("categories"));
			case "getDiscoveryMagazines": {
				JSONObject answer = new JSONObject(catalogue.optJSONObject("widget").toString());
				JSONArray list = new JSONArray();
				for (JSONObject m : select(offered)) {
					JSONObject latest = m.optJSONArray("ISSUES").optJSONObject(0);
					for (int i = 1; i < m.optJSONArray("ISSUES").length(); i++) {
						JSONObject issue = m.optJSONArray("ISSUES").optJSONObject(i);
						latest = issue.optString("DATE").compareTo(latest.optString("DATE")) > 0 ? issue : latest;
					}
					list.put(new JSONObject().put("name", m.optString("NAME")).put("magazine_id", m.optLong("ID"))
							.put("package_name", PACKAGE_PREFIX + m.optString("SHORT"))
							.put("latest_issue", new JSONObject().put("ID", latest.optInt("ID")).put("VERSION", latest.optString("VERSION"))
									.put("THUMB_PATH", base() + "/covers/" + m.optLong("ID") + "/" + latest.optInt("ID") + ".png")));
				}
				return answer.put("magazines", list);
			}
			case "getPageCover": {
				JSONArray thumbs = new JSONArray();
				for (String name : params.getOrDefault("packagename", "").split(",")) {
					if (name.isEmpty()) {
						continue;
					}
					JSONArray pages = new JSONArray();
					for (JSONObject m : select(m -> m.optString("SHORT").equals(name))) {
						for (int i = 0; i < m.optJSONArray("PAGES").length(); i++) {
							pages.put(new JSONObject().put("thumb_path", base() + "/pages/" + m.optLong("ID") + "/" + m.optJSONArray("PAGES").optString(i) + "_555.png"));
						}
					}
					thumbs.put(new JSONObject().put(PACKAGE_PREFIX + name, pages));
				}
				return new JSONObject().put("thumbs", thumbs);
			}
			default:
				return null;
		}
	}

	private String base() {
		return "http://" + address();
	}

	private List<JSONObject> select(Predicate<JSONObject> filter) {
		List<JSONObject> selected = new ArrayList<>();
		JSONArray all = catalogue.optJSONArray("magazines");
		for (int i = 0; i < all.length(); i++) {
			if (filter.test(all.optJSONObject(i))) {
				selected.add(all.optJSONObject(i));
			}
		}
		return selected;
	}

	private JSONObject magazine(long id) {
		List<JSONObject> found = select(m -> m.optLong("ID") == id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The selected magazines as the app reads them, issues with their cover addresses. */
	private JSONArray magazines(Predicate<JSONObject> filter, int limit) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : select(filter)) {
			if (out.length() >= limit) {
				break;
			}
			JSONArray issues = new JSONArray();
			for (int i = 0; i < m.optJSONArray("ISSUES").length(); i++) {
				JSONObject issue = new JSONObject(m.optJSONArray("ISSUES").optJSONObject(i).toString());
				issues.put(issue.put("MAGAZINE_ID", m.optLong("ID"))
						.put("THUMB_PATH", base() + "/covers/" + m.optLong("ID") + "/" + issue.optInt("ID") + "_555.png"));
			}
			out.put(new JSONObject().put("ID", m.optLong("ID")).put("NAME", m.optString("NAME")).put("CATEGORY_ID", m.optLong("CATEGORY_ID"))
					.put("MAGAZINE_ICON_URL", base() + "/icons/" + m.optLong("ID") + "/icon_96x96.png")
					.put("STORE_GROUP_ID", m.optString("STORE_GROUP_ID")).put("APK_PACKAGE_NAME", PACKAGE_PREFIX + m.optString("SHORT"))
					.put("ISSUES", issues));
		}
		return out;
	}

	private Predicate<JSONObject> subscribedBy(String account) {
		JSONArray ids = catalogue.optJSONObject("subscriptions").optJSONArray(account);
		return m -> has(ids, String.valueOf(m.optLong("ID")));
	}

	private static boolean has(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.optString(i).equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the email parameter as the app's CryptoUtils.encrypt makes it: "" when absent or unreadable. */
	static String account(String email, String tt) {
		if (email == null || email.isEmpty() || tt == null) {
			return "";
		}
		try {
			StringBuilder key = new StringBuilder("comsamappsmagazines" + tt);
			while (key.length() < 32) {
				key.append('0');
			}
			byte[] data = new byte[email.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(email.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(), "AES"), new IvParameterSpec("+{_P)O(I*U&Y^T%R".getBytes()));
			return new String(cipher.doFinal(data)).trim();
		} catch (Exception e) {
			return "";
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A width x height PNG of one RGB colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				deflater.write(row);
			}
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(width);
		ihdr.writeInt(height);
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
