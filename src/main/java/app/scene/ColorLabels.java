/*
 * Builds a random arithmetic label for each board cell whose origin colour index is positive, and
 * every label works out to that index. Labels are keyed by cell position, and the set of distinct
 * label strings is kept alongside them.
 */
package app.scene;

import android.util.LongSparseArray;

import java.util.HashSet;

import org.apache.commons.lang3.RandomUtils;

import sandbox.art.sandbox.repositories.entities.Board;

public final class ColorLabels {

    public final LongSparseArray<String> labelsByCell;
    public final HashSet usedLabels;

    public ColorLabels(Board.BoardContent content) {
        labelsByCell = new LongSparseArray<>();
        usedLabels = new HashSet();

        for (int x = 0; x < content.getWidth(); x++) {
            for (int y = 0; y < content.getHeight(); y++) {
                Board.BoardPixel pixel = content.get(x, y);
                if (pixel.getOriginColorIndex() > 0) {
                    int colorIndex = pixel.getOriginColorIndex();
                    if (colorIndex <= 0) {
                        throw new IllegalArgumentException("Invalid color index: " + colorIndex);
                    } else {
                        // Only indices above 2 can become a sum, and then on a coin flip. a is
                        // drawn from 1 to index - 1, so index 5 with a = 2 gives "2 + 3".
                        boolean useSum = colorIndex > 2;
                        String label;
                        if (RandomUtils.nextBoolean() && useSum) {
                            int a = RandomUtils.nextInt(1, colorIndex);
                            int b = colorIndex - a;
                            label = a + " + " + b;
                        } else {
                            // value is drawn from 1 to 10 because the upper bound is exclusive, so
                            // index 4 with value 7 gives "11 - 7".
                            int value = RandomUtils.nextInt(1, 11);
                            label = (colorIndex + value) + " - " + value;
                        }

                        // cell key: x in the high 32 bits, y in the low 32 bits
                        long key = (long) x << 32 | y & 0xffffffffL;
                        labelsByCell.put(key, label);
                        usedLabels.add(label);
                    }
                }
            }
        }

    }

}
