/*
 * Keeps the Context it was constructed with as a network.CacheProvider.
 */
package app.animation;

import android.content.Context;

public final class ContextHolder implements network.CacheProvider {
	public final Context context;
	
	
	public ContextHolder(Context ctx) {
		context = ctx;
	}
}
