/*
 * Groups nine public final holder fields (boards, hints, an enabled flag, a counter, the account,
 * flag pairs, the selected preset, the preset list and the sound icon state), so code sharing one
 * instance reads the same values. Each setter hands its argument unchanged to the a method of its
 * matching field, and the fields can also be reached directly.
 */
package sandbox.art.sandbox.activities.fragments.models;

import android.arch.lifecycle.l;
import android.arch.lifecycle.q;
import android.support.v4.g.j;

import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.repositories.entities.Hints;

public class SharedHintsModel extends q {

    public final l<Map<String, Board>> boards = new l<>();

    public final l<Hints> hints = new l<>();
    public final l<Boolean> enabled = new l<>();
    /**
     * Unlike every other field here, the counter uses EventLiveData rather than l.
     */
    public final EventLiveData<Integer> counter = new EventLiveData<>();
    public final l<Account> account = new l<>();
    public final l<j<String, Boolean>> flagPairs = new l<>();
    public final l<ColoringPreset> selectedPreset = new l<>();
    public final l<List<ColoringPreset>> presets = new l<>();
    public final l<SoundIconState> soundIconState = new l<>();

    public final void setCounter(Integer count) { counter.a(count); }

    public final void setPresets(List<ColoringPreset> _presets) { presets.a(_presets); }

    public final void setBoards(Map<String, Board> _boards) { boards.a(_boards); }

    public final void setSoundIconState(SoundIconState _soundIconState) { soundIconState.a(_soundIconState); }

    public final void setAccount(Account _account) { account.a(_account); }

    public final void setSelectedPreset(ColoringPreset preset) { selectedPreset.a(preset); }

    public final void setHints(Hints _hints) { hints.a(_hints); }

    /**
     * The primitive is boxed with Boolean.valueOf, so this setter never passes null to enabled.
     */
    public final void setEnabled(boolean _enabled) { enabled.a(Boolean.valueOf(_enabled)); }
}
