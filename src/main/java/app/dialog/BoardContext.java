/*
 * Holds the activity, collection and repository used to confirm and run a collection delete. Only
 * a FragmentActivity can be stored, which BackgroundTask needs when it casts activity to
 * LifecycleOwner.
 */
package app.dialog;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.boards.CollectionRepository;

import sandbox.art.sandbox.repositories.entities.BoardCollection;

public final class BoardContext {
    public final Activity activity;
    public final BoardCollection board;
    public final CollectionRepository helper;

    public BoardContext(FragmentActivity fragmentActivity, BoardCollection boardCollection, CollectionRepository collectionRepository) {
        this.activity = fragmentActivity;
        this.board = boardCollection;
        this.helper = collectionRepository;
    }
}
