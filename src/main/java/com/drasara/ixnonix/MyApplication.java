package com.drasara.ixnonix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.drasara.ixnonix.Service.DataSyncService;
import com.drasara.ixnonix.Service.PreCacheService;
import com.drasara.ixnonix.apis.IxnonixApi;
import com.drasara.ixnonix.util.AppUtils;
import com.drasara.ixnonix.util.UserAuthPreference;
import com.renlevio.CommonLib.NetworkDetect;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Holds the static context, main-thread handler and default Realm. All three are set in onCreate,
 * so the static getters return null before it runs.
 */
public class MyApplication extends MultiDexApplication {

	static Handler mHandler;
	static Context context;
	public static Realm realm;
	boolean networkConnected = false;
	/**
	 * Each JobIntentService class needs its own job id, and the same class must always use the
	 * same id.
	 */
	public  static final int JOB_INTENT_SERVICE_ID_CACHE     = 100;
	public  static final int JOB_INTENT_SERVICE_ID_SYNC     = 200;

	public static void startIntentService(@NonNull Class<? extends JobIntentService> lockedJobServiceClass,
									int jobId,
									@NonNull Intent intent) {
		// Uses the static context, so this works only after onCreate.
		JobIntentService.enqueueWork(context,lockedJobServiceClass, jobId, intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new com.drasara.ixnonix.crashtracking.ExceptionHandler(this));
		context = getApplicationContext();
		mHandler = new Handler(getMainLooper());
		// The database is opened before anything else here, and the network state is read before
		// the connectivity receiver is registered. The first broadcast is then compared against a
		// real value.
		initDataBase();

		networkConnected = NetworkDetect.isNetworkConnected(context);
		registerNotifications();
		registerNetworkStatus();
		initImageLoader(context);
	}

	/**
	 * Kept for the process lifetime; it is never unregistered.
	 */
	void registerNotifications() {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action == null) {
					return;
				}
				if (action.equals(Intent.ACTION_LOCALE_CHANGED)){
					onLocaleChanged();
				}
			}
		}, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
	}

	void onLocaleChanged() {
		PreCacheService.sendLocaleAction();
	}

	public void initImageLoader(Context context) {

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.memoryCacheSizePercentage(50); // 50% of available memory
		config.diskCacheSize(50 * 1024 * 1024); // 50 MB

		ImageLoader.getInstance().init(config.build());
	}

	public static void clearImageLoader() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	void registerNetworkStatus() {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChanged();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Fires events only on a change of state; repeated broadcasts with the same state do nothing.
	 */
	void onNetworkChanged() {
		if (!NetworkDetect.isNetworkConnected(getContext())) {
			if (networkConnected) {
				onNetworkDisconnected();
			}
			networkConnected = false;
		} else {
			if (!networkConnected) {
				onNetworkConnected();
			}
			networkConnected = true;
		}
	}

	public void onNetworkDisconnected() {
		Intent i = new Intent();
		i.setAction("network_disconnected");
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
	}

	/**
	 * Logs in again only if the user was logged in last time and their details are still stored.
	 */
	void loginOnNetworkRecovered() {
		if (!UserAuthPreference.instance().isLoginLastTime())
			return;

		UserDetails details = UserAuthPreference.instance().getloginDetails();

		if (details == null)
			return;

		String org_name = details.getGroup_id();
		String user_id = details.getEmail();
		String pass = details.getPswd();
		LoginOnNetworkRecoveredTask task = new LoginOnNetworkRecoveredTask();
		// The user id is the group id and email joined by "|".
		String userId = org_name + "|" + user_id;
		// The order must match the indexes 0 to 3 read in doInBackground.
		task.execute(new String[] {userId,pass, AppUtils.getInstance().authUrl, AppUtils.getInstance().apiUrl});
	}

	public static boolean isDemoUser() {
		// Requires stored login details.
		return UserAuthPreference.instance().getloginDetails().isDemoUser;
	}

	public static void startServices() {
		PreCacheService.startPreCache();
		PreCacheService.sendLocaleAction();
		DataSyncService.startService();
	}

	public void onNetworkConnected() {
		loginOnNetworkRecovered();
		Intent i = new Intent();
		i.setAction("network_connected");
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
	}

	/**
     * Gets the application's {@link Handler} that was created
     * on the main thread, in order to be able to execute code
     * on the main thread (the UI thread).
     * 
     * @return the application's {@link Handler} created on the main thread that
     *         can be used to execute code on the main (UI) thread.
     */
	public static Handler getHandler() {
		return mHandler;
	}
	
	/**
     * Executes the {@code Runnable} code on the UI thread.
     * 
     * @param runnable the {@code Runnable} to be executed.
     */
	public static void runOnMainThread(Runnable runnable) {
		if (mHandler != null) {
			if (runnable != null) {
				mHandler.post(runnable);
			}
		}
	}
	
	/**
     * Executes the {@code Runnable} code on the UI thread after a certain amount of time delay.
     * 
     * @param runnable the {@code Runnable} to be executed.
     * @param delay the delay in milliseconds before executing the {@code Runnable} code.
     */
	public static void runLater(Runnable runnable, int delay) {
		if (mHandler != null) {
			if (runnable != null) {
				mHandler.postDelayed(runnable, delay);
			}
		}
	}
	
	/**
     * Executes the {@code Runnable} code in its own thread.
     * 
     * @param runnable the {@code Runnable} to be executed.
     */
	public static void runOnAsyncTask(final Runnable runnable) {
		// The AsyncTask is created and executed on the main thread. execute() uses the shared
		// serial executor, so these runnables run one at a time.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						runnable.run();
						return null;
					}
				}.execute();
				
			}
		});
		
	}
	
	/**
     * Gets the static {@link Context} associated with this {@code Application}.
     * 
     * @return the application {@link Context}.
     */
	public static Context getContext() {
		return context;
	}
	
    /**
     * Gets the version name of the application.
     *
     * @return the applications version name.
     */
    public static String getVersionName() {
        return "2.8.1";
    }

	void initDataBase() {
		Realm.init(context);
		// A schema change wipes all stored data instead of migrating it; raise schemaVersion
		// whenever the models change.
		RealmConfiguration config = new RealmConfiguration.Builder()
				.schemaVersion(4)
				.deleteRealmIfMigrationNeeded()
				.build();
		// The static realm is opened on the main thread, and a Realm instance may only be used on
		// the thread that opened it.
		Realm.setDefaultConfiguration(config);

		// Get a Realm instance for this thread
		realm = Realm.getDefaultInstance();
	}

	/**
	 * Any exception yields null, and no callback handles the returned token.
	 */
	private class LoginOnNetworkRecoveredTask extends AsyncTask<String, Integer, OAuth2AccessToken> {
		private String mUserId;
		private String mPassword;
		private String AuthUrl;
		private String APIUrl;

		@Override
		protected OAuth2AccessToken doInBackground(String... params) {
			mUserId = params[0];
			mPassword = params[1];
			AuthUrl = params[2];
			APIUrl = params[3];
			OAuth2AccessToken accessToken = null;

			try {
				accessToken = IxnonixApi.instance().Login(getApplicationContext(), AuthUrl, APIUrl, mUserId, mPassword, isDemoUser());
			} catch (Exception ex) {
				return null;
			}
			return accessToken;
		}
	}

}
