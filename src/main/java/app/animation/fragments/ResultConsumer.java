/*
 * Consumer for purchase and acknowledgement results, chosen by kind. Kinds 0, 2 and 3 log the
 * value as a throwable, kinds 1 and 4 only cast it to an acknowledgement model, and any other kind
 * only casts it to a throwable.
 */
package app.animation.fragments;

import app.functions.PurchaseCallback;
import app.logging.Logger2;

import sandbox.art.sandbox.api.models.AcknowledgedModel;

public final class ResultConsumer implements PurchaseCallback {
  public final int kind;

  public ResultConsumer(int i) {
    this.kind = i;
  }

  @Override
  public final void accept(Object x) {
    switch (this.kind) {
      case 0:
        Logger2.logError((Throwable) x);
        return;
      case 1:
        AcknowledgedModel result = (AcknowledgedModel) x;
        return;
      case 2:
        Logger2.logError((Throwable) x);
        return;
      case 3:
        Logger2.logError((Throwable) x);
        return;
      case 4:
        AcknowledgedModel empty = (AcknowledgedModel) x;
        return;
      default:
        Throwable e = (Throwable) x;
    }
  }
}
