package filters;

import androidx.core.util.Pair;

import java.io.File;

import io.reactivex.functions.Predicate;

/**
 * The filter of the preset covers' download stream (app.tasks.TaskDispatcher kind 19): kind 9
 * keeps a (cover url, file) pair only while its file is still missing or empty.
 */
public final class StreamFilter implements Predicate {

  public final int kind;

  public StreamFilter(final int kind) {
    this.kind = kind;
  }

  @Override
  public boolean test(final Object value) {
    final File file = (File) ((Pair) value).second;
    return !(file.exists() && file.length() > 0L);
  }

}
