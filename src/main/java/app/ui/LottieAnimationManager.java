/*
 * Animation states are keyed by view id. track creates or revives a state and starts it looping;
 * untrack only clears its flag, so the loop ends after the current run. startAnimation swaps in
 * one listener per view, and that listener restarts the animation when a run ends.
 */
package app.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Plays the Lottie animations of tracked views, restarting them while they stay tracked.
 */
public final class LottieAnimationManager {
	/**
	 * Entries stay in the map after untrack; only stopAll removes them.
	 */
	@SuppressLint("UseSparseArrays")
	public final HashMap<Integer, AnimationState> animationStates = new HashMap<>();

	public static final class AnimationState {
		public boolean tracking;
		public LottieAnimationView animationView;
		public long startTime;
		public long endTime;

		public AnimationState(LottieAnimationView animationView) {
			if (animationView == null) {
				throw new IllegalArgumentException("View is null");
			}
			this.animationView = animationView;
			tracking = true;
		}

		/**
		 * Equality and hashing use only the view id, so two states for views with the same id
		 * match.
		 */
		@Override
		public final boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof AnimationState)) {
				return false;
			}
			return ((AnimationState) obj).animationView.getId() == animationView.getId();
		}

		@Override
		public final int hashCode() {
			return Objects.hash(animationView.getId());
		}
	}

	/**
	 * After this, startAnimation does nothing for any id until track is called again.
	 */
	public final void stopAll() {
		for (Map.Entry<Integer, AnimationState> entry : animationStates.entrySet()) {
			entry.getValue().tracking = false;
			entry.getValue().animationView.removeAllAnimatorListeners();
			entry.getValue().animationView.cancelAnimation();
			entry.getValue().animationView.setProgress(0f);
		}
		animationStates.clear();
	}

	public final void startAnimation(int viewId, boolean shouldLoop) {
		AnimationState state = animationStates.get(viewId);
		if (state == null) {
			return;
		}

		// The listener is removed before cancelling, so the old listener's end handler can't
		// restart the animation.
		if (state.animationView.isAnimating()) {
			state.animationView.removeAllAnimatorListeners();
			state.animationView.cancelAnimation();
			state.animationView.setProgress(0f);
		}

		state.animationView.removeAllAnimatorListeners();
		state.startTime = SystemClock.elapsedRealtime();
		state.animationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// A state untracked before playback actually starts is cancelled right away.
				if (!state.tracking) {
					state.animationView.cancelAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				state.endTime = SystemClock.elapsedRealtime();
				// A run must last at least 100 ms to loop; a shorter run stops and resets to frame
				// 0.
				if (state.tracking && shouldLoop && (state.endTime - state.startTime >= 100)) {
					startAnimation(viewId, shouldLoop);
				} else {
					state.animationView.setProgress(0f);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		state.animationView.playAnimation();
	}

	public final void track(LottieAnimationView animationView) {
		if (animationView == null) {
			return;
		}

		AnimationState state = animationStates.get(animationView.getId());
		if (state == null) {
			state = new AnimationState(animationView);
			animationStates.put(animationView.getId(), state);
		}
		// Tracking an already tracked view restarts its animation from the start.
		state.tracking = true;

		startAnimation(animationView.getId(), true);
	}

	public final void untrack(LottieAnimationView animationView) {
		if (animationView == null) {
			return;
		}

		AnimationState state = animationStates.get(animationView.getId());
		if (state == null) {
			return;
		}
		// The current run finishes, then onAnimationEnd resets progress instead of looping.
		state.tracking = false;
	}
}
