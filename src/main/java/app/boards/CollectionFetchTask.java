/*
 * Callable that loads collections from local CollectionStorage by passing id and Integer.MAX_VALUE
 * as maxCount to loadCollections.
 */
package app.boards;

import java.util.concurrent.Callable;

public final class CollectionFetchTask implements Callable {
    public final CollectionRepository repository;
    public final String id;
    public final int maxCount;

  public CollectionFetchTask(CollectionRepository repository, String id) {
    this.repository = repository;
    this.id = id;
    this.maxCount = Integer.MAX_VALUE;
  }

  @Override
  public final Object call() {
      CollectionRepository repository = this.repository;
      return repository.collectionClient.loadCollections(this.maxCount, this.id);
  }
}
