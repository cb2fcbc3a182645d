package app.boards;

import io.reactivex.Completable;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;

/**
 * Where the frames of an animation and their order are kept, one directory per board.
 */
public interface FrameRepository {
    Completable saveFrame(String directory, AnimatedFrame frame);

    Completable saveFrameIndex(String directory, AnimatedFrameIndex frameIndex);
}
