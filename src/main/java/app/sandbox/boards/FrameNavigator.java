/*
 * Keeps a frame strip adapter together with a record store; it only holds the two references and
 * defines no behavior.
 */
package app.sandbox.boards;

import app.adapters.FrameStripAdapter;
import app.boards.RecordStore;

public final class FrameNavigator
{
    public final FrameStripAdapter dataSource;
    public final RecordStore recordsRepository;

    public FrameNavigator(final FrameStripAdapter dataSource, final RecordStore recordsRepository) {
        this.dataSource = dataSource;
        this.recordsRepository = recordsRepository;
    }
}
