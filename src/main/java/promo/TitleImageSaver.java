/*
 * Serves two uses selected by mode. Mode 0 maps any input to the repository's device state: it
 * reuses the cached state when it was fetched within the last ten minutes, and otherwise emits the
 * state only after a sync completes. Any other mode writes a downloaded response body to
 * title.webp in the device-state store's directory and returns an empty Completable.
 */
package promo;

import android.os.SystemClock;

import app.boards.DeviceStateRepository;
import app.ui.FileUtils2;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import app.completable.CompletableEmpty;
import io.reactivex.internal.operators.maybe.MaybeDelayWithCompletable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import app.state.DeviceStateStore;

public final class TitleImageSaver implements Function
{
    public final DeviceStateRepository repository;
    public final int mode;

    public TitleImageSaver(DeviceStateRepository repository, int mode)
    {
        this.mode = mode;
        this.repository = repository;
    }

    @Override
    public final Object apply(Object o) throws IOException
    {
        switch (mode)
        {
            case 0:
            {
                Maybe result;
                // Freshness is measured on elapsedRealtime, so fetchedAt is compared on that
                // clock. Example: a state fetched 9 minutes ago gives 540000 ms, which is under
                // 600000, so the cached state is reused.
                boolean isFresh = repository.deviceState != null
                        && SystemClock.elapsedRealtime() - repository.fetchedAt < 600000L;
                if (isFresh)
                {
                    result = Maybe.just(repository.deviceState);
                }
                else
                {
                    // Emit the current state only after a sync has completed
                    Completable syncDeviceState = repository.syncDeviceState();
                    // The callable reads the field at subscription time, after the sync has
                    // finished, so it sees the synced state. A null state makes the Maybe complete
                    // empty, and a failed sync makes it end in an error.
                    Maybe deviceState = Maybe.fromCallable(() -> repository.deviceState);
                    result = new MaybeDelayWithCompletable<>(deviceState, syncDeviceState);
                }
                return result;
            }
            default:
            {
                ResponseBody body = (ResponseBody) o;
                DeviceStateStore storage = repository.deviceStateStore;
                byte[] data = FileUtils2.readStreamOrNull(body.byteStream());
                // An unreadable body writes nothing, and the same empty Completable is returned
                // either way.
                if (data != null)
                {
                    // try-with-resources closes the stream even when the write fails; an
                    // IOException then propagates out of apply().
                    try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(new File(storage.directory,
                            "title.webp"))))
                    {
                        stream.write(data);
                        stream.flush();
                    }
                }
                return CompletableEmpty.INSTANCE;
            }
        }
    }
}
