/*
 * Sorts File objects by where each file's name appears in the board index's id list, so files for
 * indexed boards come in index order and all other files come after them.
 */
package app.boards2;

import java.io.File;
import java.util.Comparator;

public final class IndexComparator implements Comparator {
    public final BoardIndex index;

    public IndexComparator(BoardIndex boardIndex) {
        index = boardIndex;
    }

    @Override
    public final int compare(Object obj, Object other) {
        BoardIndex boardIndex = index;
        File file = (File) obj;
        File file1 = (File) other;
        int rank1 = boardIndex.boardIds.indexOf(file.getName());
        if (rank1 == -1) {
            // A name missing from the index gets a large rank so it sorts last; ranks 2 and 999999
            // give a negative result, putting the indexed file first.
            rank1 = 999999;
        }
        int rank2 = boardIndex.boardIds.indexOf(file1.getName());
        if (rank2 == -1) {
            rank2 = 999999;
        }
        return rank1 - rank2;
    }
}
