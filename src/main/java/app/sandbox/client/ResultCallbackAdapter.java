/*
 * Bridges Callback to an RxJava SingleEmitter: a non-null API succeeds the Single, otherwise the
 * reported error fails it, whatever else was passed.
 */
package app.sandbox.client;

import io.reactivex.SingleEmitter;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class ResultCallbackAdapter implements Callback {

	public final SingleEmitter listener;


	public ResultCallbackAdapter(SingleEmitter listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(Throwable error, SandboxRestrictedAPI api) {
		if (api != null) {
			listener.onSuccess(api);
		} else {
			listener.onError(error);
		}
	}

}
