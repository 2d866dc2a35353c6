// Replacement of the payment server, of the game-centre server (its data in
// stubs/gamecenter.properties) and of the 360 relation server, for this machine only: http and https on 127.0.0.1, reached through
// stubs/hosts. Run on its own with
//   java -Dstubs.keystore=target/stubs-keystore.p12 -Dstubs.pass=stubpass -cp target/classes stubserver.StubServer
package stubserver;

import com.qihoo.gamecenter.sdk.login.plugin.i.f;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
	private static HttpServer http;
	private static HttpsServer https;
	private final Map<String, String> qihooIds = new HashMap<String, String>();
	private final Properties data = new Properties();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Set<String> usedCodes = new HashSet<String>();
	private final Set<String> readMails = new HashSet<String>();
	private final Set<String> weiboBound = new HashSet<String>();
	private final Map<String, String> privacy = new HashMap<String, String>();

	StubServer() throws IOException {
		InputStream in = new FileInputStream(System.getProperty("stubs.gamecenter.data", "stubs/gamecenter.properties"));
		data.load(new InputStreamReader(in, "UTF-8"));
		in.close();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server listening on 127.0.0.1:" + http.getAddress().getPort()
				+ " (http) and :" + https.getAddress().getPort() + " (https)");
	}

	/** Starts both listeners once; a second call does nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		StubServer handler = new StubServer();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.http.port", 80)), 0);
		http.createContext("/", handler);
		http.start();
		char[] pass = System.getProperty("stubs.pass", "stubpass").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-keystore.p12"));
		keys.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.https.port", 443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), form);
		parseForm(readBody(ex.getRequestBody()), form);
		String answer;
		try {
			answer = route(ex.getRequestURI().getPath(), form);
		} catch (RuntimeException e) {
			answer = error(500, String.valueOf(e));
		}
		byte[] out = (answer == null ? error(404, "no such path") : answer).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private String route(String path, Map<String, String> f) {
		if (path.equals("/single_qihoo/login")) {
			return qihooLogin(f.get("access_token"));
		}
		if (path.equals("/single_tencent/getbuygoodsurl")) {
			return buyGoodsUrl(f);
		}
		if (path.startsWith("/11/")) {
			synchronized (this) {
				return relation(path.substring(4), f);
			}
		}
		if (path.startsWith("/gc/")) {
			synchronized (this) {
				return gameCentre(path.substring(4), f);
			}
		}
		return null;
	}

	private String gameCentre(String call, Map<String, String> f) {
		String uid = f.get("uid");
		switch (call) {
		case "fastlogin":
			if (empty(f.get("device"))) {
				return error(1, "device is missing");
			}
			String account = accounts.get(f.get("device"));
			if (account == null) {
				String newUid = String.valueOf(20000001 + accounts.size());
				String token = Long.toHexString(new Random().nextLong());
				account = "{\"uid\":" + quote(newUid) + ",\"token\":" + quote(token) + ",\"nickname\":"
						+ quote("玩家" + newUid) + "}";
				accounts.put(f.get("device"), account);
				tokens.put(token, newUid);
			}
			return ok(account);
		case "checkcode":
			String code = String.valueOf(f.get("code")).trim().toUpperCase();
			boolean valid = list("codes", ",").contains(code) && usedCodes.add(code);
			return valid ? ok("true") : error(1, "invalid or used code");
		case "list":
			String name = String.valueOf(f.get("name"));
			if (name.equals("shake")) {
				List<String> players = players();
				String[] p = players.get(new Random().nextInt(players.size())).split("\\|");
				return ok(array(java.util.Arrays.asList(p[1] + "（" + p[2] + "）")));
			}
			return data.containsKey(name) ? ok(array(list(name, "\\|"))) : error(404, "no list " + name);
		case "mailunread":
			int unread = 0;
			for (int i = 0; i < list("mails", "\\|").size(); i++) {
				unread += readMails.contains(uid + "/" + i) ? 0 : 1;
			}
			return ok(String.valueOf(unread));
		case "mailread":
			for (int i = 0; i < list("mails", "\\|").size(); i++) {
				readMails.add(uid + "/" + i);
			}
			return ok("true");
		case "adshow":
			return ok(String.valueOf(list("ad.show", ",").contains(f.get("adid"))));
		case "config":
			String config = data.getProperty("config." + f.get("name"));
			return config == null ? error(404, "no config") : ok(quote(config));
		case "nearby":
			if (!tokens.containsKey(f.get("token"))) {
				return error(401, "not logged in");
			}
			int count = Integer.parseInt(f.get("count"));
			List<String> players = players();
			StringBuilder b = new StringBuilder("[");
			for (int i = Integer.parseInt(f.get("offset")) * count, n = 0; i < players.size() && n < count; i++, n++) {
				String[] p = players.get(i).split("\\|");
				b.append(b.length() > 1 ? "," : "").append("{\"uid\":").append(p[0]).append(",\"nickname\":")
						.append(quote(p[1])).append(",\"position\":").append(quote(p[2])).append('}');
			}
			return ok(b.append(']').toString());
		default:
			return null;
		}
	}

	/** The 360 relation server: a signed request, its extra pairs and answer coded with its key. */
	private String relation(String call, Map<String, String> q) {
		if (call.equals("sinaweibo/bind")) {
			weiboBound.add(String.valueOf(q.get("access_token")));
			return "{\"errno\":0,\"errmsg\":\"ok\"}";
		}
		String key = q.get("k");
		String extra = key == null ? null : f.a(q.get("m"), key);
		if (extra == null) {
			return error(1, "bad request");
		}
		Map<String, String> x = new HashMap<String, String>();
		try {
			parseForm(extra, x);
		} catch (IOException e) {
			return error(1, "bad request");
		}
		List<f.a> signed = new ArrayList<f.a>();
		signed.add(new f.a("appid", q.get("appid")));
		signed.add(new f.a("nonce", q.get("nonce")));
		for (Map.Entry<String, String> e : x.entrySet()) {
			signed.add(new f.a(e.getKey(), e.getValue()));
		}
		String token = x.get("access_token");
		String answer;
		if (!f.sign(signed, key).equals(q.get("sign"))) {
			answer = error(4010201, "bad sign");
		} else if (empty(token) || token.equals("null")) {
			answer = error(4009911, "not logged in");
		} else if (call.equals("sinaweibo/gettoken")) {
			answer = "{\"errno\":0,\"data\":{\"status\":" + (weiboBound.contains(token) ? 1 : 0)
					+ ",\"bindurl\":" + quote("http://relation.gamebox.360.cn/11/sinaweibo/bind?access_token=" + token)
					+ "}}";
		} else if (call.equals("user/setprivacy")) {
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String> e : x.entrySet()) {
				if (!e.getKey().matches("access_token|sdkver|mid")) {
					privacy.put(token + "/" + e.getKey(), e.getValue());
				}
			}
			for (Map.Entry<String, String> e : privacy.entrySet()) {
				if (e.getKey().startsWith(token + "/")) {
					data.append(data.length() > 0 ? "," : "").append(quote(e.getKey().substring(token.length() + 1)))
							.append(':').append(quote(e.getValue()));
				}
			}
			answer = "{\"errno\":0,\"data\":{" + data + "}}";
		} else {
			return null;
		}
		try {
			return f.xor(key, answer.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<String> list(String key, String separator) {
		String value = data.getProperty(key, "");
		List<String> items = new ArrayList<String>();
		for (String item : value.split(separator)) {
			if (item.length() > 0) {
				items.add(item);
			}
		}
		return items;
	}

	private List<String> players() {
		List<String> players = new ArrayList<String>();
		for (int i = 1; data.containsKey("player." + i); i++) {
			players.add(data.getProperty("player." + i));
		}
		return players;
	}

	private static String array(List<String> items) {
		StringBuilder b = new StringBuilder("[");
		for (String item : items) {
			b.append(b.length() > 1 ? "," : "").append(quote(item));
		}
		return b.append(']').toString();
	}

	private static String ok(String body) {
		return "{\"code\":0,\"body\":" + body + "}";
	}

	/** The same id for the same access token. */
	private synchronized String qihooLogin(String token) {
		if (empty(token)) {
			return error(1, "access_token is missing");
		}
		String id = qihooIds.get(token);
		if (id == null) {
			id = String.valueOf(2000000000L + qihooIds.size() + 1);
			qihooIds.put(token, id);
		}
		return "{\"id\":" + quote(id) + "}";
	}

	/** The goods token URL that the Midas pay opens, built from the order's values. */
	private String buyGoodsUrl(Map<String, String> f) {
		if (empty(f.get("openid")) || empty(f.get("openkey"))) {
			return error(1001, "openid and openkey are required");
		}
		String[] item = String.valueOf(f.get("payitem")).split("\\*");
		StringBuilder params = new StringBuilder("/v1/r/" + f.get("appid") + "/mobile_goods_info?token_id=");
		params.append(Integer.toHexString((f.get("openid") + f.get("payitem") + f.get("openkey")).hashCode()));
		params.append("&openid=").append(f.get("openid")).append("&payitem=").append(f.get("payitem"));
		params.append("&goodsmeta=").append(f.get("goodsmeta")).append("&pf=").append(f.get("pf"));
		params.append("&session_type=").append(f.get("session_type")).append("&amt=")
				.append(item.length > 1 ? item[1] : "");
		return "{\"ret\":0,\"data\":{\"url_params\":" + quote(params.toString()) + "}}";
	}

	static String error(int code, String msg) {
		return "{\"errno\":" + code + ",\"code\":" + code + ",\"errmsg\":" + quote(msg) + "}";
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		if (empty(s)) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
