/*
 * Kind 0 runs the owner's held offer action once and clears it; any other kind plays the hint.
 */
package app.animation.fragments;

public final class DelayedCleanup implements Runnable {

  public final int kind;
  public final HintFragment owner;

  public DelayedCleanup(HintFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        // The owner must also be a BoardDetailFragment, or this cast throws a ClassCastException.
        BoardDetailFragment self = (BoardDetailFragment) owner;
        if (self.offerHandler != null) {
          self.offerHandler.run();
          self.offerHandler = null;
        }
        return;
      }
      default: {
        HintFragment self = owner;
        self.playHint();
        return;
      }
    }
  }
}
