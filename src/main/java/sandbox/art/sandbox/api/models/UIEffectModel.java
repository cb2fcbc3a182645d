package sandbox.art.sandbox.api.models;

import java.util.List;

/**
 * A board's finishing effect as the server describes it.
 */
public class UIEffectModel {
    public List<String> resources_urls;
    public Interval items_per_time;
    public Interval rotate_duration;
    public List<Integer> exclude_color_indexes;
    public Flare flare;

    public static class Interval {
        public int min;
        public int max;
    }

    /** A flare: its texture, the colours it leaves out, its line in board cells and its timing in ms. */
    public static class Flare {
        public String texture_url;
        public List<Integer> exclude_color_indexes;
        public Point start;
        public Point stop;
        public Interval duration;
        public Interval delay;
    }

    public static class Point {
        public float x;
        public float y;
    }
}
