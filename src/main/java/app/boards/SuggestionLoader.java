package app.boards;

import android.content.Context;

import app.core.CallbackAdapter;
import app.core.PipelineStep;
import app.sandbox.client.SandboxClient;
import app.store.SuggestionStore;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;

public final class SuggestionLoader {

  public final SuggestionStore client;
  public final SandboxClient collectionSuggestions;

  public SuggestionLoader(Context ctx) {
    client = new SuggestionStore(ctx);
    collectionSuggestions = SandboxClient.getInstance(ctx);
  }

  /**
   * Chain: device single, then the API call for the given string, then the adapter, then pipeline
   * step 7 with this loader and the same string.
   */
  public final SingleObserveOn loadSuggestions(String suggestions) {
    SingleCreate create = collectionSuggestions.createDeviceSingle();
    // Mode 1 takes the default branch of SandboxApiCall, which calls getUIEffect with this string.
    SingleFlatMap apiCall = new SingleFlatMap<>(create, new SandboxApiCall(suggestions, 1));
    io.reactivex.internal.operators.single.a_2 adapted =
        new io.reactivex.internal.operators.single.a_2<>(apiCall, new CallbackAdapter(11));
    return new SingleFlatMap<>(adapted, new PipelineStep(7, this, suggestions))
        .j(ta.a_2.c)
        .g(ba.a_2.a());
  }
}
