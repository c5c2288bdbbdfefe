// Stand-in for the company's web service: a small local replacement of its API and its OAuth sign-in.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings (system properties): stubserver.host (127.0.0.1), stubserver.port (8089, or the first argument),
 * stubserver.users (stubs/stubserver/users.tsv), stubserver.shapes (src/main/assets/shapes),
 * stubserver.baselineTests (3), stubserver.tokenSeconds (86400).
 * The app's auth URL is http://host:port/auth and its API URL http://host:port/employeemobileservice.
 */
public class StubServer {

	static final Pattern API_PATH = Pattern.compile("^(.*?)(__1_1|_1_1)(/.*)$");
	static final Pattern SURVEY_SAVE = Pattern.compile("/survey/(pretest|posttest)/(-?\\d+)");
	static final String[][] LANGUAGES = {{"101901", "English", "en-US"}, {"101902", "Français", "fr-FR"},
			{"101903", "Español", "es-ES"}, {"101904", "Português", "pt-PT"}, {"101905", "Afrikaans", "af-ZA"}};

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, StubUser> users;
	private final StubTests tests;
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, StubUser> refreshTokens = new HashMap<>();
	private final long tokenSeconds = Long.getLong("stubserver.tokenSeconds", 86400);
	private final String eulaDate = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
	private final SecureRandom random = new SecureRandom();

	record Token(StubUser user, long expires) {
	}

	static class Reply {
		final int code;
		final String body;

		Reply(int code, JsonObject body) {
			this.code = code;
			this.body = body.toString();
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8089));
		String base = "http://" + System.getProperty("stubserver.host", "127.0.0.1") + ":" + server.getPort();
		System.out.println("Stand-in web service: auth URL " + base + "/auth, API URL " + base + "/employeemobileservice");
	}

	// Port 0 takes a free port; getPort() tells which.
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		users = StubUser.load(Paths.get(System.getProperty("stubserver.users", "stubs/stubserver/users.tsv")));
		tests = new StubTests(new File(System.getProperty("stubserver.shapes", "src/main/assets/shapes")), Integer.getInteger("stubserver.baselineTests", 3));
		http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.host", "127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Matcher api = API_PATH.matcher(path);
			synchronized (this) {
				if (path.endsWith("/oauth/token"))
					reply = token(query(body));
				else if (api.matches())
					reply = api(exchange, api.group(3), body);
				else
					reply = new Reply(200, envelope()); // the app's probe of its API URL
			}
		} catch (RuntimeException e) {
			reply = new Reply(400, error(String.valueOf(e)));
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
		exchange.sendResponseHeaders(reply.code, head ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head)
				out.write(bytes);
		}
	}

	// Password grant ("company|email") and refresh grant; any client credentials are accepted.
	private Reply token(Map<String, String> form) {
		StubUser user = null;
		if ("refresh_token".equals(form.get("grant_type"))) {
			user = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
			if (user == null)
				return new Reply(400, oauthError("invalid_grant", "Unknown refresh token."));
		} else if ("password".equals(form.get("grant_type"))) {
			String name = form.getOrDefault("username", "");
			int bar = name.indexOf('|');
			StubUser found = bar < 0 ? null : users.get(StubUser.login(name.substring(0, bar), name.substring(bar + 1).trim()));
			if (found != null && found.password.equals(form.get("password")))
				user = found;
			if (user == null)
				return new Reply(400, oauthError("101601", "Invalid user or password."));
		} else {
			return new Reply(400, oauthError("unsupported_grant_type", "Use the password grant."));
		}
		String access = secret(), refresh = secret();
		tokens.put(access, new Token(user, System.currentTimeMillis() + tokenSeconds * 1000));
		refreshTokens.put(refresh, user);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", access);
		o.addProperty("token_type", "bearer");
		o.addProperty("expires_in", tokenSeconds);
		o.addProperty("refresh_token", refresh);
		o.addProperty("scope", "api");
		return new Reply(200, o);
	}

	private Reply api(HttpExchange exchange, String route, String body) {
		String r = route.toLowerCase(Locale.ROOT).replaceAll("(.)/$", "$1");
		String call = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + r;
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (call.equals("POST /demo/generatenewuser"))
			return demoUser(in);
		StubUser u = bearer(exchange.getRequestHeaders().getFirst("Authorization"));
		if (u == null)
			return new Reply(401, error("Authorization has been denied for this request."));
		JsonObject o = envelope();
		Matcher survey = SURVEY_SAVE.matcher(r);
		if (call.equals("GET /login")) {
			int selected = languageKey(q.get("Culture"));
			o.addProperty("CompanyName", u.companyName);
			o.addProperty("isPrismCompany", u.prism);
			o.addProperty("MinimumTestVersion", 1);
			o.addProperty("SelectedLanguageKey", selected > 0 ? selected : u.languageKey);
			JsonArray languages = new JsonArray();
			for (String[] l : LANGUAGES) {
				JsonObject language = StubUser.choice(Integer.parseInt(l[0]), l[1]);
				language.addProperty("CultureCode", l[2]);
				languages.add(language);
			}
			o.add("Languages", languages);
			o.addProperty("LoginFieldsToShow", 3);
			o.addProperty("LoginLabel", "Company ID");
			o.addProperty("LoginText", "");
		} else if (call.equals("POST /common/serviceusersettings")) {
			u.hourOffset = number(in, "hourOffset", 0);
			u.minuteOffset = number(in, "minuteOffset", 0);
			u.languageKey = number(in, "languageKey", 0) > 0 ? number(in, "languageKey", 0) : u.languageKey;
			o.addProperty("NeedNewToken", false);
			o.addProperty("UserName", u.userName);
		} else if (call.equals("GET /login/eula")) {
			o.addProperty("Approved", u.eulaAccepted);
			o.addProperty("Text", u.eulaText);
			o.addProperty("AcceptanceAgreementId", StubUser.EULA_ID);
			o.addProperty("CreatedOn", eulaDate);
		} else if (call.equals("POST /login/posteula")) {
			if (number(in, "Id", 0) == StubUser.EULA_ID && in.has("Accepted") && in.get("Accepted").getAsBoolean())
				u.eulaAccepted = true;
		} else if (call.equals("GET /baseline")) {
			o = tests.baseline(u);
		} else if (call.equals("GET /test") || call.equals("GET /test/practice")) {
			o = tests.newTest(r.endsWith("practice"));
		} else if (call.equals("POST /test") || call.equals("POST /test/offline")) {
			o = tests.save(u, in, r.endsWith("offline"));
		} else if (call.equals("GET /survey/pretest") || call.equals("GET /survey/posttest")) {
			o.add("Questions", r.endsWith("pretest") ? u.preSurvey : u.postSurvey);
		} else if (call.startsWith("POST ") && survey.matches()) {
			u.surveyAnswers.put(survey.group(1) + "/" + survey.group(2), StubTests.array(in, "results"));
		} else if (call.equals("GET /test/sleepquestions")) {
			JsonArray questions = new JsonArray();
			for (int i = 0; i < StubUser.SLEEP_LEVELS.length; i++) {
				JsonObject question = new JsonObject();
				question.addProperty("Id", StubUser.SLEEP_LEVELS[i][0]);
				question.addProperty("Question", StubUser.SLEEP_TEXTS[i]);
				questions.add(question);
			}
			o.add("SleepQuestions", questions);
		} else if (call.equals("POST /test/savesleepquestion")) {
			u.sleepAnswer = number(in, "sleepQuestionId", 0);
		} else if (call.equals("POST /test/acceptcountermeasures")) {
			StubTests.Result latest = null;
			for (StubTests.Result result : u.results.values())
				latest = result;
			JsonArray ids = StubTests.array(in, "counterMeasureIds");
			if (latest != null) {
				latest.acceptedCounterMeasures = new int[ids.size()];
				for (int i = 0; i < ids.size(); i++)
					latest.acceptedCounterMeasures[i] = ids.get(i).getAsInt();
			}
		} else if (call.equals("POST /testsearch")) {
			o = tests.search(u, in);
		} else if (call.equals("POST /demo/getintouch")) {
			u.contacts.add(in);
		} else {
			return new Reply(404, error("No such call: " + call));
		}
		return new Reply(200, o);
	}

	// A new demo user with its own state, who can sign in straight away.
	private Reply demoUser(JsonObject in) {
		String id;
		do {
			id = "demo-" + secret().substring(0, 6);
		} while (users.containsKey(StubUser.login("DEMO", id)));
		StubUser d = new StubUser(users.size() + 1, "DEMO", id, secret().substring(0, 8), "Demo Company", "Demo User", false);
		d.languageKey = Math.max(101901, languageKey(in.has("culture") ? in.get("culture").getAsString() : null));
		d.hourOffset = number(in, "hourOffset", 0);
		d.minuteOffset = number(in, "minuteOffset", 0);
		users.put(d.login(), d);
		JsonObject o = envelope();
		o.addProperty("CompanyID", d.company);
		o.addProperty("UserID", d.email);
		o.addProperty("Password", d.password);
		return new Reply(200, o);
	}

	private StubUser bearer(String header) {
		if (header == null || !header.trim().toLowerCase(Locale.ROOT).startsWith("bearer"))
			return null;
		Token token = tokens.get(header.trim().substring(6).trim());
		return token == null || token.expires() < System.currentTimeMillis() ? null : token.user();
	}

	// Language key of a culture such as "fr-FR" by its language part; 0 when unknown.
	static int languageKey(String culture) {
		for (String[] l : LANGUAGES)
			if (culture != null && culture.length() >= 2 && l[2].regionMatches(true, 0, culture, 0, 2))
				return Integer.parseInt(l[0]);
		return 0;
	}

	private String secret() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 24; i++)
			s.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
		return s.toString();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static int number(JsonObject in, String name, int otherwise) {
		JsonElement e = in.get(name);
		return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
	}

	static JsonObject envelope() {
		JsonObject o = new JsonObject();
		o.addProperty("IsSuccessful", true);
		return o;
	}

	static JsonObject error(String message) {
		JsonObject o = new JsonObject(), e = new JsonObject();
		e.addProperty("Message", message);
		e.add("StackTrace", JsonNull.INSTANCE);
		o.addProperty("IsSuccessful", false);
		o.add("Error", e);
		return o;
	}

	static JsonObject oauthError(String code, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("error", code);
		o.addProperty("error_description", description);
		return o;
	}
}
