/*
 * Accepts regular files when type is 0 or 1 and directories for any other value, such as the 2
 * passed when listing collections.
 */
package app.sync;

import java.io.File;
import java.io.FileFilter;

public final class FileTypeFilter implements FileFilter {
  public final int type;

  public FileTypeFilter(int type) {
    this.type = type;
  }

  @Override public final boolean accept(File file) {
    switch (type) {
      case 0:
        return file.isFile();
      case 1:
        return file.isFile();
      default:
        return file.isDirectory();
    }
  }
}
