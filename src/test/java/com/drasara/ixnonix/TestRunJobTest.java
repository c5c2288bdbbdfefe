package com.drasara.ixnonix;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drasara.ixnonix.Service.PreCacheService;
import com.ixnonix.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the survey, sleep question and test job tests.
 */
public abstract class TestRunJobTest extends JobTest {

	/** Signs in, then lets the app's cache service upload the locale and cache tests and surveys. */
	protected void signInAndCache(String company, String email, String password) throws Exception {
		signIn(company, email, password);
		Method work = PreCacheService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		PreCacheService service = Robolectric.setupService(PreCacheService.class);
		work.invoke(service, new Intent(PreCacheService.ACTION_UPLOAD_LOCALE));
		PreCacheService.startPreCache();
		work.invoke(service, new Intent());
		PreCacheService.stopService();
		idle(0);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper's clock on, without waiting in real time, until the condition holds. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		for (int ms = 0; !condition.getAsBoolean(); ms += 20) {
			assertTrue("timed out waiting for " + what, ms < 60000);
			idle(20);
		}
	}

	/** Taps a view as a user can: only when it shows and is enabled. */
	protected static void tap(View v) {
		assertTrue("cannot tap " + v, v.isShown() && v.isEnabled());
		v.performClick();
		idle(0);
	}

	/** Taps a choice of a survey question once the list shows that question. */
	protected static void answer(AMSurveyActivity survey, int question, int choice) {
		ListView list = survey.findViewById(R.id.list_questions);
		waitFor("question " + question, () -> list.getChildCount() > question - list.getFirstVisiblePosition());
		View row = list.getChildAt(question - list.getFirstVisiblePosition());
		tap(((ViewGroup) row.findViewById(R.id.survey_choices)).getChildAt(choice));
	}

	/** What the replacement server keeps for a user. */
	protected static Object serverUser(String company, String email) throws Exception {
		return ((Map<?, ?>) field(server, "users")).get((company + "|" + email).toLowerCase());
	}

	protected static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
