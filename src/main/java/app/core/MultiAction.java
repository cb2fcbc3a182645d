package app.core;

import export.WebpExporter;
import io.reactivex.functions.Action;

/**
 * Closing step of an animation encode (kind 7): the WebP file is closed and its header completed,
 * however the encoding ended. Releasing an already released exporter rewrites the same header.
 */
public final class MultiAction implements Action {
    public final Object target;
    public final int kind;

    public MultiAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() throws Exception {
        ((WebpExporter) target).release();
    }
}
