/*
 * Attaches the debug log text to crash reports as a UTF-8 plain-text file named text.txt. Any
 * Throwable while reading the log, including when no App exists yet, leaves the text empty. The
 * report still gets the attachment in that case.
 */
package app.bootstrap;

import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class LogAttachmentProvider extends AbstractCrashesListener {

    @Override
    public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
        String text = "";
        try {
            App app = App.instance;
            text = (app != null ? app.debugLog : null).getText();
        } catch (Throwable e) {
            // ignore
        }
        byte[] textBytes = (text != null ? text : "").getBytes(StandardCharsets.UTF_8);
        final ErrorAttachmentLog attachment1 = ErrorAttachmentLog.attachmentWithBinary(textBytes, "text.txt", "text/plain");
        return Arrays.asList(
                attachment1,
                null
        );
    }

}
