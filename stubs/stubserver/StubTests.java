// Stand-in for the company's web service: makes the tests it hands out and scores the results sent back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StubTests {

	static final int CONFIG_KEY = 12, SHAPES_PER_ITEM = 5, MEMORY_IMAGES = 4, MEMORY_ITEMS = 2, WINDOW_MS = 3600000, MAX_ABORTS = 3;
	static final int[] BINS = {101, 101, 102, 102, 201, 201, 202, 202, 203, 203};
	static final int IMPAIRED = 101101, PASS = 101102, BASELINING = 101103, CORRECT = 10101, FAILED = 10102, NOT_ANSWERED = 10103;
	static final BigDecimal FIRST_DIFF = new BigDecimal("0.2"), SECOND_DIFF = new BigDecimal("0.1"), MIN_PASS = new BigDecimal("0.25"),
			SCORING_PT = new BigDecimal("0.5"), SCORING_PW = BigDecimal.ONE, SCORING_WT = BigDecimal.ONE;
	static final DateTimeFormatter TIME_IN = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd['T'][' ']HH:mm[:ss]")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
			.appendPattern("[XXX][XX][X]").toFormatter();
	static final DateTimeFormatter TIME_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

	static class Result {
		int testKey, status, abortReason;
		Integer sleepAnswer;
		boolean completed;
		OffsetDateTime start;
		BigDecimal score, baseline;
		int[] acceptedCounterMeasures;
		JsonObject reply;
	}

	final int minimumTestsForBaseline;
	final List<Integer> shapes = new ArrayList<>();
	final Map<String, List<Integer>> families = new TreeMap<>();
	// Issued test key -> number of pages the user answers (shape items plus memory select pages).
	final Map<Integer, Integer> issued = new HashMap<>();
	final Random random = new Random();
	int nextTestKey = 5001, nextItemKey = 1;

	// Shape ids come from the app's images: "164.png" is shape 164, "M523.png" is family "M52" shape 3.
	StubTests(File shapeDir, int minimumTestsForBaseline) {
		this.minimumTestsForBaseline = minimumTestsForBaseline;
		String[] names = shapeDir.list();
		Pattern memory = Pattern.compile("([A-Za-z]\\w*)(\\d)\\.png");
		for (String name : names == null ? new String[0] : names) {
			Matcher m = memory.matcher(name);
			if (name.matches("\\d+\\.png"))
				shapes.add(Integer.parseInt(name.substring(0, name.length() - 4)));
			else if (m.matches())
				families.computeIfAbsent(m.group(1), f -> new ArrayList<>()).add(Integer.parseInt(m.group(2)));
		}
		families.values().removeIf(list -> list.size() < MEMORY_IMAGES);
		// Without images, fall back to the shapes the app's own tutorial uses.
		if (shapes.size() < 2)
			shapes.addAll(Arrays.asList(162, 164));
		if (families.isEmpty())
			families.put("M51", Arrays.asList(1, 2, 3, 4));
	}

	JsonObject baseline(StubUser u) {
		JsonObject o = StubServer.envelope();
		o.addProperty("TestConfigKey", CONFIG_KEY);
		o.add("Baseline", decimal(u.baseline));
		o.add("FirstTestBaseLineDifference", decimal(FIRST_DIFF));
		o.add("SecondTestBaseLineDifference", decimal(SECOND_DIFF));
		o.addProperty("TestWindowMilliseconds", WINDOW_MS);
		o.add("MinPassScore", decimal(MIN_PASS));
		o.addProperty("MaxAborts", MAX_ABORTS);
		o.add("ScoringPT", decimal(SCORING_PT));
		o.add("ScoringPW", decimal(SCORING_PW));
		o.add("ScoringWT", decimal(SCORING_WT));
		return o;
	}

	// Each memorise page is followed by a share of the shape items, then by its select page.
	JsonObject newTest(boolean practice) {
		JsonObject o = StubServer.envelope();
		int testKey = nextTestKey++;
		List<Integer> bins = new ArrayList<>();
		for (int bin : BINS)
			bins.add(bin);
		Collections.shuffle(bins, random);
		JsonArray pages = new JsonArray(), items = new JsonArray(), memoryItems = new JsonArray();
		for (int m = 0; m < MEMORY_ITEMS; m++) {
			pages.add(101802);
			memoryItems.add(memoryItem());
			for (int i = m * BINS.length / MEMORY_ITEMS; i < (m + 1) * BINS.length / MEMORY_ITEMS; i++) {
				pages.add(101801);
				items.add(item(bins.get(i)));
			}
			pages.add(101803);
		}
		if (!practice)
			issued.put(testKey, items.size() + memoryItems.size());
		o.addProperty("TestKey", testKey);
		o.addProperty("TestConfigKey", CONFIG_KEY);
		o.add("PageContent", pages);
		o.add("TestItems", items);
		o.add("MemoryItems", memoryItems);
		o.addProperty("QuestionTimeLimitMilliseconds", 5000);
		o.addProperty("MemoryQuestionTimeLimitMilliseconds", 3000);
		o.addProperty("MemoryAnswerTimeLimitMilliseconds", 5000);
		o.addProperty("MaxConsecutiveWrong", 3);
		o.addProperty("MaxConsecutiveTimeout", 3);
		o.addProperty("MinConsecutiveTimeMilliseconds", 200);
		o.addProperty("MaxAborts", MAX_ABORTS);
		o.addProperty("DiscRotationSpeed", 6);
		o.addProperty("ShapeTumbleSpeed", 20);
		o.addProperty("PropellorRotationSpeed", 14);
		o.addProperty("BaseLineMessage", "");
		return o;
	}

	// Bins 101/102: one image shows a different shape; bins 201-203: all images show the same shape.
	JsonObject item(int bin) {
		int dominant = shapes.get(random.nextInt(shapes.size())), different = dominant;
		while (bin < 200 && different == dominant)
			different = shapes.get(random.nextInt(shapes.size()));
		int odd = random.nextInt(SHAPES_PER_ITEM);
		JsonArray images = new JsonArray();
		for (int i = 0; i < SHAPES_PER_ITEM; i++) {
			JsonObject image = new JsonObject();
			image.addProperty("UseDominant", bin > 200 || i != odd);
			image.addProperty("RotateAngle", random.nextInt(360));
			images.add(image);
		}
		JsonObject o = new JsonObject();
		o.addProperty("Key", nextItemKey++);
		o.addProperty("DominantShape", dominant);
		o.addProperty("DifferentShape", different);
		o.add("Images", images);
		o.addProperty("DelayMS", 500 + random.nextInt(1000));
		o.addProperty("Bin", bin);
		return o;
	}

	// Four different shapes of one family; the one to remember is at ImageToRememberIndex.
	JsonObject memoryItem() {
		List<String> names = new ArrayList<>(families.keySet());
		String family = names.get(random.nextInt(names.size()));
		List<Integer> familyShapes = new ArrayList<>(families.get(family));
		Collections.shuffle(familyShapes, random);
		JsonArray images = new JsonArray();
		for (int i = 0; i < MEMORY_IMAGES; i++) {
			JsonObject image = new JsonObject();
			image.addProperty("Family", family);
			image.addProperty("Shape", familyShapes.get(i));
			image.addProperty("RotateAngle", random.nextInt(360));
			images.add(image);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ImageToRememberIndex", random.nextInt(MEMORY_IMAGES));
		o.add("Images", images);
		o.addProperty("MemorizationAngle", random.nextInt(360));
		o.addProperty("Bin", 301);
		return o;
	}

	// POST /Test and /Test/Offline: a repeated test key gets the first answer again.
	JsonObject save(StubUser u, JsonObject in, boolean offline) {
		Result r = new Result();
		r.testKey = StubServer.number(in, "testKey", 0);
		if (u.results.containsKey(r.testKey))
			return u.results.get(r.testKey).reply;
		JsonArray items = array(in, "results"), memory = array(in, "memoryResults");
		int answered = items.size() + memory.size();
		r.abortReason = StubServer.number(in, "abortReason", 0);
		r.start = time(in.has("startTime") ? in.get("startTime").getAsString() : null);
		r.sleepAnswer = u.sleepAnswer;
		u.sleepAnswer = null;
		r.completed = r.abortReason == 0 && answered > 0 && answered == issued.getOrDefault(r.testKey, answered)
				&& !(offline && StubServer.number(in, "impairmentStatus", -1) == 0);
		JsonObject o = StubServer.envelope();
		if (r.completed) {
			Result previous = null;
			for (Result old : u.results.values())
				if (old.completed && (previous == null || old.start.isAfter(previous.start)))
					previous = old;
			r.score = score(items, memory);
			r.baseline = u.baseline;
			u.completedTests++;
			if (u.baseline == null) {
				r.status = BASELINING;
				u.baselineScores.add(r.score);
				if (u.baselineScores.size() >= minimumTestsForBaseline) {
					BigDecimal sum = BigDecimal.ZERO;
					for (BigDecimal score : u.baselineScores)
						sum = sum.add(score);
					u.baseline = sum.divide(new BigDecimal(u.baselineScores.size()), 8, RoundingMode.HALF_UP);
				}
			} else {
				r.status = status(r, previous, u.baseline);
			}
		}
		boolean show = r.status == IMPAIRED || r.status == PASS;
		o.addProperty("ImpairmentStatus", r.status);
		o.addProperty("AbortReason", r.abortReason);
		o.addProperty("ShowStatus", show);
		o.add("PercentageResult", r.baseline == null || r.baseline.signum() == 0 || r.score == null ? JsonNull.INSTANCE
				: decimal(r.score.multiply(new BigDecimal(100)).divide(r.baseline, 1, RoundingMode.HALF_UP)));
		o.add("Score", decimal(r.score));
		o.addProperty("Bin", 0);
		o.addProperty("MinimumTestsForBaseline", minimumTestsForBaseline);
		o.addProperty("CompletedTests", u.completedTests);
		if (u.prism && show)
			o.add("PrismTestResult", prism(r));
		r.reply = o;
		u.results.put(r.testKey, r);
		return o;
	}

	// The app's own offline formula, so that online and offline scores agree; 0 when no time was taken.
	static BigDecimal score(JsonArray items, JsonArray memory) {
		BigDecimal[] count = new BigDecimal[3], seconds = new BigDecimal[3];
		Arrays.fill(count, BigDecimal.ZERO);
		Arrays.fill(seconds, BigDecimal.ZERO);
		for (JsonArray list : Arrays.asList(items, memory)) {
			for (JsonElement e : list) {
				JsonObject answer = e.getAsJsonObject();
				int code = StubServer.number(answer, "result", 0) - CORRECT;
				if (code < 0 || code > 2)
					continue;
				int ms = list == items ? StubServer.number(answer, "duration", 0)
						: StubServer.number(answer, "memoriseDuration", 0) + StubServer.number(answer, "selectDuration", 0);
				count[code] = count[code].add(BigDecimal.ONE);
				seconds[code] = seconds[code].add(new BigDecimal(ms).divide(new BigDecimal(1000)));
			}
		}
		BigDecimal numerator = count[0].subtract(count[FAILED - CORRECT].multiply(SCORING_PW)).subtract(count[NOT_ANSWERED - CORRECT].multiply(SCORING_PT));
		BigDecimal denominator = seconds[0].add(seconds[1].add(seconds[2]).multiply(SCORING_WT));
		if (denominator.signum() == 0)
			return BigDecimal.ZERO;
		try {
			return numerator.divide(denominator);
		} catch (ArithmeticException e) {
			return numerator.divide(denominator, 8, RoundingMode.HALF_UP);
		}
	}

	// The app's offline rule: a fail within the window of a previous fail uses the smaller difference.
	static int status(Result r, Result previous, BigDecimal baseline) {
		boolean retest = previous != null && previous.status == IMPAIRED && WINDOW_MS > 0
				&& r.start.toInstant().toEpochMilli() - previous.start.toInstant().toEpochMilli() <= WINDOW_MS;
		BigDecimal minPass = baseline.multiply(BigDecimal.ONE.subtract((retest ? SECOND_DIFF : FIRST_DIFF).abs())).min(MIN_PASS);
		return r.score.compareTo(minPass) < 0 ? IMPAIRED : PASS;
	}

	// Fatigue level from the sleep answer (none: 3), one lower when impaired; countermeasures up to level 4.
	static JsonObject prism(Result r) {
		int level = 3;
		for (int[] sleep : StubUser.SLEEP_LEVELS)
			if (r.sleepAnswer != null && sleep[0] == r.sleepAnswer)
				level = sleep[1];
		level = Math.max(1, Math.min(5, r.status == IMPAIRED ? level - 1 : level));
		JsonArray measures = new JsonArray();
		for (int i = 0; level <= 4 && i < Math.min(6 - level, StubUser.COUNTER_MEASURES.length); i++) {
			JsonObject m = new JsonObject();
			m.addProperty("Id", 301 + i);
			m.addProperty("Description", StubUser.COUNTER_MEASURES[i]);
			measures.add(m);
		}
		JsonObject o = new JsonObject();
		o.addProperty("FatigueStatus", level);
		o.addProperty("AcceptCount", measures.size() > 0 ? 1 : 0);
		o.add("CounterMeasures", measures);
		return o;
	}

	// POST /TestSearch: the user's own results, newest start time first.
	JsonObject search(StubUser u, JsonObject in) {
		Set<Integer> statuses = null;
		if (in.has("status")) {
			statuses = new HashSet<>();
			for (JsonElement e : in.getAsJsonArray("status"))
				statuses.add(e.getAsInt());
		}
		List<Result> found = new ArrayList<>();
		for (Result r : u.results.values())
			if ((r.completed || !(in.has("completedTestOnly") && in.get("completedTestOnly").getAsBoolean()))
					&& (statuses == null || statuses.contains(r.status)))
				found.add(r);
		found.sort((a, b) -> b.start.compareTo(a.start));
		long size = StubServer.number(in, "pageSize", 0) > 0 ? StubServer.number(in, "pageSize", 0) : Integer.MAX_VALUE;
		long from = Math.min(found.size(), StubServer.number(in, "pageIndex", 0) * size);
		JsonArray list = new JsonArray();
		for (Result r : found.subList((int) from, (int) Math.min(found.size(), from + size))) {
			JsonObject o = new JsonObject();
			o.addProperty("TestKey", r.testKey);
			o.addProperty("UserKey", u.key);
			o.addProperty("Name", u.userName);
			o.addProperty("TestDate", TIME_OUT.format(r.start));
			o.add("BaseLine", decimal(r.baseline));
			o.add("Score", decimal(r.score));
			o.add("Status", StubUser.choice(r.status, r.status == IMPAIRED ? "Impaired" : r.status == PASS ? "Pass"
					: r.status == BASELINING ? "Baselining" : "Not completed"));
			o.addProperty("NotificationCount", 0);
			list.add(o);
		}
		JsonObject o = StubServer.envelope();
		o.add("TestResults", list);
		return o;
	}

	// ISO-8601 with or without fraction or offset (no offset: UTC); unreadable: the time of receipt.
	static OffsetDateTime time(String text) {
		try {
			TemporalAccessor t = TIME_IN.parse(text.trim());
			ZoneOffset offset = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : ZoneOffset.UTC;
			return OffsetDateTime.of(LocalDateTime.from(t), offset);
		} catch (RuntimeException e) {
			return OffsetDateTime.now(ZoneOffset.UTC);
		}
	}

	static JsonArray array(JsonObject in, String name) {
		return in.has(name) && in.get(name).isJsonArray() ? in.getAsJsonArray(name) : new JsonArray();
	}

	// Decimals go out as strings, which keep their precision and suit the app's getString parse.
	static JsonElement decimal(BigDecimal value) {
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toPlainString());
	}
}
