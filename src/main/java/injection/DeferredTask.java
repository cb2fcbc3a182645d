/*
 * Runs one of two jobs, chosen by kind: kind 0 adds a provider's value to a DeferredSet, and any
 * other kind hands an Intent to IntentProcessor.process.
 */
package injection;

import android.content.Intent;

import messaging.IntentProcessor;

import providers.ValueProvider;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 0) {
            DeferredSet deferredSet = (DeferredSet) this.target;
            ValueProvider provider = (ValueProvider) this.argument;
            // Under the set's lock, the provider is queued in pending while values is still null;
            // otherwise its value is computed and added at once, and get runs while the lock is
            // held.
            synchronized (deferredSet) {
                if (deferredSet.values == null) {
                    deferredSet.pending.add(provider);
                } else {
                    deferredSet.values.add(provider.get());
                }
            }
            return;
        }
        IntentProcessor processor = (IntentProcessor) this.target;
        Intent intent = (Intent) this.argument;
        // getClass throws NullPointerException early if the processor is null.
        processor.getClass();
        IntentProcessor.process(intent);
    }
}
