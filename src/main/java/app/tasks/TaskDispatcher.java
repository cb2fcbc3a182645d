package app.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.f1_2;
import androidx.lifecycle.Observer;

import animation.AnimationEndListener;

import billing.PurchaseConstants;

import app.boards3.ColoredBoardsFragment;
import app.boards3.GamesPagerFragment;

import app.callbacks.DialogDismissListener3;
import app.callbacks.DispatchConsumer;
import app.callbacks.MultiTaskCallback;
import app.callbacks.SubscriptionCallback;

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
import app.zalranix.PaintBoardView;
import app.zalranix.SoundEffectPlayer;

import filters.StreamFilter;

import app.functions.ActionTask;
import app.functions.Consumer;

import importing.CollectionImporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import listeners.Listener;

import io.reactivex.internal.operators.single.SingleDoOnSuccess;

import org.solovyev.android.checkout.Purchase;

import pager.PagerView;

import app.palette.PaletteController;
import app.palette.PaletteSwatch;

import persistence.EventLog;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import reactive.ConsumerCallback;
import reactive.Emitter;
import reactive.ResultObserver;
import reactive.SingleValue;
import reactive.Stream;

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

import streams.FilteredStream;
import streams.SingleResult;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import te.MessageEntity;

import app.util.MiscUtils;

/**
 * One class serves many callback interfaces. The kind picks the branch in methods that switch on
 * it, and target must be the type that branch casts to, or a ClassCastException follows.
 */
public final class TaskDispatcher
	implements SynchronizationGuard.CriticalSection, Listener, Consumer, org.solovyev.android.checkout.n_2.a_2,
			   Observer, f1_2.a_2,
			   DrawListener, ActionTask, AnimationEndListener, ConsumerCallback, ResultCallback
{
	public final int kind;
	public final Object target;

	public TaskDispatcher(final Object target, final int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public Object execute()
	{
		// Kind 0 cleans up storage; every other kind purges the event log.
		switch (this.kind)
		{
			case 0:
				return ((EventStore) this.target).cleanUp();
			default:
				return ((EventLog) this.target).purge();
		}
	}

	@Override
	public void run()
	{
		// Kinds not listed here do nothing.
		switch (this.kind)
		{
			case 3:
			{
				final CongratulationsActivity activity = (CongratulationsActivity) this.target;
				activity.player.play(activity.result.animation);
				break;
			}
			case 4:
				((ImageEditorActivity) this.target).binding.doneButton.setEnabled(true);
				break;
			case 6:
			{
				final SettingsActivity activity = (SettingsActivity) this.target;
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.e(sandbox.art.sandbox.R.string.sync_done_title);
				builder.b(sandbox.art.sandbox.R.string.sync_done_message);
				builder.d(sandbox.art.sandbox.R.string.sync_done_positive_button, new DialogDismissListener3(0));
				builder.f();
				break;
			}
			case 7:
			{
				final ColoredBoardsFragment fragment = (ColoredBoardsFragment) this.target;
				final BoardsRepository repository = fragment.boardsRepository;
				final String collectionId = fragment.arguments.collectionId;
				final TaskCallback handler = new TaskCallback(fragment, 3);
				// Only boards matching the COLORED filter are requested for the fragment's
				// collection, with 40 passed as the count; TaskCallback kind 3 gets the
				// result.
				repository.loadBoards(collectionId, 40, Collections.singletonList(BoardsRepository.BoardFilter.COLORED), handler);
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

	@Override
	public void onResult(final Throwable error, final Object value)
	{
		final ResultObserver observer = (ResultObserver) this.target;
		final BoardRepository result = (BoardRepository) value;

		// The source type is set to API only on success and before the observer sees the result;
		// on error the value is not touched.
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
	public void subscribeTo(final Emitter downstream)
	{
		final AccountRepository repository = (AccountRepository) this.target;
		// The load starts from the saved account, and AccountOrBoardCallback kind 0 reports to the
		// downstream emitter.
		repository.loadAccount(repository.getSavedAccount(), new AccountOrBoardCallback(downstream, 0));
	}

	@Override
	public void b(final Integer position)
	{
		switch (this.kind)
		{
			case 2:
			{
				final CollectionChoiceActivity activity = (CollectionChoiceActivity) this.target;
				final BoardCollection collection = activity.collectionsAdapter.collections.get(position);
				// A board already in the chosen collection just closes the screen; otherwise its
				// id is appended and the collection is saved.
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
				// A swatch enlarged by an earlier pick is shrunk back to scale 1 before the new
				// pick is handled.
				if (swatch != null && swatch.enlarged)
				{
					swatch.enlarged = false;
					swatch.view.setScaleY(1.0F);
					swatch.view.setScaleX(1.0F);
				}
				final PaletteController.ColorListener listener = controller.colorListener;
				if (listener != null)
				{
					final BaseGameFragment fragment = ((ColoringUiCallback) listener).fragment;
					final Board.PaletteColor color = (Board.PaletteColor) fragment.game.board.getPalette().get(index);
					final PaletteController palette = fragment.paletteController;
					// Index 0 is the eraser. An expanded palette ignores index 0 and a repeat of
					// the current index; a collapsed one selects the eraser for 0 and expands for
					// any other index.
					if (palette.expanded)
					{
						if (index > 0 && palette.selectedIndex != index)
						{
							palette.selectedIndex = index;
							// The flag is set only around setColor and cleared right after it.
							fragment.ignoreColorChange = true;
							fragment.colorView.setColor(color.getColorInt());
							fragment.ignoreColorChange = false;
						}
					}
					else if (index == 0)
					{
						palette.selectEraser(true);
					}
					else if (!fragment.animator.isRunning())
					{
						fragment.paletteController.expand(true);
					}
					// The sound plays only when select returns true.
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

	@Override
	public void d()
	{
		((PaintBoardView) this.target).redraw();
	}

	@Override
	public void f(final org.solovyev.android.checkout.n_2.c_2 products)
	{
		final InAppActivity activity = (InAppActivity) this.target;
		PurchaseConstants.PRODUCT_TYPES.contains("subs");
		// Only the "subs" entry is read, and the first purchase in PURCHASED state is used even if
		// more exist.
		final Iterator<Purchase> iterator = ((org.solovyev.android.checkout.n_2.b_2) products.a.get("subs")).a().iterator();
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
		// An active subscription is sent for verification through the SandboxClient queue;
		// otherwise progress is hidden and the message is shown on the UI thread.
		if (activePurchase != null)
		{
			final String d = activePurchase.d;
			final String a = activePurchase.a;
			final Context applicationContext = activity.getApplicationContext();
			final SubscriptionCallback callback = new SubscriptionCallback(activity);
			SandboxClient.getInstance(applicationContext).enqueue(new PurchaseVerifier(d, a, callback));
		}
		else
		{
			activity.progress.hide();
			final String message = activity.getResources()
					.getString(sandbox.art.sandbox.R.string.in_app_progress_restore_no_active_sub);
			activity.runOnUiThread(new UiRunnable(activity, message, 1));
		}
	}

	@Override
	public void onChanged(final Object value)
	{
		final GamesPagerFragment fragment = (GamesPagerFragment) this.target;
		final Integer state = (Integer) value;
		// A null state and values other than 1, 2 and 3 are ignored.
		if (state != null)
		{
			final int intValue = state;
			// 1 moves to the next page, 2 closes, 3 moves on when auto-advancing and closes otherwise
			if (intValue == 1 || (intValue == 3 && fragment.autoAdvance))
			{
				final PagerView pager = fragment.binding.pager;
				// The pager moves one page forward, e.g. from item 2 to item 3; firstLayout is
				// cleared before the move.
				final int next = pager.getCurrentItem() + 1;
				pager.firstLayout = false;
				pager.moveToItem(next, 0, true, false);
			}
			else if (intValue == 2 || intValue == 3)
			{
				fragment.getActivity().onBackPressed();
			}
		}
	}

	@Override
	public boolean onDraw()
	{
		((FrameAnimationFragment) this.target).startAnimation();
		// Always reports the draw as handled.
		return true;
	}

	@Override
	public Object apply(final Object result)
	{
		// The default label sits among the cases, but it still matches only kinds other than 13,
		// 18, 14 and 19.
		switch (this.kind)
		{
			case 13:
			{
				final ContentExporter owner = (ContentExporter) this.target;
				final String s = (String) result;
				// Blocks the calling thread until the unwrap result is ready.
				return owner.collectionsRepository.unwrap(s).await();
			}
			case 18:
			{
				// Server board ids are joined with commas, e.g. ["a","b"] gives "a,b".
				return ((SandboxRestrictedAPI) result).createCollection(((BoardCollection) this.target).getName(), TextUtils.join(",", ((BoardCollection) this.target).getServerBoardIds()));
			}
			case 14:
			{
				final CollectionImporter importer = (CollectionImporter) this.target;
				final CollectionExchangeModel model = (CollectionExchangeModel) result;
				final BoardCollection collection = new BoardCollection();
				// The server id is set only when the model id passes the object id check.
				if (MiscUtils.isValidObjectId(model.id))
				{
					collection.setServerId(model.id);
				}
				collection.setName(model.name);
				final ArrayList<String> boardIds = new ArrayList<>();
				// Boards with a valid id keep it; the rest go through the import table, and a
				// board with no entry there is dropped.
				for (final BoardLiteModel board : model.boards)
				{
					if (MiscUtils.isValidObjectId(board.id))
					{
						boardIds.add(board.id);
						continue;
					}
					// Boards without a server id are looked up by their imported id
					final String localId = importer.importedBoards.idsByImportId.get(board.getId());
					if (localId != null)
					{
						boardIds.add(localId);
					}
				}
				// Ids are reversed for models not from iOS, e.g. [a,b,c] becomes [c,b,a].
				if (!model.fromIos())
				{
					Collections.reverse(boardIds);
				}
				collection.setBoardIds(boardIds);
				return SingleValue.of(new Pair<>(collection, model));
			}
			default:
			{
				return ((SandboxRestrictedAPI) result).submitUserEvent(((MessageEntity) this.target).type, ((MessageEntity) this.target).name, ((MessageEntity) this.target).payload);
			}
			case 19:
			{
				final ColoringPresetsRepository repository = (ColoringPresetsRepository) this.target;
				final List ids = (List) result;
				// Ids are mapped to presets, filtered, mapped to covers and collected into a list;
				// the callback and the consumer both get the same id list.
				final Stream stream = Stream.fromList(ids).transform(new PresetMapper(repository, 1));
				final StreamFilter filter = new StreamFilter(9);
				final SingleResult single = new FilteredStream<>(stream, filter).mapEach(new PresetCoverMapper(repository, 1), 3).toList();
				final MultiTaskCallback callback = new MultiTaskCallback(3, repository, ids);
				final SingleDoOnSuccess operator = new SingleDoOnSuccess<>(single, callback);
				final DispatchConsumer consumer = new DispatchConsumer(5, repository, ids);
				return new io.reactivex.internal.operators.single.a_2<>(operator, consumer);
			}
		}
	}
}
