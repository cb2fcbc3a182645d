/*
 * Describes a flare effect that can be serialized, and keeps a decoded texture bitmap alongside
 * it. The bitmap is not serialized; it is decoded from textureFile the first time it is asked for
 * and cached, and setTextureFile drops the cache so the next read decodes the new file. Direction
 * and Point are small immutable values that give the line the flare runs along.
 */
package sandbox.art.sandbox.repositories.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.lang3.Range;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A flare that sweeps over a finished board: its texture, the colours it leaves out, the line it
 * runs along (in board cells) and its duration and the delay before it, in milliseconds.
 */
public class FlareEffect implements Serializable {
    /**
     * A fixed serial id, so later changes to the class do not by themselves make stored instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String textureUrl;
    private String textureFile;
    private final List<Integer> excludedColorIndexes;
    private final Direction direction;
    private final Range<Integer> duration;
    private final Range<Integer> delay;
    /**
     * Bitmap is not Serializable, so it is transient; after deserialization it is null and is
     * rebuilt from textureFile on the first getTextureBitmap.
     */
    private transient Bitmap textureBitmap;

    public FlareEffect(String textureUrl, List<Integer> excludedColorIndexes, Direction direction,
                       Range<Integer> duration, Range<Integer> delay) {
        this.textureUrl = textureUrl;
        // A null list becomes an empty one, so getExcludedColorIndexes never returns null; a
        // non-null list is stored as given, not copied.
        this.excludedColorIndexes = excludedColorIndexes != null ? excludedColorIndexes : new ArrayList<>();
        this.direction = direction;
        this.duration = duration;
        this.delay = delay;
    }

    public String getTextureUrl() {
        return textureUrl;
    }

    /** The downloaded texture. */
    public String getTextureFile() {
        return textureFile;
    }

    public void setTextureFile(String textureFile) {
        this.textureFile = textureFile;
        // Clears the cached bitmap so the next getTextureBitmap decodes the new file instead of
        // returning the old picture.
        this.textureBitmap = null;
    }

    public Bitmap getTextureBitmap() {
        // Decodes at most once while it succeeds; if decodeFile returns null, nothing is cached
        // and the next call tries again. With no file it returns null.
        if (textureBitmap == null && textureFile != null) {
            textureBitmap = BitmapFactory.decodeFile(textureFile);
        }
        return textureBitmap;
    }

    public List<Integer> getExcludedColorIndexes() {
        return excludedColorIndexes;
    }

    public Direction getDirection() {
        return direction;
    }

    public Range<Integer> getDuration() {
        return duration;
    }

    public Range<Integer> getDelay() {
        return delay;
    }

    /**
     * Direction and Point are fields of FlareEffect, so they must be Serializable for FlareEffect
     * to serialize.
     */
    public static class Direction implements Serializable {
        private final Point start;
        private final Point stop;

        public Direction(Point start, Point stop) {
            this.start = start;
            this.stop = stop;
        }

        public Point getStart() {
            return start;
        }

        public Point getStop() {
            return stop;
        }
    }

    public static class Point implements Serializable {
        private final float x;
        private final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
