/*
 * Holds immutable left, top, right and bottom offsets with value equality, converting to and from
 * the platform Insets type. Conversion from the platform goes through of, so zero insets reuse the
 * shared EMPTY instance.
 */
package app.graphics;

import android.graphics.Insets;

public final class EdgeInsets {

  public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);

  public final int top;
  public final int left;
  public final int right;
  public final int bottom;

  /**
   * Parameters run left, top, right, bottom, unlike the field declaration order.
   */
  public EdgeInsets(final int left, final int top, final int right, final int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }


  /**
   * All-zero input returns the shared EMPTY instead of allocating a new instance.
   */
  public static EdgeInsets of(final int left, final int top, final int right, final int bottom) {
    if (left == 0 && top == 0 && right == 0 && bottom == 0) {
      return EMPTY;
    }
    return new EdgeInsets(left, top, right, bottom);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final EdgeInsets insets = (EdgeInsets) o;
    return bottom == insets.bottom
        && left == insets.left
        && right == insets.right
        && top == insets.top;
  }

  @Override
  public int hashCode() {
    // For left 1, top 2, right 3, bottom 4: ((33 * 31 + 3) * 31) + 4 = 31810.
    return (((left * 31 + top) * 31 + right) * 31) + bottom;
  }

  @Override
  public String toString() {
    return new StringBuilder("Insets{left=").append(left).append(", top=").append(top).append(", right=")
        .append(right).append(", bottom=").append(bottom).append('}').toString();
  }

  public static EdgeInsets fromPlatform(final Insets insets) {
    return of(insets.left, insets.top, insets.right, insets.bottom);
  }

  /**
   * Insets.of takes the same left, top, right, bottom order as the constructor here.
   */
  public Insets toPlatform() {
    return Insets.of(left, top, right, bottom);
  }
}
