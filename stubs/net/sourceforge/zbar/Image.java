/*
 * Stand-in for the zbar barcode reader's Image (zbar is not served): a camera frame whose first
 * width x height bytes are the luminance plane ("Y800", as in the camera's NV21 preview frames).
 */
package net.sourceforge.zbar;

public class Image {
    public final int width;
    public final int height;
    public final String format;
    public byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
