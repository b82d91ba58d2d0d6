/*
 * Application object that prepares process-wide services. In onCreate it installs a crash handler
 * and asks a RoboGuice injector for the user and language services. It then sets up the Twitter
 * kit and the analytics tracker, and builds the Universal Image Loader configuration by filling in
 * each setting the builder left empty. Receiver fields are null while unregistered.
 * registerReceivers creates only the missing receivers, and unregisterApplicationReceivers clears
 * them again, so the two can be called in turn. The crash handler uses
 * unregisterApplicationReceivers and stopApplicationServices to shut things down before it ends
 * the process.
 */
package com.lorrevex.aisteps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorrevex.aisteps.core.receiver.ConnectivityChangeReceiver;
import com.lorrevex.aisteps.core.receiver.RecentEventRouterReceiver;
import com.lorrevex.aisteps.core.receiver.RecentsLoaderReceiver;
import com.lorrevex.aisteps.core.service.CheckPresenceService;
import com.lorrevex.aisteps.core.service.GoOfflineIntentService;
import com.lorrevex.aisteps.core.service.GoOnlineIntentService;
import com.lorrevex.aisteps.core.service.HttpReRegistrationService;
import com.lorrevex.aisteps.language.LanguageService;
import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;
import com.lorrevex.aisteps.sip.api.service.AistepsSipService;
import com.lorrevex.aisteps.sip.api.service.RegisterSipIntentService;
import com.lorrevex.aisteps.user.UserService;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.io.File;

import roboguice.RoboGuice;

import unnamed.AppLog;
import unnamed.ApplicationInjectionModule;
import unnamed.ClassKeys;
import unnamed.DisplayOptionsBuilder;
import unnamed.ImageLoaderConfigBuilder;
import unnamed.LimitedAgeDiskCache;
import unnamed.TwitterKitConfig;

/**
 * Extends MultiDexApplication so that classes beyond the primary dex file can be loaded.
 */
public class AiStepsApplication extends MultiDexApplication {
    /* Constants */
	static final String TAG = AiStepsApplication.class.getCanonicalName();
    /* Member Variables */
	private ConnectivityChangeReceiver connectivityChangeReceiver;
	/**
	 * Null until registerReceivers runs, and reset to null by unregisterApplicationReceivers.
	 */
	public RecentEventRouterReceiver recentEventRouterReceiver;
	private RecentsLoaderReceiver recentsLoaderReceiver;
	private Tracker tracker;

	/**
	 * Stays null if injection in onCreate throws, so every user checks for null first.
	 */
	UserService userService;
	private LanguageService languageService;

	/**
	 * On any uncaught exception the handler logs it and marks the user logged out. It stops
	 * background services and unregisters receivers, then shows the home screen and exits the
	 * process.
	 */
	private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			AppLog.error(TAG, "Uncaught exception is: ", ex);
			if (userService != null) {
				userService.setLoggedIn(false);
			}
			stopApplicationServices();
			unregisterApplicationReceivers();
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// The exception message travels in the bug-report extra; it may be null when the
			// throwable has no message.
			home.putExtra(Intent.EXTRA_BUG_REPORT, ex.getMessage());
			// NEW_TASK is required to start an activity from the application context rather than
			// from an activity.
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			// Ending the process with status 1 means the platform's default crash handling never
			// runs for this exception.
			System.exit(1);
		}
	};

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered. It
	 * is logged and swallowed here, so a repeated unregister pass does not crash.
	 */
	private void unregisterReceiverSafely(final BroadcastReceiver receiver) {
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			AppLog.error(TAG, "error", e);
		}
	}

	/**
	 * Synchronized lazy creation builds a single tracker even when called from several threads,
	 * and returns that same instance afterwards.
	 */
	private synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Automatic activity reports make screen views be sent without per-activity code.
			analytics.enableAutoActivityReports(this);
			Tracker t = analytics.newTracker(R.xml.global_tracker);
			t.enableAdvertisingIdCollection(true);
			tracker = t;
		}
		return tracker;
	}

	/**
	 * Each receiver is created and registered only when its field is null, so calling this twice
	 * registers no duplicates.
	 */
	public final void registerReceivers() {
		if (connectivityChangeReceiver == null) {
			connectivityChangeReceiver = new ConnectivityChangeReceiver(this);
			IntentFilter connectivityFilter = new IntentFilter();
			// Listens for the platform connectivity-change broadcast.
			connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(connectivityChangeReceiver, connectivityFilter);
		}
		if (recentEventRouterReceiver == null) {
			recentEventRouterReceiver = new RecentEventRouterReceiver();
			IntentFilter routerFilter = new IntentFilter();
			routerFilter.addAction("ACTION_CLEAR_NEW_CALL_COUNT");
			routerFilter.addAction("ACTION_CLEAR_NEW_CHAT_COUNT");
			routerFilter.addAction("ACTION_CLEAR_NEW_CONTACT_COUNT");
			routerFilter.addAction("ACTION_NOTIFY_MAIN_ACTIVITY_OF_NEW_RECENT_EVENT_COUNT");
			routerFilter.addAction("ACTION_RECENT_CALLS_ADDED");
			routerFilter.addAction("ACTION_RECENT_CHATS_ADDED");
			routerFilter.addAction("ACTION_RECENT_CONTACTS_ADDED");
			routerFilter.addAction("ACTION_RECENT_CONTACTS_REMOVED");
			routerFilter.addAction("ACTION_RECENTS_REFRESHED");
			registerReceiver(recentEventRouterReceiver, routerFilter);
		}
		if (recentsLoaderReceiver == null) {
			recentsLoaderReceiver = new RecentsLoaderReceiver();
			IntentFilter loaderFilter = new IntentFilter();
			loaderFilter.addAction("ACTION_REFRESH_ALL_RECENTS");
			loaderFilter.addAction("ACTION_REFRESH_RECENT_CALLS");
			loaderFilter.addAction("ACTION_REFRESH_RECENT_CHATS");
			loaderFilter.addAction("ACTION_REFRESH_RECENT_CONTACT_INVITES");
			registerReceiver(recentsLoaderReceiver, loaderFilter);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install needs the base context that super.attachBaseContext has just set. It
		// must run before classes from secondary dex files are used.
		MultiDex.install(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Before injection has provided a language service, only the default handling runs.
		if (languageService == null) {
			super.onConfigurationChanged(newConfig);
			return;
		}
		// The app's language is read before the system applies the new configuration and set again
		// afterwards. Any failure while reapplying it is ignored.
		String lan = languageService.getLanguage();
		AppLog.debug(TAG, "onConfigurationChanged language =  " + lan);
		super.onConfigurationChanged(newConfig);
		try {
			languageService.setLanguage(lan);
		} catch (Throwable th) {
		}
	}

	@Override
	public void onCreate() {
        /* Superclass call */
		super.onCreate();
		// Installed first so that failures in the rest of onCreate also go through the crash
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		// If building the injector fails, the error is logged and both services stay null.
		try {
			Injector injector = RoboGuice.setBaseApplicationInjector(this, RoboGuice
					.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this), new ApplicationInjectionModule());
			userService = injector.getInstance(UserService.class);
			languageService = injector.getInstance(LanguageService.class);
		} catch (Exception exception) {
			AppLog.error(TAG, "error", exception);
		}

        /*TwitterSDK*/
		TwitterAuthConfig authConfig = new TwitterAuthConfig(
				getString(R.string.twitter_token), getString(R.string.twitter_secret));
		ClassKeys.initialize(this, new TwitterKitConfig(authConfig));

		// Called for its side effect of creating the tracker and turning on activity reports at
		// startup; the return value is unused.
		getTracker();

		// Image loader configuration
		boolean cacheOnDisc = true;
		boolean cacheInMemory = true;
		DisplayOptionsBuilder optionsBuilder = new DisplayOptionsBuilder();
		optionsBuilder.cacheInMemory = cacheInMemory;
		optionsBuilder.cacheOnDisk = cacheOnDisc;
		// EXACTLY scales images to the target view size, and considerExifParams applies EXIF
		// orientation when decoding.
		optionsBuilder.imageScaleType = ImageScaleType.EXACTLY;
		optionsBuilder.considerExifParams = true;
		DisplayImageOptions defaultOptions = optionsBuilder.build();
		ImageLoaderConfigBuilder config = new ImageLoaderConfigBuilder(getApplicationContext());
		config.defaultDisplayImageOptions = defaultOptions;
		// Each unset executor gets a default built from the builder's pool size, thread priority
		// and processing type. A preset one is flagged as custom instead. Cached and uncached
		// images get separate executors.
		if (config.taskExecutor == null) {
			config.taskExecutor = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config.threadPriority,
					config.tasksProcessingType);
		} else {
			config.customExecutor = true;
		}
		if (config.taskExecutorForCachedImages == null) {
			config.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config
					.threadPriority, config.tasksProcessingType);
		} else {
			config.customExecutorForCachedImages = true;
		}
		// With no preset disk cache, files are named by hash code unless a generator was supplied.
		// The reserve directory is "uil-images" under the internal cache directory, falling back
		// to that cache directory itself if the subfolder cannot be created.
		if (config.diskCache == null) {
			if (config.diskCacheFileNameGenerator == null) {
				config.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
			}
			Context appContext = config.context;
			FileNameGenerator generator = config.diskCacheFileNameGenerator;
			long cacheSizeT = config.diskCacheSize;
			int cacheMaxFileCountT = config.diskCacheFileCount;
			DiskCache dc;

			File cacheDirSdCard = StorageUtils.getCacheDirectory(appContext, false);
			File individualCacheDr = new File(cacheDirSdCard, "uil-images");
			if (!individualCacheDr.exists()) {
				if (!individualCacheDr.mkdir()) {
					individualCacheDr = cacheDirSdCard;
				}
			}
			// A positive size or file-count limit selects the limited cache. It lives in
			// "uil-images" under the external-preferred cache directory, or in that directory
			// itself if the subfolder cannot be made.
			if (cacheSizeT > 0 || cacheMaxFileCountT > 0) {
				File individualDir = StorageUtils.getCacheDirectory(appContext, true);
				File individualDirectory = new File(individualDir, "uil-images");
				if (individualDirectory.exists() || individualDirectory.mkdir()) {
					individualDir = individualDirectory;
				}
				LimitedAgeDiskCache ldc = new LimitedAgeDiskCache(individualDir, generator,
						cacheSizeT, cacheMaxFileCountT);
				dc = ldc;
				ldc.reserveCacheDir = individualCacheDr;
			} else {
				// With no limits, the unlimited cache uses the external-preferred cache directory
				// itself, with no subfolder, plus the same reserve directory.
				File individualDir = StorageUtils.getCacheDirectory(appContext, true);
				dc = new UnlimitedDiskCache(individualDir, individualCacheDr, generator);
			}
			config.diskCache = dc;
		}
		if (config.memoryCache == null) {
			int memoryCacheSizeT = config.memoryCacheSize;
			// A size of 0 means a default of one eighth of the maximum heap; for example, a 256 MB
			// heap gives a 32 MB LRU cache.
			if (memoryCacheSizeT == 0) {
				memoryCacheSizeT = (int) (Runtime.getRuntime().maxMemory() / 8);
			}
			config.memoryCache = new LruMemoryCache(memoryCacheSizeT);
		}
		if (config.denyCacheImageMultipleSizes) {
			// Wrapping with the fuzzy-key comparator keeps only one cached size of each image URI
			// in memory.
			config.memoryCache = new FuzzyKeyMemoryCache(config.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
		}
		if (config.imageDownloader == null) {
			Context appContext = config.context;
			config.imageDownloader = new BaseImageDownloader(appContext);
		}
		if (config.imageDecoder == null) {
			boolean writeLogs = config.writeLogs;
			config.imageDecoder = new BaseImageDecoder(writeLogs);
		}
		// A fallback for builders without default options; here they were set above from
		// defaultOptions.
		if (config.defaultDisplayImageOptions == null) {
			config.defaultDisplayImageOptions = new DisplayOptionsBuilder().build();
		}
		ImageLoaderConfiguration cfg = config.build();
		// The ImageLoader singleton must be initialised before any screen uses it to display
		// images.
		ImageLoader.getInstance().init(cfg);
	}

	/**
	 * Each receiver is unregistered and its field cleared, so a later registerReceivers creates
	 * fresh ones.
	 */
	public final void unregisterApplicationReceivers() {
		AppLog.debug(TAG, "unregisterApplicationReceivers");
		unregisterReceiverSafely(connectivityChangeReceiver);
		connectivityChangeReceiver = null;
		unregisterReceiverSafely(recentEventRouterReceiver);
		recentEventRouterReceiver = null;
		unregisterReceiverSafely(recentsLoaderReceiver);
		recentsLoaderReceiver = null;
	}

	/**
	 * Sends a full quit to the active-call service and cancels the re-registration and SIP
	 * registration alarms. It then stops the re-registration and SIP services, cancels the
	 * presence alarm and stops the presence, go-offline and go-online services.
	 */
	public final void stopApplicationServices() {
		AppLog.debug(TAG, "stopApplicationServices ApplicationInjectionModule.getSipActiveCallServiceClass() = "
																+ ApplicationInjectionModule.getSipActiveCallServiceClass()
																					.getName());
		SipActiveCallService.sendFullQuit(this);
		HttpReRegistrationService.cancelService(this);
		RegisterSipIntentService.cancelAlarm(this);
		Intent intent = new Intent(this, HttpReRegistrationService.class);
		stopService(intent);
		AistepsSipService.stop(this);
		CheckPresenceService.cancelPresenceAlarm(this);
		stopService(new Intent(this, CheckPresenceService.class));
		stopService(new Intent(this, GoOfflineIntentService.class));
		stopService(new Intent(this, GoOnlineIntentService.class));
	}

}
