/*
 * Serves two steps of a content export that share one ContentExporter. run clears the private
 * "content_export" directory, recreates its account and service subdirectories and builds the
 * collection exporter. apply turns one Board into a Completable that runs a PlainPelneLio export
 * on the IO scheduler. apply passes exporter.serviceDir, which run assigns.
 */
package app.sync;

import java.io.File;

import app.bootstrap.App;
import app.completable.CompletableFromAction;
import app.events.DispatchAdapter;
import app.functions.ActionTask;
import app.functions.Consumer;
import scheduling.IoScheduler;
import app.ui.FileUtils2;
import pelnelio.CollectionExporter;
import pelnelio.PlainPelneLio;

import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.repositories.entities.Board;

public final class ContentExportStep implements Consumer, ActionTask {
  public final ContentExporter exporter;

  public ContentExportStep(ContentExporter exporter) {
    this.exporter = exporter;
  }

  @Override public final Object apply(Object value) {
    ContentExporter exporter = this.exporter;
    Board board = (Board) value;
    PlainPelneLio export = new PlainPelneLio(board, exporter.serviceDir, exporter.gson,
        exporter.boardsRepository, exporter.recordsRepository, exporter.dateFormat);
    DispatchAdapter action = new DispatchAdapter(export, 11);
    return new CompletableFromAction(action).subscribeOn(IoScheduler.io);
  }

  @Override public final void run() {
    ContentExporter exporter = this.exporter;
    // The flag is static, so it is shared by every ContentExporter.
    ContentExporter.isExporting = true;
    // Mode 0 is Context.MODE_PRIVATE.
    exporter.exportDir = App.getContext().getDir("content_export", 0);
    // Clear whatever a previous export left behind.
    File[] files = exporter.exportDir.listFiles();
    // Subdirectories need deleteRecursively because File.delete only removes empty directories.
    for (File file : files) {
      if (file.isDirectory()) {
        FileUtils2.deleteRecursively(file);
      } else {
        file.delete();
      }
    }
    exporter.accountDir = new File(exporter.exportDir, "account");
    exporter.serviceDir = new File(exporter.exportDir, "service");
    exporter.accountDir.mkdir();
    exporter.serviceDir.mkdir();
    exporter.collectionExporter = new CollectionExporter(exporter.exportDir, exporter.gson,
        exporter.boardsRepository, exporter.dateFormat);
  }
}
