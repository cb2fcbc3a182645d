package app.bootstrap;

import attachments.Attachment;
import injection.BaseInjector;

import java.util.Arrays;

public final class LogAttachmentProvider extends BaseInjector {

    @Override
    public Iterable<Attachment> getComponents() {
        String text = "";
        try {
            App app = App.instance;
            // If App or its debug log is missing, the exception is swallowed and the text stays
            // empty.
            text = (app != null ? app.debugLog : null).getText();
        } catch (Throwable e) {
            // ignore
        }
        // A null text becomes an empty attachment body.
        byte[] textBytes = (text != null ? text : "").getBytes(Attachment.charset);
        final Attachment attachment1 = new Attachment();
        attachment1.content = textBytes;
        attachment1.fileName = "text.txt";
        attachment1.mimeType = "text/plain";
        return Arrays.asList(
                attachment1,
                null
        );
    }

}
