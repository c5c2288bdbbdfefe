package com.drasara.ixnonix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.util.AppConstants;
import com.drasara.ixnonix.util.AppPreference;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the replacement web service runs in-process on a free port and the app is
 * pointed at it through the settings the login screen's advanced dialog writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	public static final String COMPANY = "ACME", EMAIL = "jo@acme.example", PASSWORD = "Secret1";
	public static final String PRISM_COMPANY = "NIGHTSHIFT", PRISM_EMAIL = "sam@nightshift.example", PRISM_PASSWORD = "Secret2";

	protected static StubServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		freshTestState();
		// The app keeps its preference files in singletons; each test has a new application.
		for (Class<?> c : new Class<?>[] {UserAuthPreference.class, AppPreference.class, AppUtils.class}) {
			java.lang.reflect.Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppPreference.getInstance(app).putdata("entered_auth_url", authUrl());
		AppPreference.getInstance(app).putdata("entered_api_url", apiUrl());
		AppUtils.getInstance().updateUrls(app);
	}

	/**
	 * A background task still running when a test ends would answer into the next test (an alert
	 * of the last test's save ended the next test at once), so the app's tasks end here first.
	 */
	@After
	public void endTest() throws Exception {
		finishBackgroundTasks();
		freshTestState();
	}

	static void freshTestState() {
		// The app keeps these in static fields, which outlive each test's application.
		AMSuperActivity.abortCount = 0;
		AMSuperActivity.failCount = 0;
		AMTestActivity.preSurveyPage = AMTestActivity.postSurveyPage = null;
		AMTestActivity.preSurveyPageResult = AMTestActivity.postSurveyPageResult = null;
		AMTestActivity.mapScoreForMemoryPart1.clear();
		AppConstants.isPrismCompany = false;
	}

	/** Waits for the app's background tasks to end and runs what they hand to the main thread. */
	protected static void finishBackgroundTasks() throws Exception {
		// The serial executor that runs AsyncTasks one at a time keeps the one running (or next)
		// until it has posted its result; the pool also runs the tasks started on it directly.
		java.lang.reflect.Field serialTask = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
		serialTask.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier ended = () -> {
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				try {
					return serialTask.get(AsyncTask.SERIAL_EXECUTOR) == null && pool.getActiveCount() == 0;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		};
		do {
			waitFor("the app's background tasks", ended);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!ended.getAsBoolean());
	}

	protected static String authUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/auth";
	}

	protected static String apiUrl() {
		return "http://127.0.0.1:" + server.getPort() + "/employeemobileservice";
	}

	/** Signs in as the app's login screen does, storing the login. */
	protected static void signIn(String company, String email, String password) throws Exception {
		assertNotNull(IxnonixApi.instance().Login(RuntimeEnvironment.getApplication(), authUrl(), apiUrl(), company + "|" + email, password, false));
	}

	/** Signs in as the demo screen does: the login is stored as a demo user's. */
	protected static void signInDemo(String company, String email, String password) throws Exception {
		assertNotNull(IxnonixApi.instance().Login(RuntimeEnvironment.getApplication(), authUrl(), apiUrl(), company + "|" + email, password, true));
	}

	/** Runs the main looper, and lets background tasks and the server work, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			// The main looper's clock moves on with real time, so delayed posts come due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> activityClass) {
		return Robolectric.buildActivity(activityClass).setup().get();
	}

	/** Creates the activity that the app last started, as Android would. */
	protected Activity startNext() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start an activity of the given class, and creates it. */
	protected <T extends Activity> T waitForStart(Class<T> activityClass) {
		final Intent[] seen = new Intent[1];
		waitFor("start of " + activityClass.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent().getClassName().equals(activityClass.getName())) {
					seen[0] = next;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(activityClass, seen[0]).setup().get();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an alert to show and gives its message. */
	protected static String waitForAlert() {
		waitFor("an alert", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
		return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** A URL on 127.0.0.1 where nothing listens. */
	protected static String unreachableUrl(String path) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}
	}
}
