package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Parse server, a sign-in service: in memory on loopback, it does the calls the
 * Parse SDK makes for Cloud backup. Logging in with auth data makes a user the first time (201)
 * and finds the same one after (200); objects are saved one by one or in a batch; a class's
 * objects are found by equal fields, pointers compared by objectId.
 */
public class LocalParseServer {
	private final HttpServer server;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> classes = new HashMap<String, List<JSONObject>>();
	private int nextId = 1;

	public LocalParseServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<JSONObject> objects(String className) {
		List<JSONObject> list = classes.get(className);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	/**
	 * Request headers are never read here, so a request without the application id is still
	 * served, unlike the Parse server, which refuses it as unauthorized.
	 */
	private void answer(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			String text = body.toString("UTF-8");
			JSONObject json = text.trim().length() > 0 ? new JSONObject(text) : new JSONObject();
			String method = json.optString("_method", exchange.getRequestMethod());
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					json.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			Object[] result = handle(method, path, json);
			byte[] out = result[1].toString().getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders((Integer) result[0], out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/**
	 * The status and the JSON answer of one request.
	 */
	private synchronized Object[] handle(String method, String path, JSONObject body) throws Exception {
		if (path.endsWith("/batch")) {
			JSONArray answers = new JSONArray();
			JSONArray requests = body.getJSONArray("requests");
			for (int i = 0; i < requests.length(); i++) {
				JSONObject r = requests.getJSONObject(i);
				Object[] one = handle(r.getString("method"), r.getString("path"), r.optJSONObject("body") == null
						? new JSONObject() : r.getJSONObject("body"));
				// Each sub-answer goes under success, even a 404 one, while the Parse server
				// reports a failed sub-request under error.
				answers.put(new JSONObject().put("success", one[1]));
			}
			return new Object[] { 200, answers };
		}
		if (path.endsWith("/users") && body.has("authData")) {
			String key = body.getJSONObject("authData").toString();
			JSONObject user = users.get(key);
			if (user != null)
				return new Object[] { 200, user };
			user = created().put("authData", body.getJSONObject("authData"))
					.put("username", "user" + nextId).put("sessionToken", "r:session" + nextId);
			users.put(key, user);
			return new Object[] { 201, user };
		}
		int c = path.indexOf("/classes/");
		if (c < 0)
			return new Object[] { 404, new JSONObject().put("code", 101).put("error", "not found") };
		String className = path.substring(c + 9);
		// Any where value that is not JSON makes find throw, and the exchange is then closed with
		// no answer.
		if (method.equals("GET"))
			return new Object[] { 200, new JSONObject().put("results", find(className, body.optString("where", "{}"))) };
		// Every method but GET adds a new object in this stub, PUT and DELETE included, where the
		// Parse server updates or deletes the object named in the path.
		JSONObject object = created();
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.startsWith("_"))
				object.put(key, body.get(key));
		}
		if (!classes.containsKey(className))
			classes.put(className, new ArrayList<JSONObject>());
		classes.get(className).add(object);
		return new Object[] { 201, new JSONObject().put("objectId", object.get("objectId"))
				.put("createdAt", object.get("createdAt")) };
	}

	private JSONObject created() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		return new JSONObject().put("objectId", "obj" + (nextId++)).put("createdAt", now).put("updatedAt", now);
	}

	private JSONArray find(String className, String where) throws Exception {
		JSONObject conditions = new JSONObject(where);
		JSONArray results = new JSONArray();
		for (JSONObject object : objects(className)) {
			boolean match = true;
			for (Iterator<String> it = conditions.keys(); it.hasNext();) {
				String key = it.next();
				Object want = conditions.get(key), have = object.opt(key);
				// Values are matched by plain equality and pointers by objectId, so query
				// operators such as $in or $gt, which the Parse server applies, fail to match
				// here.
				if (want instanceof JSONObject && have instanceof JSONObject)
					match &= ((JSONObject) want).optString("objectId").equals(((JSONObject) have).optString("objectId"));
				else
					match &= want.equals(have);
			}
			if (match)
				results.put(object);
		}
		return results;
	}
}
