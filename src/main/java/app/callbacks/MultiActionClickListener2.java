/*
 * Click listener that sends a click to one of eight actions by kind, casting obj to the host type
 * that kind expects. Kind 0 runs a repository call on the result file in the background and
 * attaches success, error, finally and subscriber callbacks that are bound to the activity's
 * lifecycle. The other kinds start a purchase, dismiss a dialog, close the record screen, pass the
 * click to a popup, offer a hint purchase or post a message, select a collection item, or select a
 * coloring preset.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import app.adapters.BoardsListAdapter;
import app.adapters.ColoringPresetAdapter;
import app.core.TaskDispatcher;
import app.dispatch.CallbackDispatcher;
import app.dispatch.FinallyAction;
import app.errors.ErrorConsumer;
import app.animation.fragments.HintFragment;
import app.hints.HintAction;
import app.popups.PopupController;
import app.services.VideoRepository;
import app.tasks.RepositoryCallable;
import app.viewmodel.MainViewModel;

import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class MultiActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object obj;

    public MultiActionClickListener2(Object obj, int kind) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    CongratulationsActivity activity = (CongratulationsActivity) obj;
                    VideoRepository repository = activity.videoRepository;
                    File file = activity.resultFile;
                    // The callable wraps the repository and the file with mode 2, and runs on the
                    // io scheduler once the Single is subscribed.
                    RepositoryCallable callable = new RepositoryCallable(2, repository, file);
                    Single single = new SingleFromCallable<>(callable);
                    Scheduler io = Schedulers.io();
                    // The last observeOn decides where the next stage runs, so the success action
                    // below runs on an io thread, not the main thread.
                    Single observed = single.subscribeOn(io).observeOn(AndroidSchedulers.mainThread()).observeOn(io);
                    TaskDispatcher successAction = new TaskDispatcher(activity, 1);
                    // The error, finally and subscriber callbacks after this point all run on the
                    // main thread.
                    Single observedOnMain = new SingleDoOnSuccess<>(observed, successAction).observeOn(AndroidSchedulers.mainThread());
                    CallbackDispatcher callback = new CallbackDispatcher(activity, 0);
                    SingleDoOnError withCallback = new SingleDoOnError<>(observedOnMain, callback);
                    FinallyAction finallyAction = new FinallyAction(activity, 3);
                    // The finally action runs once, after success, after error or on disposal.
                    SingleDoFinally withFinally = new SingleDoFinally<>(withCallback, finallyAction);
                    // Binds the subscription to the activity lifecycle so that it is disposed at
                    // the matching end event and no callback reaches a destroyed screen.
                    AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity));
                    ActionConsumer onSuccess = new ActionConsumer(activity, 0);
                    ErrorConsumer onError = new ErrorConsumer(activity, 0);
                    ((SingleSubscribeProxy) withFinally.as(converter)).subscribe(new ConsumerSingleObserver<>(onSuccess, onError));
                    break;
                }
            case 1:
                {
                    InAppActivity inAppActivity = (InAppActivity) obj;

                    // Starts the purchase with a fixed product identifier.
                    inAppActivity.startPurchase("art.sandbox.sub.week.test");
                    break;
                }
            case 2:
                {
                    ((Dialog) obj).dismiss();
                    break;
                }
            case 3:
                {
                    RecordFragment recordFragment = (RecordFragment) obj;

                    recordFragment.closeScreen();
                    break;
                }
            case 4:
                {
                    PopupController popup = (PopupController) obj;

                    popup.handleClick();
                    break;
                }
            case 5:
                {
                    HintFragment hintFragment = (HintFragment) obj;

                    // When the purchase screen is due, a hint action is stored as the offer
                    // handler before the purchase is launched. Otherwise, message event 1 is
                    // posted to the view model.
                    if (hintFragment.shouldShowPurchaseScreen()) {
                        hintFragment.offerHandler = new HintAction(hintFragment);
                        hintFragment.launchInAppPurchase();
                    } else {
                        MainViewModel viewModel = hintFragment.viewModel;

                        viewModel.messageEvent.setValue(1);
                    }
                    break;
                }
            case 6:
                {
                    BoardsListAdapter.CollectionViewHolder holder = (BoardsListAdapter.CollectionViewHolder) obj;
                    int position = holder.getAdapterPosition();

                    // -1 (NO_POSITION) means the holder is unbound or being removed, so the click
                    // is ignored.
                    if (position != -1) {
                        // The adapter position is converted to a data index first, and both
                        // listener calls receive that same index, selection first.
                        int index = holder.adapter.toDataIndex(position);
                        holder.adapter.listener.onItemSelected(index);
                        holder.adapter.listener.onItemClick(null, index);
                    }
                    break;
                }
            default:
                {
                    ColoringPresetAdapter.PresetViewHolder holder = (ColoringPresetAdapter.PresetViewHolder) obj;
                    // Unlike kind 6, this passes the adapter position without checking it for -1.
                    holder.adapter.selectPreset(holder.getAdapterPosition());
                    break;
                }
        }
    }
}
