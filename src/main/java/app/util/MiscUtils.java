/*
 * Gathers unrelated helpers: argument checks, dp and sp to pixel conversion, an HTTP GET fetch,
 * making and checking 24-character ids, rethrowing fatal errors, and a Kotlin Result failure
 * factory. The class also implements several callback, resolver, provider and parser interfaces.
 * Most of those methods do nothing or return a constant, while resolve and parse do real work. Its
 * shared static instances are plain MiscUtils objects, so each carries all of those
 * implementations. The remaining statics are attribute-id arrays and a little shared state, with
 * no methods linking them.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

import com.airbnb.lottie.parser.moshi.JsonReader;
import androidx.core.util.Pools;

import com.airbnb.lottie.network.DefaultLottieFetchResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.events.Subscriber;

import compat.ColorUtils;

import app.util.CoroutineUtils;

import events.ResultListener;

import injection.ValueResolver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Provider;

import kotlin.Result;

import parser.JsonParsing;
import parser.ValueParser;

import tasks.TaskCallback;

public class MiscUtils implements TaskCallback, ValueResolver, ResultListener, Provider, ValueParser {
	/**
	 * The callback methods of this class do nothing, and getCount always reports 0.
	 */
	@Override
	public void onError(int i, Exception exc) {}
	
	@Override
	public int getCount() {
		return 0;
	}
	
	/**
	 * Returns how far current exceeds total, floored at 0 and capped at requested. With total 10,
	 * requested 5 and current 18, the excess is 8 and the result is 5. With current 7, the result
	 * is 0.
	 */
	public static int clamp(int total, int requested, int current) {
		return Math.min(Math.max(0, current - total), requested);
	}
	
	/**
	 * Passes five conditions to CoroutineUtils.checkArgument in this order: start, total and
	 * current are non-negative, total plus start fits within end, and current plus start fits
	 * within requested.
	 */
	public static void checkArguments(int total, int requested, int current, int start, int end) {
		CoroutineUtils.checkArgument(start >= 0);
		CoroutineUtils.checkArgument(total >= 0);
		CoroutineUtils.checkArgument(current >= 0);
		CoroutineUtils.checkArgument(total + start <= end);
		CoroutineUtils.checkArgument(current + start <= requested);
	}
	
	/**
	 * A malformed string fails in the URL constructor and a failed connect throws, both as
	 * IOException. The open connection goes to the fetch result and is not disconnected here.
	 */
	public static DefaultLottieFetchResult fetchUrl(String urlString) throws IOException {
		HttpURLConnection urlConnection = null;
		URL url = new URL(urlString);
		urlConnection = (HttpURLConnection) url.openConnection();
		// The method has to be set before connect, because HttpURLConnection does not allow it to
		// be changed once connected.
		urlConnection.setRequestMethod("GET");
		urlConnection.connect();
		return new DefaultLottieFetchResult(urlConnection);
	}
	
	/**
	 * Appends the current milliseconds and a hash of the nanosecond clock to input, then keeps at
	 * most the first 24 characters. An input of 24 or more characters therefore comes back as its
	 * own first 24 characters.
	 */
	public static String generateObjectId(String input) {
		String objectId = new StringBuilder(input).append(System.currentTimeMillis()).append(CoroutineUtils.hash(String.valueOf(System.nanoTime()))).toString();
		return objectId.substring(0, Math.min(objectId.length(), 24));
	}
	
	/**
	 * Accepts only 24-character strings whose first 8 characters are hex digits forming a value
	 * strictly between 1262304000 and Integer.MAX_VALUE. The other 16 characters are not checked.
	 * For example, "60000000" reads as 1610612736 and passes, while "ffffffff" reads as 4294967295
	 * and fails.
	 */
	public static boolean isValidObjectId(String input) {
		if (input == null || input.length() != 24) {
			return false;
		}
		String potentialTimestamp = input.substring(0, 8);
		if (!potentialTimestamp.matches("\\p{XDigit}+")) {
			return false;
		}
		long timestampSeconds = Long.parseLong(potentialTimestamp, 16);
		long minValidTimestamp = 1262304000L;
		long maxValidTimestamp = Integer.MAX_VALUE;
		return timestampSeconds > minValidTimestamp && timestampSeconds < maxValidTimestamp;
	}
	
	public static boolean isValidId(String input) {
		return isValidObjectId(input);
	}

	/**
	 * Rethrows only VirtualMachineError, ThreadDeath and LinkageError. Any other throwable returns
	 * normally, so the caller goes on to handle it.
	 */
	public static void rethrowFatal(Throwable t) {
		if (t instanceof VirtualMachineError) {
			throw (VirtualMachineError)t;
		} else if (t instanceof ThreadDeath) {
			throw (ThreadDeath)t;
		} else if (t instanceof LinkageError) {
			throw (LinkageError)t;
		}
	}
	
	@Override
	public void onSuccess(Object obj) {}
	
	@Override
	public Object resolve(ComponentContainer container) {
		return AnalyticsConnectorImpl.getInstance(container.get(FirebaseApp.class), container.get(Context.class), container.get(Subscriber.class));
	}
	
	@Override
	public Object parse(JsonReader jsonReader, float scale) throws IOException {
		return JsonParsing.readFloat(jsonReader) * scale;
	}
	@Override
	public void onComplete() {}
	public static final Result.Failure failure(Throwable th) {
		// A null throwable is rejected by the Kotlin null check under the parameter name
		// "exception" before any Failure is built.
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(th, "exception");
		return new Result.Failure(th);
	}
	
	/**
	 * applyDimension multiplies dp by the display density, and the int cast then truncates: 7 dp
	 * at density 1.5 gives 10.5, which becomes 10.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	@Override
	public Object get() {
		return 3;
	}
	
	public static void checkNotNull(Object o, String msg) {
		if (o == null) {
			throw new NullPointerException(msg);
		}
	}
	
	/**
	 * Adds 0.5 before truncating, so positive values round to nearest: 7 sp at scaled density 1.5
	 * gives 10.5 plus 0.5, which is 11. dpToPx gives 10 for the same numbers.
	 */
	public static int spToPx(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(sp * scaledDensity + 0.5f);
	}
	
	/**
	 * Zero fails as well as negatives, and the message names the value that was received.
	 */
	public static void verifyPositive(int i, String s) {
		if (i <= 0) {
			throw new IllegalArgumentException(s + " > 0 required but it was " + i);
		}
	}
	/**
	 * Each attribute array lists the framework android.R.attr ids first, then library ids sorted
	 * by name, and many of those library ids share a framework attribute's name.
	 */
	public static final int[] summaryAttrs = {android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, sandbox.art.sandbox.R.attr.disableDependentsState, sandbox.art.sandbox.R.attr.summaryOff, sandbox.art.sandbox.R.attr.summaryOn};
	final public static int[] dialogPreferenceAttrs = {android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon, android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout, sandbox.art.sandbox.R.attr.dialogIcon, sandbox.art.sandbox.R.attr.dialogLayout, sandbox.art.sandbox.R.attr.dialogMessage, sandbox.art.sandbox.R.attr.dialogTitle, sandbox.art.sandbox.R.attr.negativeButtonText, sandbox.art.sandbox.R.attr.positiveButtonText};

	final static public int[] simpleSummaryAttrs = {sandbox.art.sandbox.R.attr.useSimpleSummaryProvider};
	final public static int[] listPreferenceAttrs = {android.R.attr.entries, android.R.attr.entryValues, sandbox.art.sandbox.R.attr.entries, sandbox.art.sandbox.R.attr.entryValues, sandbox.art.sandbox.R.attr.useSimpleSummaryProvider};
	/**
	 * Holds the same ids as listPreferenceAttrs without the trailing useSimpleSummaryProvider.
	 */
	final public static int[] listPreferenceBaseAttrs = {android.R.attr.entries, android.R.attr.entryValues, sandbox.art.sandbox.R.attr.entries, sandbox.art.sandbox.R.attr.entryValues};

	
	public static final int[] preferenceAttrs = {android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled, android.R.attr.layout, android.R.attr.title, android.R.attr.selectable, android.R.attr.key, android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency, android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment, android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved, sandbox.art.sandbox.R.attr.allowDividerAbove, sandbox.art.sandbox.R.attr.allowDividerBelow, sandbox.art.sandbox.R.attr.defaultValue, sandbox.art.sandbox.R.attr.dependency, sandbox.art.sandbox.R.attr.enableCopying, sandbox.art.sandbox.R.attr.enabled, sandbox.art.sandbox.R.attr.fragment, androidx.transition.R.attr.icon, sandbox.art.sandbox.R.attr.iconSpaceReserved, sandbox.art.sandbox.R.attr.isPreferenceVisible, sandbox.art.sandbox.R.attr.key, androidx.transition.R.attr.layout, sandbox.art.sandbox.R.attr.order, sandbox.art.sandbox.R.attr.persistent, sandbox.art.sandbox.R.attr.selectable, sandbox.art.sandbox.R.attr.shouldDisableView, sandbox.art.sandbox.R.attr.singleLineTitle, sandbox.art.sandbox.R.attr.summary, androidx.transition.R.attr.title, sandbox.art.sandbox.R.attr.widgetLayout};
	final public static int[] preferenceGroupAttrs = {android.R.attr.orderingFromXml, sandbox.art.sandbox.R.attr.initialExpandedChildrenCount, sandbox.art.sandbox.R.attr.orderingFromXml};

	final public static int[] sizeAttrs = {android.R.attr.maxWidth , android.R.attr.maxHeight, sandbox.art.sandbox.R.attr.maxHeight, sandbox.art.sandbox.R.attr.maxWidth};
	final public static int[] seekBarAttrs = {android.R.attr.layout, android.R.attr.max, sandbox.art.sandbox.R.attr.adjustable, sandbox.art.sandbox.R.attr.min, sandbox.art.sandbox.R.attr.seekBarIncrement, sandbox.art.sandbox.R.attr.showSeekBarValue, sandbox.art.sandbox.R.attr.updatesContinuously};
	final public static int[] switchPreferenceAttrs={android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff, sandbox.art.sandbox.R.attr.disableDependentsState, sandbox.art.sandbox.R.attr.summaryOff, sandbox.art.sandbox.R.attr.summaryOn, sandbox.art.sandbox.R.attr.switchTextOff, sandbox.art.sandbox.R.attr.switchTextOn};
	/**
	 * Its contents are identical to switchPreferenceAttrs, but it is a separate array.
	 */
	final public static int[] switchPreferenceCompatAttrs={android.R.attr.summaryOn, android.R.attr.summaryOff, android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff, sandbox.art.sandbox.R.attr.disableDependentsState, sandbox.art.sandbox.R.attr.summaryOff, sandbox.art.sandbox.R.attr.summaryOn, sandbox.art.sandbox.R.attr.switchTextOff, sandbox.art.sandbox.R.attr.switchTextOn};
	
	/**
	 * These four shared instances are distinct objects, so a test by reference tells them apart
	 * even though they behave the same.
	 */
	public static final MiscUtils defaultNoOp = new MiscUtils();
	public static final MiscUtils noOpCallback = new MiscUtils();
	/**
	 * Two Symbol objects, each created with its own name string.
	 */
	public static final state.Symbol UNDEFINED_STATE = new state.Symbol("UNDEFINED");
	public static final state.Symbol REUSABLE_CLAIMED_STATE = new state.Symbol("REUSABLE_CLAIMED");
	final public static MiscUtils emptyHandler = new MiscUtils();
	final public static MiscUtils emptyListener = new MiscUtils();
	/**
	 * A public, mutable flag that starts true; no method of this class reads it.
	 */
	public static boolean enabled = true;
	final public static int[] pointerAttrs = {sandbox.art.sandbox.R.attr.lockPointerInBounds, sandbox.art.sandbox.R.attr.pointerDrawable, sandbox.art.sandbox.R.attr.radius, sandbox.art.sandbox.R.attr.strokeColor, sandbox.art.sandbox.R.attr.strokeWidth};

	public static final ColorUtils defaultPool = new ColorUtils();
	/**
	 * The androidx SimplePool keeps at most two released objects, and acquire returns null when it
	 * holds none.
	 */
	public static final Pools.SimplePool<Object> pool = new Pools.SimplePool<>(2);

	final public static int[] coordinatorAttrs = {androidx.transition.R.attr.keylines, androidx.transition.R.attr.statusBarBackground};
	final public static int[] layoutParamsAttrs = {android.R.attr.layout_gravity, androidx.transition.R.attr.layout_anchor, androidx.transition.R.attr.layout_anchorGravity, androidx.transition.R.attr.layout_behavior, androidx.transition.R.attr.layout_dodgeInsetEdges, androidx.transition.R.attr.layout_insetEdge, androidx.transition.R.attr.layout_keyline};
}
