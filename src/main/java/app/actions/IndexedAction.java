package app.actions;

import io.reactivex.functions.Action;

import sandbox.art.sandbox.device_content_sync.ContentExporter;

/**
 * The closing action of a device content export (kind 7): the export has ended, whether it
 * finished, failed or was disposed, so another one may start.
 */
public final class IndexedAction implements Action {
    public final int kind;

    public IndexedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        ContentExporter.isExporting = false;
    }
}
