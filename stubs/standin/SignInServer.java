// Stand-in for the sign-in servers (the integration, auth and Google App Engine login hosts, and
// the maintenance JSON): HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, reached through the JVM
// hosts file in stubs/. Every answer comes from state that the requests build: registration makes
// the account, login checks the stored password hash, and only tokens issued here are accepted.
// Maintenance is off unless a test's own call turns it on.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer {

	private static SignInServer instance;
	private HttpServer https;
	private HttpServer http;

	/** A mail account: its password hash and the galnenia ID it belongs to. */
	private static class Account {
		String passwordHash;
		String galneniaId;
	}

	private final Map<String, Account> mailAccounts = new HashMap<String, Account>();
	/** Galnenia ID of each Google account, Facebook token and issued token. */
	private final Map<String, String> googleIds = new HashMap<String, String>();
	private final Map<String, String> facebookIds = new HashMap<String, String>();
	private final Map<String, String> platformTokens = new HashMap<String, String>();
	private final Map<String, String> masterTokens = new HashMap<String, String>();
	/** Google account name of each issued "ah" token and each login cookie. */
	private final Map<String, String> googleTokens = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private volatile boolean maintenance = false;
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1000000001L;

	/** Starts the servers once for this process; later calls return the same one, emptied. */
	public static synchronized SignInServer start() throws Exception {
		if (instance == null) {
			instance = new SignInServer();
			instance.listen();
		}
		instance.reset();
		return instance;
	}

	private void listen() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/signin-server.p12")) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		this.https = https;
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Test call: the servers stop answering; the next start() starts them anew. */
	public static synchronized void stop() {
		if (instance != null) {
			instance.https.stop(0);
			instance.http.stop(0);
			instance = null;
		}
	}

	private synchronized void reset() {
		mailAccounts.clear();
		googleIds.clear();
		facebookIds.clear();
		platformTokens.clear();
		masterTokens.clear();
		googleTokens.clear();
		sessions.clear();
		maintenance = false;
	}

	/** Test call: the maintenance JSON reports maintenance. */
	public void setMaintenance(boolean on) {
		maintenance = on;
	}

	/** Test call: Google issues an "ah" token for this account, as a device's AccountManager holds. */
	public synchronized String issueGoogleToken(String googleAccount) {
		String token = newToken();
		googleTokens.put(token, googleAccount);
		return token;
	}

	/** Test call: a token issued here is no longer accepted. */
	public synchronized void revoke(String token) {
		platformTokens.remove(token);
		masterTokens.remove(token);
	}

	/** Test call: whether a Facebook access token is linked to a galnenia ID. */
	public synchronized boolean isFacebookLinked(String accessToken) {
		return facebookIds.containsKey(accessToken);
	}

	private String newGalneniaId() {
		return Long.toString(nextId++);
	}

	private String newToken() {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			token.append(Character.forDigit(random.nextInt(16), 16));
		}
		return token.toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			answer = answer(exchange, exchange.getRequestURI().getPath(), params);
			if (answer == null) {
				status = 401;
				answer = "";
			}
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		if (exchange.getResponseHeaders().containsKey("Location")) {
			exchange.sendResponseHeaders(302, -1);
		} else {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The body for a path, or null for an unauthorised request. */
	private synchronized String answer(HttpExchange exchange, String path, Map<String, String> p) throws JSONException {
		switch (path) {
		case "/auth_integration/authMaintenance.json":
		case "/auth_integration/authMaintenanceTest.json":
			return "{\"status\":" + maintenance + "}";
		case "/checkAuth":
		case "/iphone/auth_check":
			return Boolean.toString(platformTokens.containsKey(p.get("at")));
		case "/getAsoid":
		case "/iphone/getAsoid":
			return platformTokens.containsKey(p.get("at")) ? platformTokens.get(p.get("at")) : "";
		case "/_ah/login": {
			String account = googleTokens.get(p.get("auth"));
			if (account == null) {
				return null;
			}
			String cookie = newToken();
			sessions.put(cookie, account);
			exchange.getResponseHeaders().add("Set-Cookie", "ACSID=" + cookie + "; Path=/");
			exchange.getResponseHeaders().add("Location", p.get("continue"));
			return "";
		}
		case "/authcreate": {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String account = cookie == null ? null : sessions.get(cookie.replaceFirst("^.*ACSID=", "").replaceFirst(";.*$", ""));
			if (account == null) {
				return null;
			}
			if (!googleIds.containsKey(account)) {
				googleIds.put(account, newGalneniaId());
			}
			String token = newToken();
			platformTokens.put(token, googleIds.get(account));
			return token;
		}
		case "/registrationPrepareMail":
			return registration(p);
		case "/requestPasswordReset":
			return result(mailAccounts.containsKey(p.get("account")) ? "00000" : "20002");
		case "/requestMailAccountRevise":
			return mailRevise(p);
		case "/getIntegrationAuth":
			return integrationAuth(p);
		case "/getLegacyAuth":
			return result(masterTokens.containsKey(p.get("token")) ? "20003" : "10003");
		case "/checkIntegrationAuth":
			return new JSONObject().put("status", masterTokens.containsKey(p.get("token"))).toString();
		case "/getIntegrationId":
			return masterTokens.containsKey(p.get("token")) ? new JSONObject().put("integration_id", masterTokens.get(p.get("token"))).toString() : "{}";
		default:
			return null;
		}
	}

	private static String result(String code) throws JSONException {
		return new JSONObject().put("result", "00000".equals(code)).put("result_code", code).toString();
	}

	private String registration(Map<String, String> p) throws JSONException {
		String mail = p.get("mail_address");
		if (mail == null || mail.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
			return result("10001");
		}
		if (mailAccounts.containsKey(mail)) {
			return result("40001");
		}
		Account account = new Account();
		account.passwordHash = p.get("password");
		// A signed-in player's ID gets the mail login; a second mail for one ID is refused.
		String galneniaId = platformTokens.get(p.get("galnenia_token"));
		if (galneniaId != null && galneniaId.equals(p.get("galnenia_id"))) {
			for (Account other : mailAccounts.values()) {
				if (other.galneniaId.equals(galneniaId)) {
					return result("40002");
				}
			}
			account.galneniaId = galneniaId;
		} else {
			account.galneniaId = newGalneniaId();
		}
		mailAccounts.put(mail, account);
		return result("00000");
	}

	private String mailRevise(Map<String, String> p) throws JSONException {
		Account account = mailAccounts.get(p.get("mail_address"));
		if (account == null) {
			return result("20001");
		}
		if (!account.passwordHash.equals(p.get("password"))) {
			return result("40004");
		}
		if (mailAccounts.containsKey(p.get("after_mail_address"))) {
			return result("40001");
		}
		mailAccounts.remove(p.get("mail_address"));
		account.passwordHash = p.get("after_password");
		mailAccounts.put(p.get("after_mail_address"), account);
		return result("00000");
	}

	private String integrationAuth(Map<String, String> p) throws JSONException {
		String galneniaId = null;
		if ("mail".equals(p.get("auth_type_code"))) {
			Account account = mailAccounts.get(p.get("account"));
			if (account != null && account.passwordHash.equals(p.get("password"))) {
				galneniaId = account.galneniaId;
			}
		} else if ("facebook".equals(p.get("auth_type_code"))) {
			String linking = platformTokens.get(p.get("galnenia_token"));
			if (linking != null && linking.equals(p.get("galnenia_id"))) {
				facebookIds.put(p.get("access_token"), linking);
			}
			galneniaId = facebookIds.get(p.get("access_token"));
		}
		if (galneniaId == null) {
			return new JSONObject().put("status", false).toString();
		}
		String master = newToken();
		String platform = newToken();
		masterTokens.put(master, galneniaId);
		platformTokens.put(platform, galneniaId);
		return new JSONObject().put("status", true).put("ban", false)
				.put("master", new JSONObject().put("status", true).put("token", master).put("remaining_time", 3600))
				.put("android", new JSONObject().put("status", true).put("token", platform).put("remaining_time", 3600)).toString();
	}
}
