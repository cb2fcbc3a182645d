/*
 * Holds a set of observable values in one ViewModel, so screens that obtain the same instance can
 * publish and watch boards, hints, account, presets and related state. Each setter forwards its
 * argument to the matching holder through b, and readers subscribe on the public fields.
 */
package sandbox.art.sandbox.activities.fragments.models;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.v4.g.i;

import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.repositories.entities.Hints;

public class SharedModel extends ViewModel {

    /**
     * The fields are final, so observers keep one holder for the model's whole life, and only the
     * held value changes.
     */
    public final MutableLiveData<Map<String, Board>> boards = new MutableLiveData<>();
    public final MutableLiveData<Hints> hints = new MutableLiveData<>();
    public final MutableLiveData<Boolean> flag = new MutableLiveData<>();
    /**
     * Unlike its siblings, counter is a MutableValue rather than a MutableLiveData.
     */
    public final MutableValue<Integer> counter = new MutableValue<>();
    public final MutableLiveData<Account> account = new MutableLiveData<>();
    /**
     * No setter below covers settings, so it is reached only through this field.
     */
    public final MutableLiveData<i<String, Boolean>> settings = new MutableLiveData<>();
    public final MutableLiveData<ColoringPreset> coloringPreset = new MutableLiveData<>();
    public final MutableLiveData<List<ColoringPreset>> coloringPresets = new MutableLiveData<>();
    public final MutableLiveData<SoundIconState> soundIconState = new MutableLiveData<>();

    public final void setBoards(final Map<String, Board> boards) {
        this.boards.b(boards);
    }

    public final void setHints(final Hints hints) {
        this.hints.b(hints);
    }

    /**
     * The primitive argument is boxed to Boolean before it reaches the holder, so a null flag
     * cannot be set this way.
     */
    public final void setFlag(final boolean flag) {
        this.flag.b(flag);
    }

    public final void setCounter(final Integer counter) {
        this.counter.b(counter);
    }

    public final void setAccount(final Account account) {
        this.account.b(account);
    }

    public final void setColoringPreset(final ColoringPreset coloringPreset) {
        this.coloringPreset.b(coloringPreset);
    }

    public final void setSoundIconState(final SoundIconState soundIconState) {
        this.soundIconState.b(soundIconState);
    }

    public final void setColoringPresets(final List<ColoringPreset> coloringPresets) {
        this.coloringPresets.b(coloringPresets);
    }

}
