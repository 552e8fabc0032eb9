/*
 * Stand-in for the KPJ server (the hospital group's back office) and for the directions
 * service the maps ask, which can't be had here: one small HTTP server on this machine.
 * It serves the data file beside it (stubs/server/data/kpj-data.json), registers devices
 * and users, keeps appointment requests with a staff call that answers them, and computes
 * routes. Start it on its own with
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=standin.KPJServer -Dexec.classpathScope=test
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPJServer {
	public static final int PORT = 8642;
	static final String[] KINDS = {"hospital", "doctor", "specialty", "newsevent", "healthtip", "promoscreen"};

	private final HttpServer server;
	private final String base;
	private final JSONObject data;
	private final byte[] blankImage;
	private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
	private final Random random = new Random();
	private int nextDevice = 1001;

	public KPJServer(int port, Path dataDir) throws IOException, JSONException {
		base = "http://localhost:" + port;
		data = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("kpj-data.json")), StandardCharsets.UTF_8));
		blankImage = Files.readAllBytes(dataDir.resolve("blank.png"));
		// Bound to localhost only, so only clients on this machine reach it.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/kpjhealth/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return registerDevice(f);
			}
		}));
		server.createContext("/api/list/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return list();
			}
		}));
		server.createContext("/app/addkpjappuserregister/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return registerUser(f);
			}
		}));
		server.createContext("/app/addappointmentrequest/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return addRequest(f);
			}
		}));
		server.createContext("/app/cancelappointmentrequest/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return cancelRequest(f);
			}
		}));
		server.createContext("/app/getappointmentconfirm/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return confirmations(f);
			}
		}));
		server.createContext("/staff/answerappointmentrequest/", form(new Answer() {
			public JSONObject answer(Map<String, String> f) throws JSONException {
				return answerRequest(f);
			}
		}));
		server.createContext("/directions/xml", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				send(exchange, 200, "application/xml", Directions.route(query.get("origin"), query.get("destination"), query.get("mode")).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/images/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/images/".length());
				boolean known = find("image_name", name) != null;
				send(exchange, known ? 200 : 404, "image/png", known ? blankImage : new byte[0]);
			}
		});
		server.createContext("/pages/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().split("/");
				JSONObject item = parts.length == 4 ? item(parts[2], parts[3]) : null;
				String html = item == null ? "" : "<html><body><h1>" + item.optString("name") + "</h1><p>" + item.optString("detail") + "</p></body></html>";
				send(exchange, item == null ? 404 : 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	public static KPJServer start(int port) throws IOException, JSONException {
		KPJServer kpjServer = new KPJServer(port, Paths.get("stubs", "server", "data"));
		kpjServer.server.start();
		return kpjServer;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("KPJ stand-in server on http://localhost:" + port);
	}

	/** The device registration: a new id for a device without a known one; dev_token stores its push id. */
	synchronized JSONObject registerDevice(Map<String, String> f) throws JSONException {
		JSONObject device = devices.get(f.get("dev_id"));
		if (device == null) {
			device = new JSONObject().put("device_id", "DEV" + nextDevice++).put("dev_token", "");
			devices.put(device.getString("device_id"), device);
		}
		for (String field : new String[] {"dev_name", "dev_model", "dev_platform", "latitude", "longitude"})
			if (f.containsKey(field))
				device.put(field, f.get(field));
		if (f.containsKey("dev_token"))
			device.put("dev_token", f.get("dev_token"));
		JSONObject headers = success().put("device_id", device.getString("device_id"))
				.put("device_token_available", device.getString("dev_token").length() > 0);
		return new JSONObject().put("headers", headers).put("kpjhealth",
				new JSONObject().put("all", new JSONObject().put("list_endpoint", base + "/api/list/")));
	}

	/** All six data sets with their versions; relative links become this server's addresses. */
	synchronized JSONObject list() throws JSONException {
		JSONObject answer = new JSONObject().put("headers", success());
		for (String kind : KINDS) {
			JSONObject set = data.getJSONObject(kind);
			JSONArray objects = new JSONArray();
			for (int i = 0; i < set.getJSONArray("objects").length(); i++) {
				JSONObject item = new JSONObject(set.getJSONArray("objects").getJSONObject(i).toString());
				item.put("resource_uri", "/api/" + kind + "/" + item.getInt("id") + "/");
				for (String link : new String[] {"image", "weblink", "web"})
					if (item.optString(link).startsWith("/"))
						item.put(link, base + item.getString(link));
				objects.put(item);
			}
			answer.put(kind, new JSONObject().put("meta", new JSONObject().put("version", set.getInt("version"))
					.put("total_count", objects.length())).put("objects", objects));
		}
		return answer;
	}

	synchronized JSONObject registerUser(Map<String, String> f) throws JSONException {
		JSONObject device = devices.get(f.get("dev_id"));
		String missing = missing(f, "username", "useremail", "userphoneno");
		if (device == null)
			return status("Unknown device");
		if (missing != null)
			return status("Missing " + missing);
		device.put("user", new JSONObject().put("username", f.get("username")).put("useremail", f.get("useremail"))
				.put("userphoneno", f.get("userphoneno")));
		return new JSONObject().put("headers", success());
	}

	synchronized JSONObject addRequest(Map<String, String> f) throws JSONException {
		String missing = missing(f, "username", "useremail", "userphoneno", "subject", "usermessage", "pref_datetime", "pref_timesession");
		if (!devices.containsKey(f.get("dev_id")))
			return status("Unknown device");
		if (item("doctor", f.get("doctor_id")) == null)
			return status("Doctor not found");
		if (missing != null)
			return status("Missing " + missing);
		String number;
		do {
			number = String.valueOf(100000 + random.nextInt(900000));
		} while (requests.containsKey(number));
		JSONObject request = new JSONObject();
		for (String field : new String[] {"dev_id", "doctor_id", "username", "useremail", "userphoneno", "subject", "usermessage", "pref_datetime", "pref_timesession"})
			request.put(field, f.get(field));
		request.put("request_randomno", number).put("appointment_status", "").put("approve_date", "")
				.put("appointment_date", "").put("appointment_time", "").put("appointment_remarks", "").put("cancelled", false);
		requests.put(number, request);
		return new JSONObject().put("headers", success().put("request_randomno", number));
	}

	synchronized JSONObject cancelRequest(Map<String, String> f) throws JSONException {
		JSONObject request = requests.get(f.get("request_randomno"));
		if (request == null || !request.getString("dev_id").equals(f.get("dev_id")))
			return status("Appointment request not found");
		if (request.getBoolean("cancelled"))
			return status("Appointment request already cancelled");
		request.put("cancelled", true);
		return new JSONObject().put("headers", success().put("request_randomno", request.getString("request_randomno")));
	}

	/** The device's requests with their answers ("A" approved, "R" refused, "" open). */
	synchronized JSONObject confirmations(Map<String, String> f) throws JSONException {
		JSONArray objects = new JSONArray();
		for (JSONObject request : requests.values()) {
			if (!request.getString("dev_id").equals(f.get("dev_id")))
				continue;
			JSONObject answer = new JSONObject();
			for (String field : new String[] {"request_randomno", "appointment_status", "approve_date", "appointment_date", "appointment_time", "appointment_remarks"})
				answer.put(field, request.getString(field));
			objects.put(answer);
		}
		return new JSONObject().put("headers", success()).put("appointmentrequest", new JSONObject().put("objects", objects));
	}

	/** The hospital's back office answers an open request: "A" with a date and time, or "R". */
	synchronized JSONObject answerRequest(Map<String, String> f) throws JSONException {
		JSONObject request = requests.get(f.get("request_randomno"));
		String status = f.get("appointment_status");
		if (request == null)
			return status("Appointment request not found");
		if (request.getBoolean("cancelled") || request.getString("appointment_status").length() > 0)
			return status("Appointment request is closed");
		if (!"A".equals(status) && !"R".equals(status))
			return status("Status must be A or R");
		if ("A".equals(status) && missing(f, "appointment_date", "appointment_time") != null)
			return status("Missing " + missing(f, "appointment_date", "appointment_time"));
		request.put("appointment_status", status)
				.put("approve_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
				.put("appointment_date", value(f, "appointment_date")).put("appointment_time", value(f, "appointment_time"))
				.put("appointment_remarks", value(f, "appointment_remarks"));
		return new JSONObject().put("headers", success().put("request_randomno", request.getString("request_randomno")));
	}

	private JSONObject item(String kind, String id) {
		JSONObject set = data.optJSONObject(kind);
		JSONArray objects = set == null ? new JSONArray() : set.optJSONArray("objects");
		for (int i = 0; i < objects.length(); i++)
			if (String.valueOf(objects.optJSONObject(i).optInt("id")).equals(id))
				return objects.optJSONObject(i);
		return null;
	}

	private JSONObject find(String field, String value) {
		for (String kind : KINDS) {
			JSONArray objects = data.optJSONObject(kind).optJSONArray("objects");
			for (int i = 0; i < objects.length(); i++)
				if (objects.optJSONObject(i).optString(field).equals(value))
					return objects.optJSONObject(i);
		}
		return null;
	}

	private static String missing(Map<String, String> f, String... fields) {
		for (String field : fields)
			if (value(f, field).trim().length() == 0)
				return field;
		return null;
	}

	private static String value(Map<String, String> f, String field) {
		return f.containsKey(field) ? f.get(field) : "";
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject status(String text) throws JSONException {
		return new JSONObject().put("headers", new JSONObject().put("status", text));
	}

	interface Answer {
		JSONObject answer(Map<String, String> form) throws JSONException;
	}

	private static HttpHandler form(final Answer answer) {
		return new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
					Map<String, String> f = parse(body);
					f.putAll(parse(exchange.getRequestURI().getRawQuery()));
					send(exchange, 200, "application/json", answer.answer(f).toString().getBytes(StandardCharsets.UTF_8));
				} catch (JSONException e) {
					send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		};
	}

	static Map<String, String> parse(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded == null || encoded.length() == 0)
			return fields;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
