package seekbar;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

/**
 * A seek bar listener that ignores every event; subclasses override the events they need.
 */
public abstract class SeekChangeListener implements OnSeekChangeListener {
    @Override
    public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
    }
}
