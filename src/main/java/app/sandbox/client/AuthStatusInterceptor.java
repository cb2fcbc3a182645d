/*
 * Posts an AuthEvent to the tracker after each exchange that answers 401 or 200, then returns the
 * response unchanged.
 */
package app.sandbox.client;

import java.io.IOException;

import app.events.AuthEvent;
import app.bootstrap.TrackerHolder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthStatusInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		if (response.code() == 401) {
			// Only 401 events carry the request URL, empty when absent; a 200 event carries null.
			String requestUrl = request.url() != null ? request.url().toString() : "";
			TrackerHolder.getInstance().post(new AuthEvent(401, requestUrl));
		}
		if (response.code() == 200) {
			TrackerHolder.getInstance().post(new AuthEvent(200, null));
		}
		return response;
	}

}
