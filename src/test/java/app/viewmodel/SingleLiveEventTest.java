/*
 * Checks that SingleLiveEvent hands each value to its observer once, even after the owner drops to
 * CREATED and resumes, which is when a plain LiveData redelivers its latest value.
 */
package app.viewmodel;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEventTest {

    @Test
    public void eachValueReachesAnObserverOnceEvenWhenItStartsAgain() {
        LifecycleOwner[] owner = new LifecycleOwner[1];
        // The registry needs its owner and the owner returns the registry; the array breaks the
        // cycle, since owner[0] is read only later.
        LifecycleRegistry lifecycle = new LifecycleRegistry(() -> lifecycle(owner));
        owner[0] = () -> lifecycle;
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        SingleLiveEvent<Integer> event = new SingleLiveEvent<>();
        List<Integer> seen = new ArrayList<>();
        event.observe(owner[0], seen::add);
        event.setValue(1);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        event.setValue(2);
        assertEquals(List.of(1, 2), seen);
    }

    private static Lifecycle lifecycle(LifecycleOwner[] owner) {
        return owner[0].getLifecycle();
    }
}
