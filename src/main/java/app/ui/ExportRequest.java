/*
 * Immutable request holding the board, the target file and the frame store passed in as listener.
 */
package app.ui;

import java.io.File;

import sandbox.art.sandbox.repositories.entities.Board;

import app.boards.AnimatedFrameStore;

public final class ExportRequest {
	public final File file;
	public final Board board;
	public final AnimatedFrameStore listener;

	public ExportRequest(AnimatedFrameStore listener, Board board, File file) {
		this.file = file;
		this.board = board;
		this.listener = listener;
	}
}
