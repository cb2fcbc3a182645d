package sandbox.art.sandbox.device_content_sync.exporters;

/**
 * The export produced too little to be a device content archive.
 */
public class ExporterException extends Exception {
    public ExporterException() {
        super("Nothing to export");
    }
}
