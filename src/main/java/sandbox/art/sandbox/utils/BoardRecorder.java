package sandbox.art.sandbox.utils;

import java.util.ArrayList;

/**
 * The recorded colouring history of a board. Each step is stored as one long, big-endian: the
 * encoder version byte (1), x and y as shorts, the colour index as a byte and the seconds since
 * the previous step as a short (the layout that storage.RecordStore.appendActions writes).
 */
public final class BoardRecorder {

    private BoardRecorder() {
    }

    public static ArrayList<RecordedPoint> decode(long[] actions) throws BoardRecorderException {
        ArrayList<RecordedPoint> points = new ArrayList<>(actions.length);
        for (long action : actions) {
            int version = (int) (action >>> 56) & 0xFF;
            if (version != 1) {
                throw new BoardRecorderException(String.format("Unknown encoder version = %02X", version));
            }
            RecordedPoint point = new RecordedPoint((short) (action >>> 40), (short) (action >>> 24), (byte) (action >>> 16));
            point.timeDeltaMs = ((short) action) * 1000L;
            point.duration = (int) point.timeDeltaMs;
            points.add(point);
        }
        return points;
    }

    /**
     * One painted cell: colorIndex (also kept as color, the value the encoder writes) is the
     * palette index painted at x, y.
     */
    public static final class RecordedPoint {
        public final int x;
        public final int y;
        public final int colorIndex;
        public final int color;
        public int encoderVersion = 1;
        public long timeDeltaMs;
        public int duration;
        public boolean batched;

        public RecordedPoint(int x, int y, int colorIndex) {
            this.x = x;
            this.y = y;
            this.colorIndex = colorIndex;
            this.color = colorIndex;
        }
    }

    public static final class BoardRecorderException extends Exception {
        public BoardRecorderException(String message) {
            super(message);
        }
    }
}
