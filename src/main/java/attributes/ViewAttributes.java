package attributes;

/**
 * Where libwebp's encoder puts the size of the file it encoded.
 */
public final class ViewAttributes {
    public static final int[] outputSize = new int[1];

    private ViewAttributes() {
    }
}
