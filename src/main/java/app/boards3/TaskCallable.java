/*
 * One Callable for three background jobs chosen by kind, with first and second cast to the types
 * that kind needs. Kind 0 builds a local board source for a BoardListFragment2 from a query. Kind
 * 1 runs a FilterSuite over a bitmap. Every other kind loads a board by id from a BoardsManager
 * cache.
 */
package app.boards3;

import android.graphics.Bitmap;

import app.boards.BoardsManager;
import com.microsoft.appcenter.crashes.Crashes;
import filters.BitmapFilter;

import java.util.concurrent.Callable;

import timber.log.Timber;

import sandbox.art.sandbox.image_processing.FilterSuite;

public final class TaskCallable implements Callable {

    public final int kind;
    public final Object first;
    public final Object second;

    public TaskCallable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.kind) {
            case 0:
                BoardListFragment2 owner = (BoardListFragment2) first;
                String query = (String) second;
                return owner.createLocalBoardsSource(40, query);
            case 1:
                FilterSuite filterSuite = (FilterSuite) first;
                Bitmap bitmap = (Bitmap) second;
                long start = System.currentTimeMillis();
                // Filters run in list order, each taking the previous output; a filter that
                // returns null leaves the bitmap unchanged.
                for (BitmapFilter filter : filterSuite.filters) {
                    // A throwing filter is logged and reported, and the chain goes on with the
                    // last good bitmap. For example, with filters A, B and C where B throws, C
                    // receives A's output.
                    try {
                        Bitmap resultBitmap = filter.apply(bitmap);
                        if (resultBitmap != null) {
                            bitmap = resultBitmap;
                        }
                    } catch (Exception e) {
                        String log = "Error apply filter: " + e;
                        Timber.e(log, new Object[0]);
                        Crashes.trackError(e);
                    }
                }
                // Logs the number of filters and the elapsed milliseconds for the whole chain.
                String log = "Filters count: " + filterSuite.filters.size() + " exec time: " + (System.currentTimeMillis() - start);
                Timber.i(log, new Object[0]);
                return bitmap;
            default:
                BoardsManager boardsManager = (BoardsManager) first;
                String string = (String) second;
                return boardsManager.cache.loadBoard(string);
        }
    }
}
