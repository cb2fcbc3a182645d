/*
 * Packs several small RxJava and callback steps into one class whose behaviour is chosen by an
 * integer kind, a target and a fixed argument. apply() switches on kind to build the next stream
 * stage or transform an incoming value. run() and onResult() both serve a record screen and ignore
 * the kind. The apply() cases cover updating a collection, loading stored animation frames,
 * recovering a board fetch after an error, turning a downloaded image into a saved shared board,
 * and preparing an effect's resources.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.boards.AnimatedFrameStore;
import app.boards.FileLoadCallable;
import app.boards.ResultCallback;
import app.boards.SuggestionLoader;
import app.boards3.AccountLoadRunnable;
import app.boards3.RefreshRunnable;
import app.dispatch.CallbackDispatcher;
import app.events.EventWriter;
import app.boardfactory.BoardFactory;
import promo.CachedFileFetcher;

import androidx.sqlite.db.SupportSQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.drawing.workers.AnimationEncodeWorker;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.UIEffect;
import sandbox.art.sandbox.views.LottieButton;

public final class PipelineStep implements androidx.arch.core.util.Function, Function, Action, ResultCallback {
    /**
     * Selects the branch in apply(); run() and onResult() do not read it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public PipelineStep(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Schedules a refresh on the fragment's handler 500 ms ahead, then starts the recorder
        // with the button straight away.
        RecordFragment o = (RecordFragment) target;
        LottieButton b = (LottieButton) argument;
        o.handler.postDelayed(new RefreshRunnable(o, 0), 500);
        o.recorder.start(b);
    }

    @Override
    public Object apply(Object arg) {
        // Kinds 2, 3 and any unlisted value fall through to the default branch.
        switch (kind) {
            case 0: {
                StubDatabaseHelper.EmptyConfig o = (StubDatabaseHelper.EmptyConfig) target;
                SupportSQLiteDatabase c = (SupportSQLiteDatabase) arg;
                o.getClass();
                c.execSQL(null);
                o.getClass();
                throw null;
            }
            case 1: {
                CollectionChoiceActivity o = (CollectionChoiceActivity) target;
                BoardCollection p = (BoardCollection) argument;
                // The incoming list is not used; the step only replaces the stream with the result
                // of updating the collection.
                List q = (List) arg;
                return o.collectionsRepository.updateCollection(p);
            }
            case 4: {
                AnimationEncodeWorker o = (AnimationEncodeWorker) target;
                Board p = (Board) argument;
                String q = (String) arg;
                AnimatedFrameStore v = o.frameStore;
                String id = p.getId();
                v.getClass();
                FileLoadCallable callable = new FileLoadCallable(v, id, q);
                // The file is read on the io scheduler and delivered on the main thread, returned
                // as an Observable for flat-mapping.
                return Single.fromCallable(callable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toObservable();
            }
            case 5: {
                BoardsRepository o = (BoardsRepository) target;
                String p = (String) argument;
                // Works as an error fallback: the throwable is ignored and a fresh device single
                // is chained into a CachedFileFetcher built from the argument string, then into a
                // kind-15 TaskDispatcher.
                Throwable q = (Throwable) arg;
                SingleCreate cachedFile = o.boardStorage.createDeviceSingle();
                CachedFileFetcher fetcher = new CachedFileFetcher(p, 2);
                SingleFlatMap lnk = new SingleFlatMap<>(cachedFile, fetcher);
                TaskDispatcher dispatcher = new TaskDispatcher(o, 15);
                return new SingleFlatMap<>(lnk, dispatcher);
            }
            case 6: {
                BoardsRepository o = (BoardsRepository) target;
                SubmissionResponseModel p = (SubmissionResponseModel) argument;
                ResponseBody q = (ResponseBody) arg;
                // The response body is decoded as an image and turned into a board that is then
                // marked as shared content.
                Bitmap bitmap = BitmapFactory.decodeStream(q.byteStream());
                Board board = BoardFactory.fromBitmap(bitmap);
                List<Board.Property> properties = board.getProperties();
                properties.add(Board.Property.SHARED_CONTENT);
                // The animation property and URL are added only for a non-empty animation URL; a
                // null or empty URL leaves both unset.
                if (!TextUtils.isEmpty(p.getAnimationUrl())) {
                    properties.add(Board.Property.ANIMATION);
                    board.setAnimationUrl(p.getAnimationUrl());
                }
                board.setProperties(properties);
                board.setId(p.getId());
                o.addBoard(board);
                // The bitmap is recycled once the board has been built from it and before the
                // board is saved.
                bitmap.recycle();
                try {
                    o.saveBoard(board);
                } catch (IOException | BoardsRepositoryException e) {
                    return Single.error(e);
                }
                return Single.just(board);
            }
            default: {
                SuggestionLoader o = (SuggestionLoader) target;
                String p = (String) argument;
                UIEffect effect = (UIEffect) arg;
                o.getClass();
                // The URLs are copied into a new list so the flare texture can be added without
                // changing the effect's own list.
                List<String> urls = new ArrayList<>(effect.getResourcesUrls());
                // The texture URL is added only when both the flare effect and its URL are
                // present.
                if (effect.getFlareEffect() != null && effect.getFlareEffect().getTextureUrl() != null) {
                    urls.add(effect.getFlareEffect().getTextureUrl());
                }

                Observable source = Observable.fromIterable(urls);
                ActionAdapter adapter = new ActionAdapter(9);
                // concatMapCompletable handles the URLs one at a time in order; its observable
                // emits no items, so toList yields a single empty list once every URL is done, or
                // an error if one fails.
                Single prepared = source.map(adapter).concatMapCompletable(new CallbackDispatcher(o, 13)).toObservable().toList();
                EventWriter writer = new EventWriter(o, effect, p, 2);
                return prepared.map(writer);
            }
        }
    }

    @Override
    public void onResult(Throwable ex, Object result) {
        { RecordFragment o = (RecordFragment) target;
            String p = (String) argument;
            Account account = (Account) result;
            // The error or account is handed on through the fragment's handler, so it is handled
            // on that handler's thread rather than the callback's.
            o.handler.post(new AccountLoadRunnable(p, ex, o, account));
        }
    }

}
