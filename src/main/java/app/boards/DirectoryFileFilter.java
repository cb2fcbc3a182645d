/*
 * A FileFilter that, for every kind value, accepts only directories.
 */
package app.boards;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFileFilter implements FileFilter {
    public final int filterKind;

    public DirectoryFileFilter(int i) {
        this.filterKind = i;
    }

    @Override
    public boolean accept(File file) {
        // Both branches test isDirectory, so filterKind does not change the result.
        switch(this.filterKind) {
            case 0:
                return file.isDirectory();
            default:
                return file.isDirectory();
        }
    }
}
