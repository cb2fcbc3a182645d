/*
 * A Callable whose work is chosen by kind, with source cast to the type that kind expects. Kind 0
 * clears the selected frame of a FrameAnimationFragment, kind 1 has a ContentImporter create
 * boards, and any other kind runs an IoTask. A source that does not match its kind fails with
 * ClassCastException when call runs.
 */
package app.animation.fragments;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.adapters.FrameStripAdapter;
import app.io.IoTask;

import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;

public final class ContentLoadCallable implements Callable {
    public final int kind;
    public final Object source;

    @Override
    public final Object call() throws IOException {
    switch (kind) {
      case 0:
        FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) this.source;
        FrameStripAdapter frameStripAdapter = frameAnimationFragment.framesAdapter;
        int selectedPosition = frameStripAdapter.selectedPosition;
        AnimatedFrame frame = frameStripAdapter.getFrame(selectedPosition);
        // With no frame at the selected position nothing changes; otherwise the fragment is marked
        // changed and the cleared frame is shown together with the frame at position minus one.
        if (frame != null) {
            frame.clearContent();
            frameAnimationFragment.framesAdapter.notifyItemChanged(selectedPosition);
            frameAnimationFragment.animationChanged = true;
            frameAnimationFragment.showFrame(frame, frameAnimationFragment.framesAdapter.getFrame(selectedPosition - 1));
        }
        return null;
      case 1:
        ContentImporter contentImporter = (ContentImporter) this.source;
        // The status is published before createBoards starts, so observers see CREATING_BOARDS
        // first.
        contentImporter.statusSubject.onNext(ContentImporter.Status.CREATING_BOARDS);
        return contentImporter.createBoards(contentImporter.accountDir, contentImporter.animatedStrategy, true);
      default:
        return ((IoTask) this.source).execute();
    }
    }

    public ContentLoadCallable(Object obj, int i) {
        this.kind = i;
        this.source = obj;
    }
}
