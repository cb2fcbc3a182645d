/*
 * Builds a loading chain for the given string. A device Single from SandboxClient is flat-mapped
 * into the restricted API's getUIEffect request, and that result is mapped by CallbackAdapter kind
 * 11. The mapped result is then flat-mapped through PipelineStep kind 7 with this loader and the
 * string. Nothing runs until subscription, after which the chain works on the io scheduler and
 * delivers on the main thread.
 */
package app.boards;

import android.content.Context;

import app.core.CallbackAdapter;
import app.core.PipelineStep;
import app.sandbox.client.SandboxClient;
import app.store.EffectStore;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.operators.single.SingleMap;

public final class SuggestionLoader {

  public final EffectStore client;
  public final SandboxClient collectionSuggestions;

  public SuggestionLoader(Context ctx) {
    client = new EffectStore(ctx);
    collectionSuggestions = SandboxClient.getInstance(ctx);
  }

  public final SingleObserveOn loadSuggestions(String suggestions) {
    SingleCreate create = collectionSuggestions.createDeviceSingle();
    SingleFlatMap apiCall = new SingleFlatMap<>(create, new SandboxApiCall(suggestions, 1));
    SingleMap adapted =
        new SingleMap<>(apiCall, new CallbackAdapter(11));
    return (SingleObserveOn) new SingleFlatMap<>(adapted, new PipelineStep(7, this, suggestions))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
