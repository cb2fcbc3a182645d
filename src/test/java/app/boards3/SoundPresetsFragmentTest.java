package app.boards3;

import static sandbox.art.sandbox.StandInBackend.SUN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.GameScreenHost;

/**
 * The colouring screen's sound button, on a board opened from its feed card: the presets popup
 * over a grey overlay, a free preset picked in it turns the sound on, the overlay closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPresetsFragmentTest extends GameScreenHost {

    @Test
    public void aPresetPickedInTheSoundPopupTurnsTheSoundOn() throws Exception {
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        waitFor(() -> feed.findViewHolderById(SUN) != null);
        feed.findViewHolderById(SUN).itemView.performClick();
        ColoringBoardFragment fragment = openedScreen();
        // The screen shows its controls, and no sound panel until its button is tapped.
        assertEquals(1f, fragment.controlsLayout.getAlpha(), 0f);
        assertEquals(View.GONE, fragment.soundFragmentContainer.getVisibility());

        fragment.soundButton.performClick();
        SoundPresetsFragment popup = fragment.soundFragment;
        RecyclerView presets = (RecyclerView) popup.binding.list;
        waitFor(() -> presets.getAdapter().getItemCount() == 2 && presets.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, fragment.soundFragmentContainer.getVisibility());

        // "classic", the server's free preset.
        presets.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> fragment.presetRepository.soundPreferences.getBoolean("SOUND_ENABLED", false));
        assertEquals("classic", fragment.activePreset.getId());

        ((View) popup.binding.overlay).performClick();
        idle(500);
        assertEquals(View.GONE, fragment.soundFragmentContainer.getVisibility());
        assertTrue(fragment.presetRepository.soundPreferences.getBoolean("SOUND_ENABLED", false));
    }
}
