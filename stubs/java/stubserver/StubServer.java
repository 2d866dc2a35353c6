// Replacement of the payment server (and of the other servers the code names), for this machine
// only: http and https on 127.0.0.1, reached through stubs/hosts. Run on its own with
//   java -Dstubs.keystore=target/stubs-keystore.p12 -Dstubs.pass=stubpass -cp target/classes stubserver.StubServer
package stubserver;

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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
	private static HttpServer http;
	private static HttpsServer https;
	private final Map<String, String> qihooIds = new HashMap<String, String>();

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
		return null;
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
		return "{\"errno\":" + code + ",\"errmsg\":" + quote(msg) + "}";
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
