/*
 * Runs one of two import steps on a shared ContentImporter, chosen by idx. Step 0 marks an import
 * in progress, reports DOWNLOADING and sets the "content_importer" directory, the import.zip path
 * and the account and service subdirectories. It then clears the directory and builds the sync
 * strategies and collection store. Any other idx reports UNPACKING and unzips import.zip into the
 * import directory. Step 0 sets archiveFile and importDir, which the unpacking step reads, so it
 * has to run first.
 */
package app.sync;

import java.io.File;

import app.bootstrap.App;
import compat.ColorUtils;
import app.functions.Consumer;
import app.sync2.AnimatedBoardSyncStrategy;
import app.sync2.CollectionStore;
import app.sync2.ExchangeJsonHelper;
import app.sync2.LocalBoardSyncStrategy;

import sandbox.art.sandbox.device_content_sync.ContentImporter;

public final class ContentImportStep implements Consumer {
  public final int idx;
  public final ContentImporter importer;

  public ContentImportStep(ContentImporter importer, int idx) {
    this.idx = idx;
    this.importer = importer;
  }

  @Override public final void run() {
    switch (idx) {
      case 0: {
        ContentImporter importer = this.importer;
        // The static flag is shared by all ContentImporter instances.
        ContentImporter.isImporting = true;
        importer.statusSubject.onNext(ContentImporter.Status.DOWNLOADING);
        importer.importDir = App.getContext().getDir("content_importer", 0);
        importer.archiveFile = new File(importer.importDir, "import.zip");
        importer.accountDir = new File(importer.importDir, "account");
        importer.serviceDir = new File(importer.importDir, "service");
        importer.clearImportDir();
        ExchangeJsonHelper helper = new ExchangeJsonHelper(importer.gson, importer.dateFormat);
        // One ExchangeJsonHelper instance is shared by the local and the animated
        // strategy.
        importer.localStrategy = new LocalBoardSyncStrategy(helper, importer.boardsRepository,
            importer.recordsRepository);
        importer.animatedStrategy = new AnimatedBoardSyncStrategy(helper, importer.boardRepository,
            importer.userDataRepository, importer.animationsRepository);
        // Built after localStrategy because it takes that strategy.
        importer.collectionStore = new CollectionStore(importer.importDir, importer.gson,
            importer.collectionsRepository, importer.localStrategy, importer.boardsRepository,
            importer.dateFormat);
        return;
      }
      default: {
        ContentImporter importer = this.importer;
        importer.statusSubject.onNext(ContentImporter.Status.UNPACKING);
        // Status goes out before the unzip, so observers see UNPACKING while extraction runs.
        ColorUtils.unzip(importer.archiveFile, importer.importDir);
        return;
      }
    }
  }
}
