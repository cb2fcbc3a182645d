package app.sandbox.client;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;

/**
 * Implementations here treat a null API as failure and pass on error.
 */
public interface Callback<R> {

	/**
	 * Called once the restricted API is available or its setup failed.
	 *
	 * @param error                the error that occurred (only if any error occurred).
	 * @param sandboxRestrictedAPI the restricted API (only if it is available).
	 */
	void onComplete(Throwable error, SandboxRestrictedAPI sandboxRestrictedAPI);

}
