package app.sandbox.client;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.boards.AccountRepository;
import app.callbacks.LocaleContextWrapper;
import compat.ColorUtils;

import com.google.gson.Gson;

import io.reactivex.internal.operators.single.SingleCreate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONException;
import org.json.JSONObject;

import sandbox.art.sandbox.api.SandboxOpenAPI;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.exceptions.SandboxApiNoInternetException;
import sandbox.art.sandbox.repositories.entities.Account;
import com.jaredrummler.android.device.DeviceDatabase;
import com.jaredrummler.android.device.DeviceName;

public final class SandboxClient {

	/**
	 * The application context is stored, so holding it statically ties no activity to this
	 * singleton. The second null check under the lock stops two threads from each building a
	 * client.
	 */
	@SuppressLint("StaticFieldLeak")
	public static volatile SandboxClient instance;


	public static SandboxClient getInstance(Context context) {
		if (instance == null) {
			synchronized (SandboxClient.class) {
				if (instance == null) {
					instance = new SandboxClient(context.getApplicationContext());
				}
			}
		}
		return instance;
	}


	/**
	 * Only one account fetch runs at a time. Callbacks arriving while it is in flight wait in
	 * pendingCallbacks and are all answered when it ends.
	 */
	public final AtomicBoolean initializing = new AtomicBoolean(false);
	public final ConcurrentLinkedQueue<Callback<SandboxRestrictedAPI>> pendingCallbacks = new ConcurrentLinkedQueue<>();
	public final Context appContext;

	public volatile SandboxOpenAPI openApi;
	public volatile SandboxRestrictedAPI restrictedApi;
	public OkHttpClient httpClient;
	public AuthHeaderInterceptor session;


	public SandboxClient(Context context) {
		this.appContext = context;
	}

	/**
	 * Calls on the current client are cancelled before the client is dropped. openApi is kept,
	 * because it carries no account.
	 */
	public synchronized void reset() {
		cancelRequests();
		pendingCallbacks.clear();
		restrictedApi = null;
		httpClient = null;
		session = null;
	}

	/** Ends the account fetch in flight, so the next request starts a new one. */
	public void completeSync() {
		initializing.set(false);
	}

	/**
	 * With a cached API the callback runs at once on the caller's thread. Otherwise it runs on
	 * whatever thread AccountRepository answers on.
	 */
	public void requestRestrictedApi(Callback<SandboxRestrictedAPI> callback) {
		SandboxRestrictedAPI api = this.restrictedApi;

		//we have an available API client
		if (api != null) {
			callback.onComplete(null, api);
			return;
		}

		//add callback and fetch account
		boolean startFetch;
		// Only the caller that flips the flag starts the fetch. Its callback is queued in the same
		// step, so it is answered with the others.
		synchronized (pendingCallbacks) {
			pendingCallbacks.add(callback);
			startFetch = initializing.compareAndSet(false, true);
		}
		if (startFetch) {
			new AccountRepository(appContext)
				.requestAccount((error, account) -> {
					if (error != null) {
						//error occurred or no account, we send it to all receivers
						Throwable throwable = error;
						for (Callback<SandboxRestrictedAPI> pendingCallback : takePendingCallbacks(true)) {
							pendingCallback.onComplete(throwable, null);
						}
					} else {
						//we have a new account, fetch api and send it to all receivers
						SandboxRestrictedAPI restrictedApi = getRestrictedApi((Account) account);
						for (Callback<SandboxRestrictedAPI> pendingCallback : takePendingCallbacks(false)) {
							pendingCallback.onComplete(null, restrictedApi);
						}
					}
				});
		}
	}

	/**
	 * Takes the waiting callbacks and ends the fetch in one step, so a callback queued meanwhile is
	 * either taken here or starts a new fetch. On error everything is cleared, so the next request
	 * starts a fresh account fetch.
	 */
	private List<Callback<SandboxRestrictedAPI>> takePendingCallbacks(boolean failed) {
		synchronized (pendingCallbacks) {
			List<Callback<SandboxRestrictedAPI>> taken = new ArrayList<>(pendingCallbacks);
			if (failed) reset(); else pendingCallbacks.clear();
			initializing.set(false);
			return taken;
		}
	}

	/**
	 * Built without an account, so no Authorization header is sent. Its client is not kept in
	 * httpClient, so cancelRequests leaves its calls running.
	 */
	public synchronized SandboxOpenAPI getOpenApi() {
		if (openApi == null) {
			OkHttpClient httpClient = buildHttpClient(new AuthHeaderInterceptor(appContext, null));
			openApi = (SandboxOpenAPI) createService(appContext, httpClient, SandboxOpenAPI.class);
		}
		return openApi;
	}

	/**
	 * The account is used only on the first build. Later calls return the cached API for any
	 * account until reset().
	 */
	public synchronized SandboxRestrictedAPI getRestrictedApi(Account account) {
		if (restrictedApi == null) {

			session = new AuthHeaderInterceptor(appContext, account);

			httpClient = buildHttpClient(session);
			restrictedApi = (SandboxRestrictedAPI) createService(appContext, httpClient, SandboxRestrictedAPI.class);
		}
		return restrictedApi;
	}

	public synchronized void cancelRequests() {
		if (httpClient != null) httpClient.dispatcher().cancelAll();
	}

	/**
	 * Interceptors run in the order added. AuthStatusInterceptor sees the final response. Logging
	 * sees the headers the session adds. The network check is last, so offline calls fail before
	 * any traffic and no auth event is posted.
	 */
	public OkHttpClient buildHttpClient(AuthHeaderInterceptor session) {

		// Create client
		return new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.addInterceptor(new AuthStatusInterceptor())
			.addInterceptor(new TimeoutInterceptor())
			.addInterceptor(session)
			.addInterceptor(new HttpLoggingInterceptor())
			.addInterceptor(new NetworkCheckInterceptor(appContext))
			.build();

	}

	/** The settings key of the backend's base URL, in the "Settings" preferences. */
	public static final String BASE_URL_SETTING = "api_base_url";
	public static final String DEFAULT_BASE_URL = "https://api.artstudio.example/";

	/**
	 * The backend's base URL: the "api_base_url" setting of the "Settings" preferences when one is
	 * set (a run or a test points it at a server on this machine), else the app's own host. A
	 * missing final "/" is added.
	 */
	public static String getBaseUrl(Context context) {
		String baseUrl = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
			.getString(BASE_URL_SETTING, DEFAULT_BASE_URL);
		return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	// Sets up the service proxy for the given API interface on top of the given client
	public static Object createService(Context context, OkHttpClient httpClient, Class intf) {
		HttpUrl baseUrl = HttpUrl.get(getBaseUrl(context));
		List<String> pathSegments = baseUrl.pathSegments();
		// The base URL must end in "/". A bare host parses to a single empty path segment, so it
		// passes.
		if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
			throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
		}
		if (httpClient == null) {
			throw new NullPointerException("client == null");
		}

		// Each service gets its own single-thread executor for the callbacks of its calls.
		ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

		// The RxJava adapter comes first, so Single returns are adapted by it and Call returns by
		// the platform's default adapter.
		Retrofit retrofit = new Retrofit.Builder()
			.client(httpClient)
			.baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create(new Gson()))
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.callbackExecutor(callbackExecutor)
			.build();

		// create rejects a class, or an interface that extends another.
		return retrofit.create(intf);

	}

	/**
	 * Every subscription calls requestRestrictedApi again. A cached API is delivered at once,
	 * otherwise it waits on the shared fetch.
	 */
	public SingleCreate createDeviceSingle() {
		return new SingleCreate<>(emitter -> requestRestrictedApi(new ResultCallbackAdapter(emitter)));
	}

	/** createDeviceSingle under the name the glue steps call it by. */
	public SingleCreate getApi() {
		return createDeviceSingle();
	}

	/**
	 * Null until a restricted API has been built, and again after reset().
	 */
	@SuppressWarnings("WeakerAccess")
	public synchronized Account getAccount() {
		return session != null ? session.account : null;
	}

	/**
	 * Lets a request override a timeout with a header in milliseconds. For example, READ_TIMEOUT:
	 * 30000 gives a 30 s read timeout. A non-numeric value throws NumberFormatException. The
	 * headers are stripped so they never reach the server.
	 */
	public static class TimeoutInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();

			int connectTimeout = chain.connectTimeoutMillis();
			int readTimeout = chain.readTimeoutMillis();
			int writeTimeout = chain.writeTimeoutMillis();

			String connectNew = request.header("CONNECT_TIMEOUT");
			String readNew = request.header("READ_TIMEOUT");
			String writeNew = request.header("WRITE_TIMEOUT");

			if (!TextUtils.isEmpty(connectNew)) {
				connectTimeout = Integer.valueOf(connectNew);
			}
			if (!TextUtils.isEmpty(readNew)) {
				readTimeout = Integer.valueOf(readNew);
			}
			if (!TextUtils.isEmpty(writeNew)) {
				writeTimeout = Integer.valueOf(writeNew);
			}

			//Build new request
			Request.Builder builder = request.newBuilder();

			builder.removeHeader("CONNECT_TIMEOUT");
			builder.removeHeader("READ_TIMEOUT");
			builder.removeHeader("WRITE_TIMEOUT");

			return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
				.withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
				.proceed(builder.build());
		}

	}

	public static class AuthHeaderInterceptor implements Interceptor {

		public Context context;
		public Account account;


		public AuthHeaderInterceptor(Context context, Account account) {
			this.context = context;
			this.account = account;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {

			Request request = chain.request();
			Request.Builder builder = request.newBuilder();

			//Say to consume JSON
			builder.addHeader("Accept", "Application/JSON");

			//Set user-agent based on app and android version, device name, time zone and user language
			try {
				String userAgent = UserAgentProvider.buildUserAgent(context);
				builder.addHeader("User-Agent", userAgent);
			} catch (Exception ignored) {
				// Used when building the full agent throws, for example when no Application can be
				// found.
				builder.addHeader("User-Agent", "Sandbox/0.3.11(168) (Android/-; -; -; -)");
			}

			//Set accept language (the app's language if set, else the default locale's)
			try {
				String acceptLanguage = LocaleContextWrapper.defaultLanguage;

				if (acceptLanguage == null) {
					acceptLanguage = Locale.getDefault().getLanguage();
				}

				builder.addHeader("Accept-Language", acceptLanguage);

			} catch (Exception ignored) {}

			//add token to request
			if (account != null) {
				final String bearer = account.getBearer();
				builder.addHeader("Authorization", bearer);
			}

			Request newRequest = builder.build();

			return chain.proceed(newRequest);

		}

	}

	/**
	 * Throws before proceed, so no request is attempted while offline.
	 */
	public static class NetworkCheckInterceptor implements Interceptor {

		public Context context;


		public NetworkCheckInterceptor(Context context) {
			this.context = context;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {
			boolean networkAvailable = ColorUtils.isNetworkAvailable(context);
			if (!networkAvailable) {
				throw new SandboxApiNoInternetException();
			}

			Request.Builder builder = chain.request().newBuilder();

			Request request = builder.build();

			return chain.proceed(request);
		}

	}

	/**
	 * Device info is looked up first in preferences under "codename:model", then in the j8.a_2
	 * database, then built from Build.
	 */
	public static class UserAgentProvider {

		public static String buildUserAgent(Context context)  {
			Locale locale = context.getResources().getConfiguration().locale;

			TimeZone timeZone = TimeZone.getDefault();

			String codename = Build.DEVICE;
			String model = Build.MODEL;
			String deviceName = extractDeviceName();

			Application application;
			try {
				// Reflection is used because only a Context is passed in. If both lookups fail,
				// the RuntimeException ends up in AuthHeaderInterceptor's fallback agent.
				application = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null, (Object[]) null);
			} catch (Exception e) {
				try {
					application = (Application) Class.forName("android.app.AppGlobals")
						.getMethod("getInitialApplication").invoke(null, (Object[]) null);
				} catch (Exception e1) {
					throw new RuntimeException("DeviceName must be initialized before usage.");
				}
			}

			//Look up the device info, cached in preferences by codename and model
			SharedPreferences preferences = application.getSharedPreferences("device_names", 0);
			String key = String.format("%s:%s", codename, model);
			String cached = preferences.getString(key, null);

			DeviceName.DeviceInfo deviceInfo = null;
			if (cached != null) {
				try {
					// Unparsable cached JSON is logged and the database is queried instead.
					JSONObject json = new JSONObject(cached);
					deviceInfo = new DeviceName.DeviceInfo(json.optString("manufacturer", null), json.optString("market_name", null), json.optString("codename", null), json.optString("model", null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (deviceInfo == null) {
				try (DeviceDatabase database = new DeviceDatabase(application)) {
					DeviceName.DeviceInfo found = database.queryToDevice(codename, model);
					// Only hits are cached, so a device missing from the database is looked up
					// again on every call.
					if (found != null) {
						JSONObject object = new JSONObject();
						object.put("manufacturer", found.manufacturer);
						object.put("codename", found.codename);
						object.put("model", found.model);
						object.put("market_name", found.marketName);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(key, object.toString());
						editor.apply();
					}
					deviceInfo = found;
				} catch (Exception e) {
					deviceInfo = null;
					e.printStackTrace();
				}
			}

			if (deviceInfo == null) {
				if (codename.equals(Build.DEVICE) && Build.MODEL.equals(model)) {
					deviceInfo = new DeviceName.DeviceInfo(Build.MANUFACTURER, codename, codename, model);
				} else {
					deviceInfo = new DeviceName.DeviceInfo(null, null, codename, model);
				}
			}

			String marketName = deviceInfo.marketName;
			// The market name, when known, replaces the capitalized model name.
			deviceName = marketName != null ? marketName : deviceName;

			// Gives something like "Sandbox/0.3.25(194) (Android/13; Pixel 7; Europe/Berlin; EN)".
			return String.format(locale, "Sandbox/%s(%d) (Android/%s; %s; %s; %s)", "0.3.25", 194, Build.VERSION.RELEASE, deviceName, timeZone.getID(), locale.getLanguage().toUpperCase());
		}

		/**
		 * Upper-cases the first letter after each whitespace, so "galaxy s10" becomes "Galaxy
		 * S10". A null or empty model is returned as is.
		 */
		private static String extractDeviceName() {
			String deviceName = Build.MODEL;

			if (TextUtils.isEmpty(deviceName)) {
				return deviceName;
			}

			StringBuilder builder = new StringBuilder();
			boolean nextUpperCase = true;

			for (char c : deviceName.toCharArray()) {
				if (nextUpperCase && Character.isLetter(c)) {
					nextUpperCase = false;
					c = Character.toUpperCase(c);
				} else if (Character.isWhitespace(c)) {
					nextUpperCase = true;
				}
				builder.append(c);
			}
			return builder.toString();
		}

	}

}
