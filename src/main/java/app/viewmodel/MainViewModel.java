/*
 * Holds the main screen's observable state as LiveData fields, plus setters for the boolean and
 * sound icon values.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.Map;

import androidx.core.util.Pair;

import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.repositories.entities.Hints;

public final class MainViewModel extends ViewModel {
	public final MutableLiveData<Map<String, Board>> boards = new MutableLiveData<>();
	public final MutableLiveData<Hints> hints = new MutableLiveData<>();
	public final MutableLiveData<Boolean> booleanState = new MutableLiveData<>();
	/**
	 * Each message set here reaches one observer once.
	 */
	public final SingleLiveEvent<Integer> messageEvent = new SingleLiveEvent<>();
	public final MutableLiveData<Account> account = new MutableLiveData<>();
	public final MutableLiveData<Pair<String, Boolean>> toggles = new MutableLiveData<>();
	public final MutableLiveData<ColoringPreset> preset = new MutableLiveData<>();
	public final MutableLiveData<List<ColoringPreset>> presets = new MutableLiveData<>();
	/** The same live data as presets. */
	public final MutableLiveData<List<ColoringPreset>> presetsData = presets;
	public final MutableLiveData<SoundIconState> soundIconState = new MutableLiveData<>();

	/**
	 * setValue must run on the main thread.
	 */
	public final void postBoolean(boolean value) {
		// Values go through setValue unchanged; no filtering or de-duplication happens here.
		booleanState.setValue(value);
	}

	public final void postSoundIconState(SoundIconState value) {
		soundIconState.setValue(value);
	}

	/** The same as postSoundIconState. */
	public final void setSoundIconState(SoundIconState value) {
		postSoundIconState(value);
	}
}
