package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** What the replacement server keeps for a user, read by the job tests. */
public class ServerState {

	static StubUser user(StubServer server, String company, String email) throws Exception {
		Field users = StubServer.class.getDeclaredField("users");
		users.setAccessible(true);
		return ((Map<?, StubUser>) users.get(server)).get(StubUser.login(company, email));
	}

	/** The countermeasures accepted for the user's latest result. */
	public static int[] acceptedCounterMeasures(StubServer server, String company, String email) throws Exception {
		StubTests.Result latest = null;
		for (StubTests.Result result : user(server, company, email).results.values())
			latest = result;
		return latest.acceptedCounterMeasures;
	}

	/** The survey answers saved for a test, by "pretest/" or "posttest/" and the test key. */
	public static JsonArray surveyAnswers(StubServer server, String company, String email, String survey) throws Exception {
		return user(server, company, email).surveyAnswers.get(survey);
	}

	public static List<JsonObject> contacts(StubServer server, String company, String email) throws Exception {
		return user(server, company, email).contacts;
	}
}
