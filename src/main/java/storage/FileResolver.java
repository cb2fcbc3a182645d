/*
 * Maps a board directory to a store's file and reports that file's name.
 */
package storage;

import androidx.annotation.NonNull;

import java.io.File;

public interface FileResolver {
    @NonNull File resolveFile(@NonNull File boardDir);
    @NonNull String getFileName();
}
