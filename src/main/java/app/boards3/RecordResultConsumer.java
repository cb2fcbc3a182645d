/*
 * Receives results for a RecordFragment and routes them by the action code fixed at construction.
 * Code 0 takes a File and opens the system live wallpaper picker for LiveWallpaperService. Code 1
 * takes a BoardRepository and inserts its boards into the record adapter. Any other code treats
 * the data as a Throwable, shows the default error text and reports the error to App Center
 * Crashes.
 */
package app.boards3;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import app.bootstrap.App;
import app.functions.PurchaseCallback;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.File;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.wallpaper.LiveWallpaperService;

public final class RecordResultConsumer implements PurchaseCallback {
  public final int action;
  public final RecordFragment fragment;
  public RecordResultConsumer(RecordFragment fragment, int action) {
    this.action =action;
    this.fragment = fragment;
  }
  @Override
  public void accept(Object data) {
    switch (action) {
      case 0:
        File applyFile = (File) data;
        try {
          // The intent preselects this app's LiveWallpaperService in the picker, and the picker's
          // result returns to the fragment with request code 1001.
          Intent intent = new Intent(
              WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
          intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
              new ComponentName(App.getContext(),
                  LiveWallpaperService.class));
          fragment.startActivityForResult(intent, 1001);
          fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in,
              R.anim.activity_fade_out);
        } catch (ActivityNotFoundException e) {
          // If no activity can handle the picker intent, the user sees the default error and the
          // exception is reported.
          fragment.showError(fragment.getResources().getString(R.string.default_error_text));
          Crashes.trackError(e);
        }
        break;
      case 1:
        BoardRepository boardRepository = (BoardRepository) data;
        // An empty response changes nothing. Otherwise the boards are inserted from adapter
        // position 1, so 5 boards notify positions 1 to 5, and the list scrolls to them if a
        // scroll was requested earlier.
        if (!boardRepository.boards.isEmpty()) {
          fragment.recordAdapter.boards = boardRepository;
          fragment.recordAdapter.notifyItemRangeInserted(1, boardRepository.boards.size());
          if (fragment.pendingScroll) {
            fragment.scrollToBoards();
          }
        }
        break;
      default:
        Throwable error = (Throwable) data;
        fragment.showError(fragment.getResources().getString(R.string.default_error_text));
        Crashes.trackError(error);
    }
  }
}
