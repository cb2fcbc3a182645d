/*
 * Routes callbacks from RxJava, the app's result and event listeners and the transport runtime's
 * critical sections to one target object, with the int kind choosing which cast and action apply.
 * The one-argument accept and apply switch on kind, while onResult, execute, the two-argument
 * accept and onEvent each treat the target as one fixed type whatever kind is. Consumer kinds
 * update screens, preferences or logs; apply kinds build RxJava chains, and one of them performs a
 * blocking gzip JSON POST and returns its status, redirect URL and requested wait. Target and kind
 * must match, or the casts throw ClassCastException.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;


import app.adapters.FrameStripAdapter;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.ColoringBoardFragment;
import app.boards.ActionCallback;
import app.boards.BoardTask;
import app.boards.BoardUrlMapper;
import app.boards.CollectionRepository;
import app.boards.CommonPreferences;
import app.boards.HintsRepository;
import app.boards.ResultCallback;
import app.callbacks.ActionRunnable;
import app.callbacks.PromoCallback;
import app.events.EventCallback;
import app.sandbox.boards.PurchaseVerifier;
import app.sandbox.client.SandboxClient;
import app.util.ShareIntents;
import auth.LoginFragment;
import auth.ProfileFragmentBase;
import promo.PromoBannerController;





import org.solovyev.android.checkout.Purchase;


import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.SoundPresetsLoader;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.AuthTokenModel;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.views.DraggingPanel;

import io.reactivex.internal.operators.completable.CompletableTimer;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFlatMapCompletable;
import io.reactivex.internal.operators.single.SingleObserveOn;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.encoders.EncodingException;
import com.microsoft.appcenter.crashes.Crashes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.boards.SuggestionLoader;
import app.boards.AccountRepository;
import app.boards3.BoardListFragment2;
import app.tasks.TaskDispatcher;
import app.dialog.UsernameDialog;
import te.MessageEntity;
import app.logging.Logger2;
import databinding.PromoSubscriptionBinding;
import app.dispatch.d_2;
import app.menu.ShareMenuItem;
import io.reactivex.functions.Function;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import org.solovyev.android.checkout.Inventory;
import com.google.firebase.encoders.DataEncoder;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

/**
 * Dispatches callbacks to the target object, selected by kind.
 */
public final class CallbackDispatcher implements SynchronizationGuard.CriticalSection, Function, ResultCallback, io.reactivex.functions.BiConsumer, EventCallback, io.reactivex.functions.Consumer {

    /**
     * Object the callbacks act on; its expected type depends on kind and on which callback is
     * invoked, and for one kind it is a plain log tag string.
     */
    public final Object target;
    /**
     * Selects the branch in the switching methods; a kind with no case of its own falls to that
     * method's default branch.
     */
    public final int kind;

    public CallbackDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * The error argument is never read; the suggestion is only posted when the activity has a
     * non-empty key, so a null or empty key drops the result.
     */
    @Override
    public void onResult(Throwable error, Object result) {
        MainScreenActivity activity = (MainScreenActivity) target;
        SuggestedModel model = (SuggestedModel) result;
        if (!TextUtils.isEmpty(activity.getSuggestionKey())) {
            // Posting happens while holding the activity's monitor, so it is serialized with other
            // code that synchronizes on the same activity.
            synchronized (activity) {
                activity.runOnUiThread(new ActionRunnable(0, activity, model));
            }
        }
    }

    /**
     * Runs inside the transport runtime's critical section, clearing the client metrics held by
     * the target; null is returned because there is no value to report.
     */
    @Override
    public Object execute() {
        ((app.tasks.TaskOwner) target).metricsStore.resetClientMetrics();
        return null;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0: {
                // Shows a generic error text to the user and reports the throwable to the crash
                // tracker, so the failure details are recorded without being displayed.
                CongratulationsActivity activity = (CongratulationsActivity) target;
                Throwable error = (Throwable) value;
                activity.showError(activity.getResources().getString(sandbox.art.sandbox.R.string.default_error_text));
                Crashes.trackError(error);
                return;
            }
            case 1: {
                PromoActivity activity = (PromoActivity) target;
                Inventory.Product product = (Inventory.Product) value;
                // First purchase in the PURCHASED state, if any.
                Purchase purchase = null;
                Iterator<Purchase> iterator = product.getPurchases().iterator();
                while (iterator.hasNext()) {
                    Purchase candidate = iterator.next();
                    if (candidate.state == Purchase.State.PURCHASED) {
                        purchase = candidate;
                        break;
                    }
                }
                // With a purchased item, its SKU and token go to the server through the restricted
                // API and PromoCallback receives the verification outcome; with none, the progress
                // popup closes and the no-active-subscription message is shown.
                if (purchase != null) {
                    Context applicationContext = activity.getApplicationContext();
                    PromoCallback callback = new PromoCallback(activity);
                    SandboxClient.getInstance(applicationContext).requestRestrictedApi(new PurchaseVerifier(purchase.sku, purchase.token, callback));
                } else {
                    activity.popup.dismissPopup();
                    String message = activity.getResources()
                            .getString(sandbox.art.sandbox.R.string.in_app_progress_restore_no_active_sub);
                    // The message string is resolved before posting, and only showing it is moved
                    // onto the UI thread.
                    activity.runOnUiThread(() -> activity.showErrorMessage(message));
                }
                return;
            }
            case 2: {
                SettingsActivity activity = (SettingsActivity) target;
                ContentImporter.Status status = (ContentImporter.Status) value;
                // Each import stage maps to its own status string; any status not listed leaves
                // the current text unchanged.
                switch (status) {
                    case DOWNLOADING:
                        activity.setSyncStatus(activity.getString(sandbox.art.sandbox.R.string.sync_status_downloading));
                        break;
                    case UNPACKING:
                        activity.setSyncStatus(activity.getString(sandbox.art.sandbox.R.string.sync_status_unpacking));
                        break;
                    case CREATING_BOARDS:
                        activity.setSyncStatus(activity.getString(sandbox.art.sandbox.R.string.sync_status_saving_pictures));
                        break;
                    case CREATING_COLLECTIONS:
                        activity.setSyncStatus(activity.getString(sandbox.art.sandbox.R.string.sync_status_saving_collections));
                        break;
                    default:
                        break;
                }
                return;
            }
            case 3: {
                PromoBannerController controller = (PromoBannerController) target;
                Throwable error = (Throwable) value;
                Logger2.log(error);
                // With a null binding only the error is logged and no panel is touched.
                PromoSubscriptionBinding layout = controller.panelHolder;
                if (layout != null) {
                    DraggingPanel panel = layout.panelRootLayout;
                    ViewDragHelper dragHelper = panel.dragHelper;
                    View contentView = panel.contentView;
                    // Slide the panel away to the left.
                    if (dragHelper.smoothSlideViewTo(contentView, -panel.panelWidth, contentView.getTop())) {
                        // smoothSlideViewTo returns true while motion is still needed, so the
                        // panel is marked closed and an animation frame is requested to drive the
                        // slide; a false return means the view already sits at the target and
                        // nothing changes.
                        panel.opened = false;
                        ViewCompat.postInvalidateOnAnimation(panel);
                    }
                }
                return;
            }
            case 4: {
                // Here the target is a log tag string, and the throwable is written at error level
                // under that tag.
                String tag = (String) target;
                Throwable error = (Throwable) value;
                Logger2.tag(tag).e("[6] Error: %s", error);
                return;
            }
            case 5: {
                UsernameDialog flow = (UsernameDialog) target;
                // The agreement flag is written with apply, which saves asynchronously, before the
                // dialog closes and the listener hears of success; the consumed value is not read.
                CommonPreferences.getInstance().preferences.edit().putBoolean("AGREEMENT_ACCEPTED", true).apply();
                flow.dialog.dismiss();
                flow.listener.onSuccess();
                return;
            }
            case 6: {
                ShareMenuItem action = (ShareMenuItem) target;
                SubmissionResponseModel model = (SubmissionResponseModel) value;
                // If the reference no longer yields an activity, no chooser opens; request code
                // 101 is what the activity's result handler receives when the chooser returns.
                if (action.activityRef.get() != null) {
                    Activity activity = action.activityRef.get();
                    activity.startActivityForResult(Intent.createChooser(ShareIntents.createShareIntent(activity, model.getShareUrl()),
                            activity.getString(sandbox.art.sandbox.R.string.invite_to_color)), 101);
                }
                return;
            }
            case 7: {
                BoardListFragment2 screen = (BoardListFragment2) target;
                String selectedId = screen.getFirstStartBoardId();
                // While the screen is locked, reselection is deferred by flagging a refresh.
                // Otherwise the consent is asked first where it may be, and the current selection
                // is reapplied (a null id opens nothing).
                if (!screen.isHintsFragmentAbsent()) {
                    screen.resumeRefreshPending = true;
                } else {
                    screen.showGdprAlertOrFinishFirstStart(selectedId);
                }
                return;
            }
            // The emitted value is ignored; the icon state moves to LOADING_PRESETS.
            case 9:
                ((SoundPresetsLoader) target).iconState.setValue(SoundIconState.LOADING_PRESETS);
                return;
            case 10: {
                ProfileFragmentBase fragment = (ProfileFragmentBase) target;
                ProfileFragmentBase.Listener listener = fragment.listener;
                // Without a listener the fragment stays open, so acknowledgment and dismissal only
                // ever happen together.
                if (listener != null) {
                    listener.onAcknowledged();
                    fragment.dismiss();
                }
                return;
            }
            case 11: {
                LoginFragment fragment = (LoginFragment) target;
                Handler handler = fragment.handler;
                PopupDone popupDone = fragment.popup;
                // A null popup fails here, before the handler is used; otherwise the runnable
                // built from the popup with kind 3 runs 300 ms later on the handler's thread.
                Objects.requireNonNull(popupDone);
                handler.postDelayed(new app.core.ActionRunnable(popupDone, 3), 300L);
                return;
            }
            // Resets the progress view to zero whatever value was emitted.
            case 12:
                ((ColoringBoardFragment) target).progressView.setProgress(0);
                return;
            // Any unlisted kind treats the target as a frame view holder and the emitted value as
            // the bitmap it shows.
            default:
                ((FrameStripAdapter.FrameViewHolder) target).imageView.setImageBitmap((Bitmap) value);
                return;
        }
    }

    @Override
    public Object apply(Object value) throws IOException {
        switch (kind) {
            case 0: {
                // Sends one request: the body in request.b is encoded as JSON into a gzip stream,
                // POSTed to request.a, and the reply becomes a d_2.b_2 holding the status code, an
                // optional redirect URL and the server's requested wait in milliseconds.
                d_2.a_2 request = (d_2.a_2) value;
                d_2 backend = (d_2) target;
                URL url = request.a;
                String logTag = "TRuntime.CctTransportBackend";
                if (Log.isLoggable(logTag, 4)) {
                    Log.i(logTag, String.format("Making request to: %s", new Object[] {url}));
                }
                HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                // The connect timeout is fixed at 30 s, while the read timeout comes from the
                // backend's g field.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(backend.g);
                connection.setDoOutput(true);
                // Redirects are not followed automatically; 301, 302 and 307 are returned below
                // with their Location URL instead.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", new Object[] {"3.1.8"}));
                // The body is always gzip-compressed below, so Content-Encoding is set
                // unconditionally, and Accept-Encoding lets the server compress the reply as well.
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                String apiKey = request.c;
                // The API key header is sent only when the request carries a key.
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                }
                // The nested blocks close the gzip stream and then the connection stream,
                // attaching any close failure as suppressed so the first error is the one
                // rethrown.
                try {
                    OutputStream outputStream = connection.getOutputStream();
                    try {
                        OutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
                        try {
                            DataEncoder encoder = backend.a;
                            Object requestBody = request.b;
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
                            encoder.encode(requestBody, writer);
                            // Flushing pushes buffered characters into the gzip stream; closing
                            // the gzip stream afterwards writes its trailer, which the body needs
                            // to be complete.
                            writer.flush();
                        } catch (Throwable writeError) {
                            try {
                                gzipOutputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                            throw writeError;
                        }
                        gzipOutputStream.close();
                    } catch (Throwable streamError) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                streamError.addSuppressed(closeError);
                            }
                        }
                        throw streamError;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (ConnectException | UnknownHostException e) {
                    Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                    return new d_2.b_2(500, null, 0L);
                } catch (EncodingException | IOException e2) {
                    Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
                    return new d_2.b_2(400, null, 0L);
                }
                // Reading the status sits outside that try, so an IOException here propagates out
                // of apply.
                int responseCode = connection.getResponseCode();
                Integer statusCode = responseCode;
                String logTag2 = "TRuntime.CctTransportBackend";
                if (Log.isLoggable(logTag2, 4)) {
                    Log.i(logTag2, String.format("Status Code: %d", new Object[] {statusCode}));
                }
                Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
                Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
                // Example: a 307 reply with a Location header gives code 307 with that URL and
                // zero wait; a 500 reply gives code 500 with no URL and zero wait.
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    String headerField = connection.getHeaderField("Location");
                    return new d_2.b_2(responseCode, new URL(headerField), 0L);
                } else if (responseCode != 200) {
                    return new d_2.b_2(responseCode, null, 0L);
                } else {
                    InputStream inputStream = connection.getInputStream();
                    d_2.b_2 response;
                    try {
                        // The reply is decompressed only when the server labels it gzip; otherwise
                        // the raw stream is parsed.
                        InputStream gZIPInputStream = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                        try {
                            // Only nextRequestWaitMillis is kept from the parsed reply, paired
                            // with the 200 status.
                            long parsedValue = LogResponse.fromJson(new BufferedReader(new InputStreamReader(gZIPInputStream))).getNextRequestWaitMillis();
                            response = new d_2.b_2(responseCode, null, parsedValue);
                        } catch (Throwable readError) {
                            if (gZIPInputStream != null) {
                                try {
                                    gZIPInputStream.close();
                                } catch (Throwable closeError) {
                                    readError.addSuppressed(closeError);
                                }
                            }
                            throw readError;
                        }
                        if (gZIPInputStream != null) {
                            gZIPInputStream.close();
                        }
                    } catch (Throwable streamError) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                streamError.addSuppressed(closeError);
                            }
                        }
                        throw streamError;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    return response;
                }
            }
            // Builds, without subscribing, a chain that creates the device single and flat-maps it
            // through MultiCallback kind 22 with the activity's boardId; work runs on io and
            // results arrive on the main thread.
            case 3: {
                CollectionChoiceActivity activity = (CollectionChoiceActivity) target;
                sandbox.art.sandbox.repositories.BoardsRepository repository = activity.boardRepository;
                String collectionId = activity.boardId;
                SingleCreate create = repository.boardStorage.createDeviceSingle();
                app.events.MultiCallback function = new app.events.MultiCallback(collectionId, 22);
                return new SingleFlatMap<>(create, function).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
            case 4: {
                AccountRepository task = (AccountRepository) target;
                AuthTokenModel model = (AuthTokenModel) value;
                // The token request runs on io and is observed on the main thread, and its
                // subscription waits until a 200 ms timer on the computation scheduler completes.
                CompletableTimer timer = (CompletableTimer) Completable.timer(200L, TimeUnit.MILLISECONDS, Schedulers.computation());
                String token = model.getToken();
                BoardTask callable = new BoardTask(task, token, 0);
                SingleObserveOn observeOn = (SingleObserveOn) new SingleFromCallable<>(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                return new SingleDelayWithCompletable<>(observeOn, timer);
            }
            case 8:
                return BoardListFragment2.loadBoardsForHints((BoardListFragment2) target, (Hints) value);
            // Stores the emitted board on the fragment as a side effect and completes at once.
            case 10:
                ((BaseGameFragment) target).board = (Board) value;
                return CompletableEmpty.INSTANCE;
            // Here the target is the Account and the emitted value the API, the reverse of most
            // kinds.
            case 11:
                return ((SandboxRestrictedAPI) value).putAccount(((Account) target).getUsername());
            case 12:
                return ((HintsRepository) target).getHints();
            case 13: {
                SuggestionLoader repository = (SuggestionLoader) target;
                String imageUrl = (String) value;
                Completable completable;
                // A non-empty local file for the URL means the image is already present and
                // nothing is fetched; File.length returns 0 for a missing file, which forces the
                // fetch.
                if (repository.client.fileFor(imageUrl).length() > 0L) {
                    completable = CompletableEmpty.INSTANCE;
                } else {
                    SingleCreate create = repository.collectionSuggestions.getApi();
                    SingleFlatMap map = new SingleFlatMap<>(create, new BoardUrlMapper(imageUrl, 1));
                    completable = new SingleFlatMapCompletable<>(map, new ActionCallback(imageUrl, 7, repository));
                }
                // Both branches are returned as an Observable, so the caller gets one type either
                // way.
                return completable.toObservable();
            }
            // Every other kind treats the target as the client and flat-maps its API single
            // through TaskDispatcher kind 21 built with the event.
            default: {
                SandboxClient client = (SandboxClient) target;
                MessageEntity event = (MessageEntity) value;
                SingleCreate create = client.getApi();
                return new SingleFlatMap<>(create, new TaskDispatcher(event, 21)).toObservable();
            }
        }
    }

    /**
     * Both arguments are ignored; passing null removes every pending callback and message on the
     * handler.
     */
    @Override
    public void accept(Object first, Object second) {
        ((Handler) target).removeCallbacksAndMessages(null);
    }

    /**
     * Any event refreshes the board list through refreshOnUiThread, whatever kind is.
     */
    @Override
    public void onEvent() {
        ((BoardListFragment2) target).refreshOnUiThread();
    }
}
