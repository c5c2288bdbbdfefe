// Stand-in for the company's web service: one user of the replacement server and everything it keeps for that user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StubUser {

	static final int EULA_ID = 1;
	// Sleep options {Id, fatigue level}: fewer hours of sleep give a lower level (5 is best).
	static final int[][] SLEEP_LEVELS = {{1, 2}, {2, 4}, {3, 5}};
	static final String[] SLEEP_TEXTS = {"Less than 5 hours", "5 to 7 hours", "More than 7 hours"};
	static final String[] COUNTER_MEASURES = {"Take a 10-minute break", "Drink a glass of water", "Get some fresh air",
			"Tell your supervisor how you feel", "Swap to a less demanding task for an hour"};

	final int key;
	final String company, email, password, companyName, userName;
	final boolean prism;

	String eulaText;
	boolean eulaAccepted;
	int languageKey = 101901, hourOffset, minuteOffset;
	final JsonArray preSurvey = survey(1), postSurvey = survey(2);
	final Map<String, JsonArray> surveyAnswers = new HashMap<>();
	Integer sleepAnswer;
	final List<JsonObject> contacts = new ArrayList<>();
	// Saved results by test key, in the order they came in.
	final Map<Integer, StubTests.Result> results = new LinkedHashMap<>();
	final List<BigDecimal> baselineScores = new ArrayList<>();
	BigDecimal baseline;
	int completedTests;

	StubUser(int key, String company, String email, String password, String companyName, String userName, boolean prism) {
		this.key = key;
		this.company = company;
		this.email = email;
		this.password = password;
		this.companyName = companyName;
		this.userName = userName;
		this.prism = prism;
		eulaText = "End user licence agreement\n\n" + companyName + " lets " + userName + " use this fitness-for-work test."
				+ " Your test results are stored by " + companyName + " and shown to your supervisor."
				+ " Do not take the test for somebody else.";
	}

	static String login(String company, String email) {
		return (company + "|" + email).toLowerCase(Locale.ROOT);
	}

	String login() {
		return login(company, email);
	}

	static Map<String, StubUser> load(Path file) throws IOException {
		Map<String, StubUser> users = new LinkedHashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 6)
				continue;
			StubUser u = new StubUser(users.size() + 1, f[0].trim(), f[1].trim(), f[2], f[3], f[4], Boolean.parseBoolean(f[5].trim()));
			users.put(u.login(), u);
		}
		return users;
	}

	// Pre-test (type 1) and post-test (type 2) questions; keys are positive, unique and stable.
	static JsonArray survey(int type) {
		String[][] questions = type == 1
				? new String[][] {{"Have you had any alcohol in the last 12 hours?", "Yes", "No"},
						{"Are you taking medicine that can make you drowsy?", "Yes", "No"}}
				: new String[][] {{"How did you feel during the test?", "Alert", "Tired", "Unwell"}};
		JsonArray list = new JsonArray();
		for (int q = 0; q < questions.length; q++) {
			JsonObject question = choice(type * 10 + q + 1, questions[q][0]);
			JsonArray answers = new JsonArray();
			for (int a = 1; a < questions[q].length; a++)
				answers.add(choice((type * 10 + q + 1) * 10 + a, questions[q][a]));
			question.add("Answers", answers);
			list.add(question);
		}
		return list;
	}

	static JsonObject choice(int key, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("Key", key);
		o.addProperty("Desc", desc);
		return o;
	}
}
