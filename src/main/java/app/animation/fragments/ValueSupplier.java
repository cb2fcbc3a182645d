package app.animation.fragments;

import java.util.concurrent.Callable;

import app.sandbox.boards.AnimatedBoardEditor;
import app.boards.DeviceStateRepository;
import app.transport.JsonFileStore;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;

/**
 * The result depends on kind. 0 builds an AnimatedBoardEditor for the fragment's board, 1 builds
 * the board's editor, 2 reads a ColoringPreset from JSON, and any other kind returns the state binder.
 * source must match the kind or the cast fails.
 */
public final class ValueSupplier implements Callable {
    public final int kind;
    public final Object source;

    @Override
    public final Object call() {
    switch (kind) {
      case 0:
        FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) this.source;
        int i = FrameAnimationFragment.INITIAL_FLAG;
        return new AnimatedBoardEditor(frameAnimationFragment.board, frameAnimationFragment.boardRepository, frameAnimationFragment.boardDataSource);
      case 1:
        return ((BoardDetailFragment) this.source).createEditor();
      case 2:
        return (ColoringPreset) ((JsonFileStore) this.source).readJson();
      default:
        return ((DeviceStateRepository) this.source).deviceState;
    }
    }

    public ValueSupplier(Object obj, int i) {
        this.kind = i;
        this.source = obj;
    }
}
