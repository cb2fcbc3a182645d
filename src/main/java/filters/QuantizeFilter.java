package filters;

import android.graphics.Bitmap;

import imaging.BitmapPixels;

/***
 * Octree based color quantization.
 *
 * terminoloy:
 *   centroid = centre of gravity = centre
 *   node = tree element
 *   depth = level of node in tree
 *   sub tree = branch of tree
 */

public final class QuantizeFilter implements BitmapFilter {

  /**
   * Colour limit, which also sets the tree depth: 30 gives depth 3.
   */
  public int maxColors = 30;

  @Override
  public Bitmap apply(final Bitmap bitmap) {
    // The tree keeps this pixel array, and the second pass overwrites it with palette indexes.
    final Octree tree = new Octree(BitmapPixels.toPixels(bitmap), maxColors);

    int[][] pixels = tree.pixels;
    // The first step is to load the tree with the colors of the pixel
    // origin image. Remember that each leaf in the octree represents
    // one color.

    // Pixels are added in reverse order.

    for (
        int row = pixels.length, col;
        --row >= 0;) {
      col = pixels[row].length;
      while (--col >= 0) {
        // Give red, green and blue a better, more descriptive name.
        final int red = pixels[row][col] >> 16 & 0xff;
        final int green = pixels[row][col] >> 8 & 0xff;
        final int blue = pixels[row][col] >> 0 & 0xff;

        // Reduce the tree by one level once it holds too many nodes.
        if (tree.nodeCount > Octree.TREESIZE) {
          // NOTE: reduce may reduce more than one node in the tree.
          tree.root.reduce();

          tree.depth--;
        }

        int childIndex;
        Octree.OctreeNode node = tree.root;

        // Subdivide the tree until enough levels are created to store
        // the bits of the palette. Of course, this may already exist
        // from previous pixels, in which case the bits will be added to
        // what already exists.

        for (int level = 1;
             level <= tree.depth;
             level++) {
          // Find out which bit is set from each color. That will decide which branch
          // we take down the tree.
          childIndex =
              (((red > node.centerRed) ? 1 : 0) << 0) |
              (((green > node.centerGreen) ? 1 : 0) << 1) |
              (((blue > node.centerBlue) ? 1 : 0) << 2);

          // If that node doesn't exist, we create it.
          if (node.children[childIndex] == null) {
            // Note that nodes add themselves to the parent.
            new Octree.OctreeNode(node, childIndex, level);
          }
          node = node.children[childIndex];
          // Let's furthermore keep a sample sum of the errors that have
          // occurred along this path.
          node.error += levelWeights[level];
        }

        // Increase the color sums and pixel count for
        // that last node (the one that represents the color).
        node.count++;
        node.sumRed += red;
        node.sumGreen += green;
        node.sumBlue += blue;
      }
    }

    // Merge nodes until no more than the allowed number of colors remain.
    for (int minError = 1;
         tree.leafCount > tree.colorBits;
         ) {
      tree.leafCount = 0;
      minError = tree.root.findMinError(minError, Integer.MAX_VALUE);
    }
    // Now everything is ready.
    // Allocate enough entries for the palette.
    tree.palette = new int[tree.leafCount];
    // Reset so computePalette can use it as the next free palette slot.
    tree.leafCount = 0;
    tree.root.computePalette();

    // To transform the original image data into indexes into
    // tree.palette, each pixel walks down the tree again, but this time
    // it only searches for the matching palette color.
    // Every color that goes in will match to exactly one node (color).


    pixels = tree.pixels; // pixels are overwritten with palette indexes.

    int childIndex;
    for (int row = pixels.length, col; --row >= 0;) {
      col = pixels[row].length;
      while (--col >= 0) {
        // Give red, green and blue a better, more descriptive name.
        final int red = pixels[row][col] >> 16 & 0xff;
        final int green = pixels[row][col] >> 8 & 0xff;
        final int blue = pixels[row][col] >> 0 & 0xff;

        Octree.OctreeNode node = tree.root;

        // Walk down the tree.
        while (true) {
          // The walk stops at the deepest node that still exists on this colour's path.
          childIndex =
              (((red > node.centerRed) ? 1 : 0) << 0) |
              (((green > node.centerGreen) ? 1 : 0) << 1) |
              (((blue > node.centerBlue) ? 1 : 0) << 2);
          final Octree.OctreeNode next = node.children[childIndex];
          if (next != null) {
            // skip forward
            node = next;
          } else {
            // No child in that direction, so this node's palette
            // entry is the color we seek.
            pixels[row][col] = node.paletteIndex;
            break;
          }
        }
      }
    }
    final int[] palette = tree.palette;
    final int[][] colors = pixels;

    final int[] linearArray = new int[colors.length * colors[0].length];
    int linear_p = 0;
    for (final int[] p : colors) {
      for (int i = 0; i < colors[0].length; i++) {
        linearArray[linear_p++] = palette[p[i]];
      }
    }

    return Bitmap
        .createBitmap(linearArray,colors[0].length,colors.length,Bitmap.Config.ARGB_8888);
  }
  /***
   * Squares of -255..255, indexed by value + 255.
   */
  public static int[] squares = new int[511];

  public static int[] levelWeights = new int[9];

  static {
    for(int i=-255; i<= 255; i++){
      squares[i+0xFF] = i * i;
    }
    for(int i=0; i<9; i++){
      // Shift binds looser than minus, so this is 1 << (15 - i): 32768 at level 0 down to 128 at
      // level 8.
      levelWeights[i] = 1<<15-i;
    }
  }

  public static final class Octree {

    /**
     * Node count above which the tree is reduced by one level
     */
    public static final int TREESIZE = 266817;

    /**
     * Number of final colors allowed
     */
    public int colorBits;

    /**
     * Number of leaves
     */
    public int leafCount;

    /**
     * Number of nodes in tree
     */
    public int nodeCount;

    /**
     * Pointers to root
     */
    public OctreeNode root;

    /**
     * Palette created by palletization
     */
    public int[] palette;

    /**
     * Pixel data to pallettize.
     */
    public int[][] pixels;

    /**
     * Current depth
     */
    public int depth;

    /**
     * Octree Node
     */
    public static final class OctreeNode {


      /**
       * Parent node
       */
      public OctreeNode parent;

      /**
       * Tree
       */
      public Octree tree;

      /**
       * Error
       */
      public int error;

      /**
       * Depth of this node
       */
      public int level;

      /**
       * Number of pixels represented by this leaf
       */
      public int count;

      /**
       * Sum of all the red values
       */
      public int sumRed;

      /**
       * Sum of all the green values
       */
      public int sumGreen;

      /**
       * Sum of all the blue values
       */
      public int sumBlue;

      /**
       * Number of child nodes
       */
      public int childCount;

      /**
       * Child nodes
       */
      public OctreeNode[] children;

      /**
       * Palette index
       */
      public int paletteIndex;

      /**
       * Index in the parents child list of this node
       */
      public int childIndex;

      public int centerRed,
          centerGreen,
          centerBlue;

      /**
       * Root constructor
       */
      public OctreeNode(Octree tree) {
        this.tree = tree;
        this.parent = this;
        this.children = new OctreeNode[8];
        this.childIndex = 0;
        this.level = 0;
        this.error = Integer.MAX_VALUE;
        this.centerRed = 128;
        this.centerGreen = 128;
        this.centerBlue = 128;

      }

      /**
       * Children come first, so palette entries follow depth-first order. Only nodes holding
       * pixels get an entry.
       */
      public final void computePalette() {

        // Compute palette for children first.
        if (childCount != 0) {
          for (int index = 0; index < 8; index++) {
            OctreeNode onode = children[index];
            if (onode != null) {
              onode.computePalette();
            }
          }
        }
        // Compute palette if we have colors that we represent
        if (count != 0) {
          // compute our mean color.

          final int red = (sumRed + (count >> 1)) / count;
          final int green = (sumGreen + (count >> 1)) / count;
          final int blue = (sumBlue + (count >> 1)) / count;
          tree.palette[tree.leafCount] =
              0xFF << 24 |
              ((red & 0xFF) << 16) |
              ((green & 0xFF) << 8) |
              ((blue & 0xFF) << 0 * 8);
          paletteIndex = tree.leafCount;
          tree.leafCount++;
        }
      }

      /**
       * Merge this node into its parent: the color sums and pixel count
       * move to the parent and the node is removed from the tree.
       */
      public final void mergeIntoParent() {
        // The parent now counts this node's pixels and takes over as their colour. The node then
        // unlinks itself and drops its references.
        parent.childCount--;
        this.parent.count += this.count;
        this.parent.sumRed += this.sumRed;
        this.parent.sumGreen += this.sumGreen;
        this.parent.sumBlue += this.sumBlue;
        this.parent.children[this.childIndex] = null;
        this.tree.nodeCount--;
        this.tree = null;
        this.parent = null;
      }
      /**
       * Children are reduced before this node, so the tree merges bottom up. Only nodes at
       * tree.depth merge.
       */
      public final void reduce() {
        // Reduce the children first.
        if (childCount != 0) {
          for (int index = 0; index < 8; index++) {
            OctreeNode onode = this.children[index];
            if (onode != null) {
              onode.reduce();
            }
          }
        }

        // Special case: we are at the leaf level.
        if (this.level == this.tree.depth) {
          this.mergeIntoParent();
        }
      }

      /*
       * Merges every node whose error is at most the given error into its
       * parent, counts the remaining nodes that hold colors in
       * tree.leafCount and returns the smallest error left in the
       * sub tree (or lastMinError if that is smaller).
       */
      public final int findMinError(final int error, final int lastMinError) {
        int localMinError = lastMinError;
        if (childCount != 0) {
          for (int childIndex = 0;
               childIndex < 8;
               childIndex++) {
            OctreeNode onode = this.children[childIndex];
            if (onode != null) {
              // Parent registers child's error.
              localMinError = onode.findMinError(error, localMinError);
            }
          }
        }

        // If we should reduce this leaf (it's error is too low to be
        // interesting, we reduce it here.
        if (this.error <= error) {
          // A non-root parent's error is at least any child's, since each pixel counted in a child
          // passed through the parent with twice the weight. A node therefore merges only after
          // its children have.
          this.mergeIntoParent();
        } else {
          // Otherwise, we consider this leaf to be a colored leaf (keeping error)
          // in the tree.

          // still a color leaf so inc!
          if (count != 0) {
            // Only nodes holding pixels count as colours.
            tree.leafCount++;
          }

          // Otherwise,  see if we have a new min error.
          if (this.error < localMinError) {
            // we just found a new minimum error.
            localMinError = this.error;
          }
        }

        // Return this error so that we can see the error of the branch.
        return localMinError;
      }

      @Override
      public String toString() {
        StringBuffer stringBuffer;
        stringBuffer = new StringBuffer();
        if (parent == this) {
          stringBuffer.append("root");
        } else {
          stringBuffer.append("node");
        }
        stringBuffer.append(' ').append(level)
            .append(" [").append(centerRed)
            .append(',').append(centerGreen)
            .append(',').append(centerBlue)
            .append(']');
        return new String(stringBuffer);
      }
      /**
       * Constructor
       */
      public OctreeNode(
          final OctreeNode parent,
          final int index,
          final int level) {
        final Octree tree = parent.tree;
        this.tree = tree;
        this.parent = parent;
        this.children = new OctreeNode[8];
        this.childIndex = index;
        this.level = level;
        tree.nodeCount++;
        // Nodes created at the current depth count as leaves.
        if (level == tree.depth) {
          tree.leafCount++;
        }
        parent.childCount++;
        parent.children[index] = this;
        // The step halves per level, 64 at level 1 and 32 at level 2, so level 1 centres are 64 or
        // 192 around the root's 128.
        final int centerStep = (1 << 8 - level) >> 1;
        this.centerRed = parent.centerRed + (((index & 1) > 0) ? centerStep : -centerStep);
        this.centerGreen = parent.centerGreen + (((index & 2) > 0) ? centerStep : -centerStep);
        this.centerBlue = parent.centerBlue + (((index & 4) > 0) ? centerStep : -centerStep);


      }
    }

    /**
     * Constructor
     */
    public Octree(final int[][] pixels0, int nMaxColors) {
      this.pixels = pixels0;
      this.colorBits = nMaxColors;
      // Adds one level per division by 4 until zero. 30 goes 7, 1, 0, giving depth 4, then 3 after
      // the step below.
      for (depth = 1;
           nMaxColors != 0;
           ) {
        nMaxColors /= 4;
        depth++;
      }
      // the loop depth is one level too much for us. so deduct 1.
      if (depth > 1) {
        depth--;
      }

      // Keep the depth between 2 and 8.
      if (depth > 8) {
        depth = 8;
      } else if (depth < 2) {
        depth = 2;
      }
      // Create the top level of the tree
      root = new OctreeNode(this);
    }
  }
}
