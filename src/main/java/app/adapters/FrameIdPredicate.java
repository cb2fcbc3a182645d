/*
 * Checks whether an emitted AnimatedFrame carries the frame id that the adapter's frameIndex holds
 * at one fixed position. loadFrame uses it to wait on frameAddedSubject.
 */
package app.adapters;

import io.reactivex.functions.Predicate;

import java.util.Objects;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;

public final class FrameIdPredicate implements Predicate {
  public final FrameStripAdapter adapter;
  public final int               position;

  public FrameIdPredicate(FrameStripAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public final boolean test(Object object) {
    FrameStripAdapter adapter = this.adapter;
    int position = this.position;
    AnimatedFrame frame = (AnimatedFrame) object;

    // The id is looked up when each frame is tested, not at construction, so changes to frameIndex
    // before the frame arrives change which id matches.
    return Objects.equals(frame.getId(), adapter.frameIndex.get(position));
  }
}
