// Stand-in for the Elnera account server (a sign-in service): a small HTTP server on loopback that
// answers the requests of com.elnera.sdk.net.HttpUtil with in-memory accounts; a POST's parameters
// come as a form body, and the password change takes only a POST. Answers are JSON; errors carry
// {"msg": ...}: 401 bad login, 403 unknown game, 400 bad code, 405 password change not POSTed,
// 416 wrong old password, 417 unknown token. Phone codes are printed. It takes the port, game id
// and app key from the SDK's settings file:
//   java -cp target/classes accountserver.AccountServer [src/main/assets/elnera_sdk.properties]
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AccountServer implements HttpHandler {
	private static class Account {
		String name, password, phone = "", email = "";
	}

	private final HttpServer server;
	private final String gameId;
	private final String appKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> phoneCodes = new HashMap<String, String>();
	private final List<String> events = new ArrayList<String>();

	/** Listens on loopback at the port of the settings' "server" address. */
	public AccountServer(Properties settings) throws IOException {
		gameId = settings.getProperty("gameId");
		appKey = settings.getProperty("appKey");
		int port = URI.create(settings.getProperty("server")).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		settings.load(new InputStreamReader(new FileInputStream(
				args.length > 0 ? args[0] : "src/main/assets/elnera_sdk.properties"), "UTF-8"));
		new AccountServer(settings);
		System.out.println("account server on " + settings.getProperty("server"));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addAccount(String name, String password) {
		Account account = new Account();
		account.name = name;
		account.password = password;
		accounts.put(name, account);
	}

	/** The last code sent to this phone. */
	public synchronized String phoneCode(String phone) {
		return phoneCodes.get(phone);
	}

	public synchronized String password(String name) {
		return accounts.get(name).password;
	}

	public synchronized String phone(String name) {
		return accounts.get(name).phone;
	}

	public synchronized String email(String name) {
		return accounts.get(name).email;
	}

	public synchronized List<String> events() {
		return new ArrayList<String>(events);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> q = query(post ? body(exchange) : exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		Account user = tokens.containsKey(q.get("token")) && tokens.get(q.get("token")).equals(q.get("name"))
				? accounts.get(q.get("name")) : null;
		if (path.equals("/init")) {
			boolean known = gameId.equals(q.get("gameId")) && appKey.equals(q.get("appKey"));
			status = known ? 200 : 403;
			body = known ? json("gameId", gameId, "serverTime", String.valueOf(System.currentTimeMillis()))
					: json("msg", "游戏未授权");
		} else if (path.equals("/advert")) {
			events.add(q.get("event"));
			body = json("msg", "ok");
		} else if (path.equals("/gamecenter")) {
			respond(exchange, 200, "text/html", "<html><body><h1>游戏中心</h1><p>page " + q.get("type")
					+ "</p></body></html>");
			return;
		} else if (path.equals("/login")) {
			Account account = accounts.get(q.get("name"));
			if (account != null && account.password.equals(q.get("password"))) {
				body = session(account, false);
			} else {
				status = 401;
				body = json("msg", "账号或密码错误");
			}
		} else if (path.equals("/visitor")) {
			String name;
			do {
				name = "zqw" + (100000000 + random.nextInt(900000000));
			} while (accounts.containsKey(name));
			addAccount(name, Long.toString(Math.abs(random.nextLong()), 36));
			body = session(accounts.get(name), true);
		} else if (path.equals("/wxlogin")) {
			String code = q.get("code");
			if (code == null || code.isEmpty()) {
				status = 400;
				body = json("msg", "授权码无效");
			} else {
				String name = "wx_" + code;
				if (!accounts.containsKey(name)) {
					addAccount(name, UUID.randomUUID().toString());
				}
				body = session(accounts.get(name), false);
			}
		} else if (user == null) {
			status = 417;
			body = json("msg", "登录已失效");
		} else if (path.equals("/phonecode")) {
			String code = String.valueOf(100000 + random.nextInt(900000));
			phoneCodes.put(q.get("phone"), code);
			System.out.println("account server: code for " + q.get("phone") + ": " + code);
			body = json("msg", "ok");
		} else if (path.equals("/bindphone")) {
			boolean right = q.get("code").equals(phoneCodes.get(q.get("phone")));
			if (right) {
				user.phone = q.get("phone");
				phoneCodes.remove(user.phone);
			}
			status = right ? 200 : 400;
			body = json("msg", right ? "ok" : "验证码错误");
		} else if (path.equals("/bindemail")) {
			user.email = q.get("email");
			body = json("msg", "ok");
		} else if (path.equals("/password") && !post) {
			status = 405;
			body = json("msg", "请求方式错误");
		} else if (path.equals("/password")) {
			boolean right = user.password.equals(q.get("oldPassword"));
			if (right) {
				user.password = q.get("newPassword");
			}
			status = right ? 200 : 416;
			body = json("msg", right ? "ok" : "旧密码错误");
		} else {
			status = 404;
			body = json("msg", "no such request");
		}
		respond(exchange, status, "application/json", body);
	}

	private String session(Account account, boolean withPassword) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account.name);
		return json("name", account.name, "token", token, "phone", account.phone, "email", account.email,
				"password", withPassword ? account.password : null);
	}

	private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A flat JSON object of string members; null values are left out. */
	private static String json(String... members) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < members.length; i += 2) {
			if (members[i + 1] == null) continue;
			json.append(json.length() > 1 ? "," : "").append('"').append(members[i]).append("\":\"")
					.append(members[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}
}
