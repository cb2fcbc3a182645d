/*
 * Gathers many unrelated UI and data callbacks into one class, so one instance can serve as an
 * RxJava function, predicate, action, consumer or completable source, an androidx function or
 * LiveData observer, and several app listeners. accept, apply and run switch on kind and cast
 * target to the object that branch works on, so a kind paired with the wrong target fails with
 * ClassCastException. Kind numbers are reused across these three methods with unrelated meanings,
 * while onResult, onDone, test, onChanged and subscribe ignore kind. Some branches store their
 * observer on the target so that a later call can dispose it before starting again.
 */
package app.core;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.boards.PagedResult;
import app.boards.ColoringPresetsRepository;
import app.boards.ResultCallback;

import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.RecordLaunchCallback;

import app.adapters.FrameStripAdapter;

import app.board.transition.CompletionListener;
import app.board.transition.SecretCardHolder;

import app.boards3.BoardListFragment2;
import app.boards3.GamesPagerFragment;
import app.boards3.ResultConsumer;

import app.callbacks.ActionConsumer;
import app.callbacks.ErrorDispatchConsumer;
import app.callbacks.GameNavigationActivity;
import app.callbacks.PopupDoneRunnable;
import app.callbacks.ThemedActivity;

import app.errors.FailureHandler;

import app.menu.DuplicateMenuAction;

import app.tasks.ResultHandler;
import app.tasks.TaskCallback;

import app.video.VideoEncoderThread;

import animation.ShimmerController;

import auth.LoginFragment;
import auth.ProfileFragmentBase;

import app.sandbox.boards.FullBoardEditor;

import promo.PanelListener;
import promo.PromoBannerController;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.CollectionTemplateModel;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.repositories.entities.Record;

import app.animation.fragments.AlignmentController;
import app.dispatch.ActionDispatcher;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.CompletableSubscribeProxy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.completable.CompletablePeek;
import app.logging.Logger2;

/**
 * Callback whose behaviour is selected by {@code kind}; {@code target} is the object it works on.
 */

public final class TaskDispatcher implements androidx.arch.core.util.Function, io.reactivex.functions.Predicate, Action,
        androidx.lifecycle.Observer, io.reactivex.functions.Function,
        FullBoardEditor.SaveCallback, io.reactivex.CompletableOnSubscribe, ShimmerController.ShimmerListener,
        ResultCallback,
        io.reactivex.functions.Consumer
{

    /**
     * Chooses the branch in accept, apply and run; a value with no case falls to that method's
     * default.
     */
    public final int kind;

    /**
     * The object the callback acts on, such as a fragment, activity, emitter, handler or SQL text;
     * its type depends on kind and on which method is called.
     */
    public final Object target;

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(final Throwable throwable, final Object ignoredGame) {
        // Bridges the result callback to a Completable: the Record is only cast, so subscribers
        // see completion or the error but never a value.
        CompletableEmitter boardCallback = (CompletableEmitter) target;
        Record ignoredBoard = (Record) ignoredGame;

        if (throwable == null) {
            boardCallback.onComplete();
        } else {
            boardCallback.onError(throwable);
        }
    }

    @Override
    public void onDone() {
        FrameAnimationFragment fragment = (FrameAnimationFragment) target;

        // Saving happens only when there are several frames and the animation was changed;
        // otherwise the record screen opens directly.
        if (fragment.hasMultipleFrames() && fragment.animationChanged) {
            // Disposes an earlier save that is still running, so two saves never overlap.
            if (fragment.animationSubscription != null && !fragment.animationSubscription.isDisposed()) {
                fragment.animationSubscription.dispose();
            }
            Completable save = fragment.saveFrames();
            // The save is scoped to ON_DESTROY, so it is disposed together with the fragment.
            AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment,
                    Lifecycle.Event.ON_DESTROY));
            RecordLaunchCallback onComplete = new RecordLaunchCallback(fragment, 1);
            ActionDispatcher onError = new ActionDispatcher(6);
            CompletableSubscribeProxy scoped = save.as(scope);
            CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
            scoped.subscribe(observer);
            // Kept so that the next onDone call can dispose this save.
            fragment.animationSubscription = observer;
        } else {
            Activity activity = fragment.getActivity();
            // Skips opening the record screen when there is no activity or it is finishing.
            if (activity != null && !activity.isFinishing()) {
                // The preview mask is copied with Bitmap.createBitmap before it is passed, and the
                // last argument is null.
                RecordFragment animationFragment = RecordFragment.newInstance(fragment.board.getId(), true,
                        fragment.board.hasProperty(Board.Property.ANIMATION),
                        Bitmap.createBitmap(fragment.board.getPreviewUserMask()),
                        null);

                // With several frames, the selected frame is shown before the record fragment is
                // bound.
                if (fragment.hasMultipleFrames()) {
                    fragment.showSelectedFrame();
                }
                fragment.recordOpener.bindRecordFragment(animationFragment);
            }
        }
    }

    @Override
    public boolean test(Object t) {
        // Matches arguments equal to target, using the argument's equals; a null argument throws
        // NullPointerException.
        return t.equals(this.target);
    }

    @Override
    public void accept(Object arg) throws IOException {
        switch (kind) {
            case 0: {
                // Turns API collection templates into at most five new suggestions and appends
                // them to the activity's list.
                CollectionChoiceActivity activity = (CollectionChoiceActivity) target;
                List<CollectionTemplateModel> collections = (List<CollectionTemplateModel>) arg;

                PagedResult<BoardCollection> result = new PagedResult<>();
                for (CollectionTemplateModel model : collections) {
                    String name = model.getName();
                    // The pattern is compiled again for every template, and each match is checked
                    // against the measured width below.
                    Matcher matcher = Pattern.compile("(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)")
                            .matcher(name);
                    // Strip emoji that measure no wider than 7px
                    while (matcher.find()) {
                        String emoji = matcher.group();
                        if (!(activity.emojiMeasurer.paint.measureText(emoji) > 7.0F)) {
                            // replace removes every occurrence of this sequence from name, while
                            // the matcher keeps scanning the unchanged original, so later matches
                            // of the same sequence replace nothing.
                            name = name.replace(matcher.group(), "");
                        }
                    }
                    // Trimming after removal drops spaces left around removed emoji; a name made
                    // only of emoji becomes empty and is skipped below.
                    model.setName(name.trim());

                    // Only named templates that are not in the list yet
                    boolean isNew = false;
                    if (model.getName().length() != 0) {
                        isNew = true;
                        // Templates are compared with existing collections by template id, so one
                        // already in use is not suggested again.
                        Iterator<BoardCollection> iterator = activity.existingCollections.items.iterator();
                        while (iterator.hasNext()) {
                            // Objects.equals lets a null template id match a null model id instead
                            // of throwing.
                            if (Objects.equals(iterator.next().getTemplateId(), model.getId())) {
                                isNew = false;
                                break;
                            }
                        }
                    }
                    if (isNew) {
                        result.items.add(new BoardCollection(model));
                    }
                    // Checked after each template, so the loop stops as soon as five are
                    // collected: with eight templates whose second and fourth already exist, it
                    // takes 1, 3, 5, 6 and 7 and never looks at 8.
                    if (result.items.size() >= 5) {
                        break;
                    }
                }
                // An empty result is not appended.
                if (result.items.size() > 0) {
                    activity.suggestions.appendCollections(result);
                }
            }
            break;
            case 1: {
                // Records the wallpaper image path under "wallpaper_path", then clears the current
                // wallpaper.
                Context context = (CongratulationsActivity) target;
                File wallpaperImagePath = (File) arg;
                SharedPreferences prefs = context.getApplicationContext()
                        .getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // apply writes the preference asynchronously, without waiting for the disk write.
                prefs.edit().putString("wallpaper_path",
                        wallpaperImagePath.getAbsolutePath()).apply();

                WallpaperManager instance = WallpaperManager
                        .getInstance(context.getApplicationContext());
                // WallpaperManager.clear can throw IOException, which is why accept declares it.
                instance.clear();
            }
            break;
            case 2: {
                DuplicateMenuAction activity = (DuplicateMenuAction) target;
                Throwable throwable = (Throwable) arg;
                // Show error message
                Activity current = activity.activityRef.get();
                // The activity is held by a reference and may already be gone; a null result fails
                // the instanceof check, so nothing is shown.
                if (current instanceof ThemedActivity) {
                    ((ThemedActivity) current).showErrorMessage(
                            current.getString(R.string.default_error_text));
                }
            }
            break;
            case 3: {
                // The tick value is ignored; both checks below use a 30000 ms window measured
                // against the wall clock.
                BoardListFragment2 fragment = (BoardListFragment2) target;
                Long ignored = (Long) arg;
                // Reloads when the lists do not come from the API or the last API event is more
                // than 30 s old; for example, an API source with an event 10 s ago skips the
                // reload.
                if (fragment.sourceType != BoardsRepository.BoardListsSourceType.API ||
                        System.currentTimeMillis() - fragment.lastApiEventTime > 30000) {
                    fragment.refreshOnUiThread();
                    fragment.requestInitialLoad();
                }
                // Independently of the reload, user state is observed again when the last load is
                // more than 30 s old, so a recent API event alone does not suppress it.
                if (System.currentTimeMillis() - fragment.lastLoadTime > 30000) {
                    fragment.observeUserState();
                }
            }
            break;
            case 4: {
                RecordFragment fragment = (RecordFragment) target;
                Disposable ignored = (Disposable) arg;
                // On subscription, the controls are disabled before the progress view is shown.
                fragment.setControlsEnabled(false);

                fragment.progressController.show(fragment.binding.progressView);

            }
            break;
            case 5: {
                LoginFragment fragment = (LoginFragment) target;
                Disposable ignored = (Disposable) arg;
                // Posts the popup runnable on the fragment's handler 300 ms after subscription.
                fragment.handler.postDelayed(new PopupDoneRunnable(fragment.popup, 1), 300);
            }
            break;
            case 6: {
                FrameAnimationFragment fragment = (FrameAnimationFragment) target;
                AnimatedFrameIndex frameIndex = (AnimatedFrameIndex) arg;
                // notifyDataSetChanged makes the list rebind from the new index; the header is
                // toggled only when more than one frame exists.
                fragment.framesAdapter.frameIndex = frameIndex;
                fragment.framesAdapter.notifyDataSetChanged();
                if (fragment.framesAdapter.getFrameCount() > 1) {
                    fragment.toggleHeader();
                }
            }
            break;
            case 7: {
                FailureHandler fragment = (FailureHandler) target;
                Throwable ignored = (Throwable) arg;
                // The error value is ignored, and the handler's onFailure runs for any failure.
                fragment.onFailure();
            }
            break;
            default: {
                FrameStripAdapter.FrameViewHolder holder = (FrameStripAdapter.FrameViewHolder) target;
                Throwable error = (Throwable) arg;
                // Clears the image so the failed load leaves no earlier bitmap in the holder, then
                // logs the error.
                holder.imageView.setImageBitmap(null);
                Logger2.log(error);
            }
            break;
        }
    }

    @Override
    public Object apply(Object t) {
        switch (kind) {
            case 0:
                // Runs the target string as SQL on the database and returns null.
                String lang = (String) target;
                ((androidx.sqlite.db.SupportSQLiteDatabase) t).execSQL(
                        lang);
                return null;
            case 9:
                ProfileFragmentBase fragment = (ProfileFragmentBase) target;
                // Sends the current password and the new one exactly as typed.
                return ((SandboxRestrictedAPI) t).changePassword(
                        fragment.binding.passwordInput.getText().toString(),
                        fragment.binding.newPasswordInput.getText().toString());
            case 10:
                LoginFragment fragment2 = (LoginFragment) target;
                // Only the email is trimmed; the password is sent as typed, together with the
                // fragment's busy value.
                return ((SandboxRestrictedAPI) t)
                        .login(fragment2.binding.emailInput.getText().toString().trim(),
                                fragment2.binding.passwordInput.getText().toString(), fragment2.busy);
            case 15:
                BoardsRepository repository = (BoardsRepository) target;
                SubmissionResponseModel submissionModel = (SubmissionResponseModel) t;
                // After a submission, the device Single from storage flows through TaskCallback
                // kind 13 and then PipelineStep kind 6, each given the submission model, so the
                // steps run in that order.
                SingleCreate boards = repository.boardStorage.createDeviceSingle();
                SingleFlatMap submitted = new SingleFlatMap<>(boards, new TaskCallback(submissionModel, 13));
                return new SingleFlatMap<>(submitted, new PipelineStep(6, repository, submissionModel));
            default:
                // The repository is only cast, and the request asks for featured and paid presets.
                ColoringPresetsRepository coloringPresetsRepository = (ColoringPresetsRepository) target;
                SandboxRestrictedAPI api = (SandboxRestrictedAPI) t;
                return api.getColoringPresets("FEATURED,PAID");
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                GameNavigationActivity activity = (GameNavigationActivity) target;
                // Pops the top back-stack entry of the activity's fragment manager.
                activity.getSupportFragmentManager().popBackStack();
                break;
            case 3:
                Handler handler = (Handler) target;
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
                break;
            case 5:
                PanelListener listener = (PanelListener) target;
                PromoBannerController bannerController = listener.owner;
                // Marks the banner as paused first, then cancels any drag and stops a running
                // animation before the panel view is removed and the controller released.
                bannerController.paused = true;
                if (bannerController.panelHolder != null) {
                    bannerController.panelHolder.panelRootLayout.dragHelper.cancel();
                }
                Animatable drawable = bannerController.getAnimatable();
                if (drawable != null && drawable.isRunning()) {
                    drawable.stop();
                }
                if (bannerController.panelHolder != null) {
                    bannerController.container.removeView(bannerController.panelHolder.rootView);
                }
                bannerController.release();
                break;
            case 6: {
                BoardListFragment2 fragment = (BoardListFragment2) target;
                // Hints count as finished only when neither hints nor a load error has arrived;
                // onboarding is then checked either way.
                if (fragment.hints == null && fragment.loadError == null) {
                    fragment.hintsFinished = true;
                }
                fragment.maybeShowOnboarding();
            }
            break;
            case 8: {
                RecordFragment fragment = (RecordFragment) target;
                if (fragment.exporter != null) {
                    VideoEncoderThread encoderThread = fragment.exporter.encoderThread;
                    // The exporter is kept only when its encoder thread exists and reports
                    // success; otherwise the muxer is released and the exporter dropped.
                    boolean ok = encoderThread != null && encoderThread.encodeSucceeded;
                    if (!ok) {
                        fragment.exporter.releaseMuxer();
                        fragment.exporter = null;
                    }
                }
            }
            break;
            default:
                // The listener is cast to FrameAnimationFragment, so any other listener type fails
                // the cast; a null listener is skipped.
                AlignmentController.Listener callback = ((AlignmentController) target).listener;
                if (callback != null) {
                    ((FrameAnimationFragment)callback).finishAlignment(true);
                }
                break;
        }
    }

    @Override
    public void onChanged(final Object value) {
        // LiveData changes are handled by h.
        h(value);
    }

    /**
     * Applies a newly chosen coloring preset: it releases the presenter and cancels any earlier
     * selection, then either turns sound off for a null preset or selects and saves the new one.
     */
    public void h(final Object value) {
        GamesPagerFragment fragment = (GamesPagerFragment) target;
        ColoringPreset preset = (ColoringPreset) value;

        fragment.coloringPresenter.release();
        // Clear previous selection if any
        if (fragment.userEventSender != null && !fragment.userEventSender.isDisposed()) {
            // userEventSender holds the observer of the previous selection, which is set below.
            fragment.userEventSender.dispose();
        }
        // A null preset means no selection: sound is disabled and the icon set to DISABLED, and
        // nothing is saved.
        if (preset == null) {
            fragment.subscription.setSoundEnabled(false);
            fragment.viewModel.postSoundIconState(SoundIconState.DISABLED);
        } else {
            Completable selection = fragment.subscription.selectPreset(preset);
            ActionConsumer onSubscribe = new ActionConsumer(fragment, 7);
            Action emptyAction = Functions.EMPTY_ACTION;
            // Only the subscribe hook does any work here; the error, complete and remaining hooks
            // are empty.
            CompletablePeek peeked = new CompletablePeek(selection, onSubscribe, Functions.emptyConsumer(), emptyAction, emptyAction, emptyAction, emptyAction);
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // Both the selection and the save are disposed when the fragment reaches ON_DESTROY.
            AutoDisposeConverter<Object> scope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment, event));
            ResultHandler onComplete = new ResultHandler(5, fragment, preset);
            ErrorDispatchConsumer onError = new ErrorDispatchConsumer(fragment, 4);
            CompletableSubscribeProxy scoped = peeked.as(scope);
            CallbackCompletableObserver observer = new CallbackCompletableObserver(onError, onComplete);
            scoped.subscribe(observer);
            // Stored so that the next preset change can dispose this selection; the save below is
            // not stored, so a later change does not cancel it.
            fragment.userEventSender = observer;
            // Save preset
            Completable save = fragment.subscription.savePreset(preset);
            AutoDisposeConverter<Object> saveScope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment, event));
            ErrorConsumer saveError = new ErrorConsumer(4);
            ResultConsumer saveComplete = new ResultConsumer(0);
            save.as(saveScope).subscribe(new CallbackCompletableObserver(saveError, saveComplete));
        }
    }

    @Override
    public void subscribe(final CompletableEmitter completer) {
        SecretCardHolder holder = (SecretCardHolder) target;
        Bitmap bitmap = holder.getGrayBitmap();

        // The highlight runs only when the secret layout is GONE and a gray bitmap exists;
        // otherwise the Completable completes at once, so subscribers are not left waiting.
        if (holder.secretLayout.getVisibility() == View.GONE && bitmap != null) {
            // Set image
            holder.applyHighlight(bitmap);

            // show highlights
            holder.grayImage.animate().alpha(0f).setDuration(200)
                    .setListener(new CompletionListener(completer)).start();
            // The gray image's fade carries the CompletionListener, so completion follows its 200
            // ms animation; this fade runs alongside it without a listener.
            holder.highlightFrame.animate().alpha(1f).setDuration(200).start();
        } else {
            completer.onComplete();
        }
    }
}
