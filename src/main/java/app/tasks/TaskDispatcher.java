/*
 * Routes one callback from many Android, RxJava, Checkout and transport interfaces to the object
 * in target, casting target to whatever type that callback needs. The kind fixed at construction
 * picks the branch in execute, run, onItemSelected and apply; the other methods take one path
 * whatever the kind. Several branches pass results onward by creating further callback objects or
 * Rx consumers rather than returning them. A target whose type does not match the invoked method
 * and kind fails at the cast.
 */
package app.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import animation.AnimationEndListener;

import org.solovyev.android.checkout.ProductTypes;

import app.boards3.ColoredBoardsFragment;
import app.boards3.GamesPagerFragment;

import app.callbacks.DialogDismissListener3;
import app.callbacks.DispatchConsumer;
import app.callbacks.MultiTaskCallback;
import app.callbacks.ApiCallbackDispatcher;

import app.sandbox.client.SandboxClient;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.ColoringUiCallback;
import app.animation.fragments.FrameAnimationFragment;

import app.sandbox.boards.PurchaseVerifier;

import app.boards.AccountOrBoardCallback;
import app.boards.AccountRepository;
import app.boards.ColoringPresetsRepository;
import app.boards.PresetCoverMapper;
import app.boards.PresetMapper;
import app.boards.ResultCallback;

import app.zalranix.DrawListener;
import app.zalranix.ZalraNixView;
import app.zalranix.SoundEffectPlayer;

import filters.StreamFilter;

import app.functions.ActionTask;
import app.functions.Consumer;

import app.sync2.CollectionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import listeners.Listener;

import io.reactivex.internal.operators.single.SingleMap;

import org.solovyev.android.checkout.Purchase;

import sandbox.art.sandbox.views.GamesViewPager;

import app.palette.PaletteController;
import app.palette.PaletteSwatch;

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;
import io.reactivex.Observable;
import io.reactivex.functions.Action;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

import io.reactivex.internal.operators.single.SingleDoAfterSuccess;
import org.solovyev.android.checkout.Inventory;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import te.MessageEntity;

import app.util.MiscUtils;

import android.os.Environment;
import android.view.MenuItem;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

import app.boards.AnimatedFrameStore;
import app.boards3.PopupDoneErrorConsumer;
import app.callbacks.WebpEncodeConsumer;
import app.dialog.BackgroundTask;
import app.ui.ExportRequest;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class TaskDispatcher
	implements SynchronizationGuard.CriticalSection, Listener, Action, Inventory.Callback,
			   Observer, PopupMenu.OnMenuItemClickListener,
			   DrawListener, ActionTask, AnimationEndListener, SingleOnSubscribe, ResultCallback
{
	/**
	 * Branch selector for the multi-branch methods. The constructor takes target first and kind
	 * second.
	 */
	public final int kind;
	public final Object target;

	public TaskDispatcher(final Object target, final int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Critical-section body: kind 0 runs the event store's cleanup, and every other kind loads
	 * client health metrics. The result goes back to whoever ran the guard.
	 */
	@Override
	public Object execute()
	{
		switch (this.kind)
		{
			case 0:
				return ((EventStore) this.target).cleanUp();
			default:
				return ((ClientHealthMetricsStore) this.target).loadClientMetrics();
		}
	}

	@Override
	public void run()
	{
		switch (this.kind)
		{
			case 3:
			{
				final CongratulationsActivity activity = (CongratulationsActivity) this.target;
				break;
			}
			case 4:
				((ImageEditorActivity) this.target).binding.doneButton.setEnabled(true);
				break;
			case 6:
			{
				// Tells the user the sync finished. The positive button only gets a dismiss
				// listener.
				final SettingsActivity activity = (SettingsActivity) this.target;
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(sandbox.art.sandbox.R.string.sync_done_title);
				builder.setMessage(sandbox.art.sandbox.R.string.sync_done_message);
				builder.setPositiveButton(sandbox.art.sandbox.R.string.sync_done_positive_button, new DialogDismissListener3(0));
				builder.show();
				break;
			}
			case 7:
			{
				final ColoredBoardsFragment fragment = (ColoredBoardsFragment) this.target;
				final BoardsRepository repository = fragment.repository;
				final String collectionId = fragment.boards.cursor;
				final TaskCallback handler = new TaskCallback(fragment, 3);
				// Only boards matching the COLORED filter are requested for the fragment's
				// collection, with 40 passed as the count; TaskCallback kind 3 gets the
				// result.
				repository.loadCachedBoards(collectionId, 40, Collections.singletonList(BoardsRepository.BoardFilter.COLORED), handler);
				break;
			}
			case 10:
				((ColoringBoardFragment) this.target).refresh();
				break;
			default:
				// The user event service has nothing left to do here
				break;
		}
	}

	/**
	 * Bridges a result callback to a Single emitter. Each successful repository is tagged with the
	 * API source type before it is emitted, and any error is passed to onError unchanged.
	 */
	@Override
	public void onResult(final Throwable error, final Object value)
	{
		final SingleEmitter observer = (SingleEmitter) this.target;
		final BoardRepository result = (BoardRepository) value;

		if (error == null)
		{
			result.sourceType = BoardsRepository.BoardListsSourceType.API;
			observer.onSuccess(result);
		}
		else
		{
			observer.onError(error);
		}
	}

	@Override
	public void subscribe(final SingleEmitter downstream)
	{
		// Refreshes the saved account through an adapter that holds the emitter, so the refresh
		// outcome reaches downstream.
		final AccountRepository repository = (AccountRepository) this.target;
		repository.refreshAccount(repository.getSavedAccount(), new AccountOrBoardCallback(downstream, 0));
	}

	@Override
	public void onItemSelected(final int position)
	{
		switch (this.kind)
		{
			case 2:
			{
				// Picking a collection that already holds the board just closes the screen.
				// Otherwise the board id is added and the collection saved, and this branch does
				// not finish the activity.
				final CollectionChoiceActivity activity = (CollectionChoiceActivity) this.target;
				final BoardCollection collection = activity.adapter.collections.items.get(position);
				if (collection.getBoardIds().contains(activity.boardId))
				{
					activity.finish();
				}
				else
				{
					collection.addBoardId(activity.boardId);
					activity.saveCollection(collection);
				}
				break;
			}
			default:
			{
				final PaletteController controller = (PaletteController) this.target;
				final int index = position;
				final PaletteSwatch swatch = controller.selectedSwatch;
				// Any enlarged swatch is shrunk back to scale 1 before the new pick is handled.
				if (swatch != null && swatch.enlarged)
				{
					swatch.enlarged = false;
					swatch.view.setScaleY(1.0F);
					swatch.view.setScaleX(1.0F);
				}
				final PaletteController.ColorListener listener = controller.colorListener;
				if (listener != null)
				{
					// listener must be a ColoringUiCallback. Its fragment supplies the board
					// palette, so position indexes that palette directly, and index 0 is handled
					// as the eraser.
					final BaseGameFragment fragment = ((ColoringUiCallback) listener).fragment;
					final Board.PaletteColor color = fragment.game.board.getPalette().get(index);
					final PaletteController palette = fragment.paletteController;
					if (palette.expanded)
					{
						// In an expanded palette, only a different non-zero index changes the
						// selection. ignoreColorChange is true only for the setColor call, so code
						// that checks the flag can tell the change came from here.
						if (index > 0 && palette.selectedIndex != index)
						{
							palette.selectedIndex = index;
							fragment.ignoreColorChange = true;
							fragment.colorView.setColor(color.getColorInt());
							fragment.ignoreColorChange = false;
						}
					}
					else if (index == 0)
					{
						// A collapsed palette selects the eraser for index 0. For any other index
						// it expands the palette, unless the fragment's animator is running.
						palette.selectEraser(true);
					}
					else if (!fragment.animator.isRunning())
					{
						fragment.paletteController.expand(true);
					}
					// Whichever branch ran above, the select sound plays only when
					// colorSelection.select returns true for the color's own index.
					if (fragment.colorSelection.select(color.getIndex()))
					{
						final SoundEffectPlayer player = fragment.soundPlayer;
						player.play(player.selectSound);
					}
				}
				break;
			}
		}
	}

	/**
	 * At animation end, the view is asked to redraw if it allows.
	 */
	@Override
	public void onFinished()
	{
		((ZalraNixView) this.target).redrawIfAllowed();
	}

	/**
	 * Restore-purchases answer. The first subscription in the PURCHASED state, if any, is sent for
	 * server verification with its sku and token. If there is none, the progress popup is
	 * dismissed and the no-active-subscription message is shown on the UI thread.
	 */
	@Override
	public void onLoaded(final Inventory.Products products)
	{
		final InAppActivity activity = (InAppActivity) this.target;
		ProductTypes.ALL.contains("subs");
		final Iterator<Purchase> iterator = products.get("subs").getPurchases().iterator();
		Purchase activePurchase = null;
		while (iterator.hasNext())
		{
			final Purchase purchase = iterator.next();
			if (purchase.state == Purchase.State.PURCHASED)
			{
				activePurchase = purchase;
				break;
			}
		}
		if (activePurchase != null)
		{
			final String d = activePurchase.sku;
			final String a = activePurchase.token;
			final Context applicationContext = activity.getApplicationContext();
			final ApiCallbackDispatcher callback = new ApiCallbackDispatcher(activity);
			SandboxClient.getInstance(applicationContext).requestRestrictedApi(new PurchaseVerifier(d, a, callback));
		}
		else
		{
			activity.popup.dismissPopup();
			final String message = activity.getResources()
					.getString(sandbox.art.sandbox.R.string.in_app_progress_restore_no_active_sub);
			activity.runOnUiThread(() -> activity.showErrorMessage(message));
		}
	}

	@Override
	public void onChanged(final Object value)
	{
		final GamesPagerFragment fragment = (GamesPagerFragment) this.target;
		final Integer state = (Integer) value;
		// A null state is ignored.
		if (state != null)
		{
			final int intValue = state;
			// 1 moves to the next page, 2 closes, 3 moves on when auto-advancing and closes otherwise
			if (intValue == 1 || (intValue == 3 && fragment.pagerVisible))
			{
				final GamesViewPager pager = fragment.binding.pager;
				// Example: on page 2, state 1 moves to page 3 with a smooth scroll.
				final int next = pager.getCurrentItem() + 1;
				pager.setCurrentItem(next, true);
			}
			else if (intValue == 2 || intValue == 3)
			{
				fragment.getActivity().onBackPressed();
			}
		}
	}

	/**
	 * Toggles frame-animation playback and always reports the draw as consumed.
	 */
	@Override
	public boolean onDraw()
	{
		((FrameAnimationFragment) this.target).togglePlayback();
		return true;
	}

	@Override
	public Object apply(final Object result) throws Exception
	{
		switch (this.kind)
		{
			case 13:
			{
				final ContentExporter owner = (ContentExporter) this.target;
				final String s = (String) result;
				// Loads the board with the given id from the drawings repository's cache.
				return owner.drawingsRepository.cache.loadBoard(s);
			}
			case 18:
			{
				// Creates the collection on the server from its name and its server board ids
				// joined by commas, so ids a and b become a,b.
				return ((SandboxRestrictedAPI) result).createCollection(((BoardCollection) this.target).getName(), TextUtils.join(",", ((BoardCollection) this.target).getServerBoardIds()));
			}
			case 14:
			{
				// Turns an imported collection model into a local collection paired with that
				// model. The model's id is kept as the server id only if it passes the object-id
				// check.
				final CollectionStore importer = (CollectionStore) this.target;
				final CollectionExchangeModel model = (CollectionExchangeModel) result;
				final BoardCollection collection = new BoardCollection();
				if (MiscUtils.isValidObjectId(model.id))
				{
					collection.setServerId(model.id);
				}
				collection.setName(model.name);
				final ArrayList<String> boardIds = new ArrayList<>();
				// Example: board x has a valid id, y is neither valid nor mapped, and z is not
				// valid but maps to L. The result is [x, L], and y is dropped.
				for (final BoardLiteModel board : model.boards)
				{
					if (MiscUtils.isValidObjectId(board.id))
					{
						boardIds.add(board.id);
						continue;
					}
					// Boards without a server id are looked up by their imported id
					final String localId = importer.syncStrategy.idMapping.get(board.getId());
					if (localId != null)
					{
						boardIds.add(localId);
					}
				}
				if (!model.fromIos())
				{
					// Models that do not come from iOS have the list reversed, so [x, L] becomes
					// [L, x]; iOS models keep their order.
					Collections.reverse(boardIds);
				}
				collection.setBoardIds(boardIds);
				// The result is wrapped in a Single that has already succeeded with the collection
				// and its model.
				return Single.just(new Pair<>(collection, model));
			}
			default:
			{
				// Submits the message entity's type, board id and properties as a user event
				// through the API passed in as result.
				return ((SandboxRestrictedAPI) result).submitUserEvent(((MessageEntity) this.target).type, ((MessageEntity) this.target).boardId, ((MessageEntity) this.target).properties);
			}
			case 19:
			{
				final ColoringPresetsRepository repository = (ColoringPresetsRepository) this.target;
				final List ids = (List) result;
				// Builds a Single over the given preset ids. Covers are mapped first and the
				// results filtered. Presets are then mapped with at most 3 inner streams running
				// at once and gathered into a list. That list is mapped through the repository
				// callback, and the dispatch consumer runs after success.
				final Observable stream = Observable.just(ids).flatMap(new PresetCoverMapper(repository, 1));
				final StreamFilter filter = new StreamFilter(9);
				final Single single = stream.filter(filter).flatMap(new PresetMapper(repository, 1), 3).toList();
				final MultiTaskCallback callback = new MultiTaskCallback(3, repository, ids);
				final SingleMap operator = new SingleMap<>(single, callback);
				final DispatchConsumer consumer = new DispatchConsumer(5, repository, ids);
				return new SingleDoAfterSuccess<>(operator, consumer);
			}
		}
	}

	/**
	 * The record screen's menu (kind 9): save_gif writes the board's animation as a GIF into the
	 * pictures folder behind the progress popup; the popup then shows done and the gallery is told.
	 */
	@Override
	public boolean onMenuItemClick(final MenuItem item)
	{
		final RecordFragment fragment = (RecordFragment) this.target;
		if (item.getItemId() != sandbox.art.sandbox.R.id.save_gif || fragment.board == null)
		{
			return false;
		}
		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The millisecond timestamp keeps file names distinct across saves, giving names of the
		// form sandbox_<millis>.gif.
		final File file = new File(dir, "sandbox_" + System.currentTimeMillis() + ".gif");
		final PopupDone popup = new PopupDone(fragment.getActivity(), true);
		popup.show();
		final ExportRequest request = new ExportRequest(new AnimatedFrameStore(fragment.getContext()), fragment.board, file);
		// The export callable runs on the IO scheduler and its outcome arrives on the main thread.
		// There the success consumer or the error consumer receives the fragment and the popup.
		new SingleFromCallable<>(new BackgroundTask(request, 3))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new WebpEncodeConsumer(1, fragment, popup), new PopupDoneErrorConsumer(fragment, popup));
		// Returning true marks the click as handled. Other items, or a missing board, return false
		// above.
		return true;
	}
}
