// Stand-in (stubs/, not part of the app): App Center's HTTP client for runs against SandboxServer.
// App Center's own client posts over HTTPS alone, and the stand-in answers plain HTTP on the
// loopback address: a run hands App Center this client (DependencyConfiguration.setHttpClient)
// before App Center starts, and it sends each call as it is, over HTTP.
package sandboxserver;

import com.microsoft.appcenter.http.HttpClient;
import com.microsoft.appcenter.http.HttpException;
import com.microsoft.appcenter.http.HttpResponse;
import com.microsoft.appcenter.http.ServiceCall;
import com.microsoft.appcenter.http.ServiceCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AppCenterClient implements HttpClient {

    @Override
    public ServiceCall callAsync(String url, String method, Map<String, String> headers,
                                 CallTemplate callTemplate, ServiceCallback serviceCallback) {
        Thread call = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                String body = null;
                if (callTemplate != null) {
                    callTemplate.onBeforeCalling(new URL(url), headers);
                    body = callTemplate.buildRequestBody();
                }
                headers.forEach(connection::setRequestProperty);
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    HttpResponse response = new HttpResponse(status,
                            in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (status < 300) {
                        serviceCallback.onCallSucceeded(response);
                    } else {
                        serviceCallback.onCallFailed(new HttpException(response));
                    }
                }
            } catch (Exception e) {
                serviceCallback.onCallFailed(e);
            }
        });
        call.start();
        return call::interrupt;
    }

    @Override
    public void reopen() {
    }

    @Override
    public void close() {
    }
}
