/*
 * A FileFilter whose kind picks what it accepts: kind 0 keeps directories, and any other kind
 * keeps regular files.
 */
package app.boards;

import java.io.File;
import java.io.FileFilter;

public final class FileKindFilter implements FileFilter {
    public final int kind;

    public FileKindFilter(int i) {
        this.kind = i;
    }

    @Override
    public boolean accept(File file) {
        switch(this.kind) {
            case 0:
                return file.isDirectory();
            default:
                return file.isFile();
        }
    }
}
