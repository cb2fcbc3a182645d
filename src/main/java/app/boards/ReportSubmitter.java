/*
 * Function applied to the API object that sends one report, always with platform ERROR_ANDROID
 * plus the given subject, details and body, and returns the call's result.
 */
package app.boards;

import okhttp3.RequestBody;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import io.reactivex.functions.Function;

public final class ReportSubmitter implements Function {
    public final String platform = "ERROR_ANDROID";
    public final String subject;
    public final String details;
    public final RequestBody body;

    public ReportSubmitter(String subject, String details, RequestBody body) {
        this.subject = subject;
        this.details = details;
        this.body = body;
    }

    @Override
    public Object apply(Object api) {
        return ((SandboxRestrictedAPI) api).submitReport(platform, subject, details, body);
    }
}
