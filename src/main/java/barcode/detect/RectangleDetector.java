package barcode.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.detector.MathUtils;

/**
 * <p>
 * Uses heuristics to find a convex four-sided polygon in some image, presumably of a rectangle.
 * </p>
 */
public final class RectangleDetector {

  public final BitMatrix image;
  public final int height;
  public final int width;
  public final int leftInit;
  public final int rightInit;
  public final int topInit;
  public final int bottomInit;

  /**
   * @param image barcode image to find rectangle in
   * @throws NotFoundException if image is too small to accommodate the initial search area
   */
  public RectangleDetector(BitMatrix image) throws NotFoundException {
    // Default search area is 10 pixels across, centred at half the width and half the height.
    this(image, 10, (image.getWidth()) / 2, (image.getHeight()) / 2);
  }

  /**
   * @param image barcode image to find rectangle in
   * @param initSize initial size of search area around center
   * @param x x position of search center
   * @param y y position of search center
   * @throws NotFoundException if image is too small to accommodate {@code initSize}
   */
  public RectangleDetector(BitMatrix image,
                           int initSize,
                           int x,
                           int y) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Integer halving makes the area inclusive and one wider than an even initSize: initSize 10 at
    // x 50 gives left 45 and right 55, eleven columns.
    int halfsize = initSize / 2;
    leftInit = x - halfsize;
    rightInit = x + halfsize;
    topInit = y - halfsize;
    bottomInit = y + halfsize;

    // All four starting borders are used as inclusive pixel indices, so each must lie inside the
    // image; e.g. width 10, x 5, initSize 10 gives right 10 and is rejected.
    if (topInit < 0 || leftInit < 0 || bottomInit >= height || rightInit >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * <p>
   * Detects a rectangular region of black points by pushing each border of the search area
   * outward until all four borders are white.
   * </p>
   * 
   * @return {@link ResultPoint} array encapsulating corners of rectangle
   * @throws NotFoundException if no rectangle can be found or image is too small
   */
  public ResultPoint[] detect() throws NotFoundException {
    int left = leftInit;
    int right = rightInit;
    int up = topInit;
    int down = bottomInit;
    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;
    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    // Each pass pushes right, bottom, left, then top; passes repeat until a whole pass sees only
    // white borders.
    while (aBlackPointFoundOnBorder) {

      aBlackPointFoundOnBorder = false;

      // right border
      boolean rightBorderNotWhite = true;
      // A border first moves outward past white lines until it has touched black once, then keeps
      // moving while its line holds black and stops on the first white line.
      while (rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) {
        if (right < width) {
          rightBorderNotWhite = containsBlackPoint(up, down, right, false);
          if (rightBorderNotWhite) {
            right++;
            aBlackPointFoundOnBorder = true;
            atLeastOneBlackPointFoundOnRight = true;
          } else if (!atLeastOneBlackPointFoundOnRight) {
            right++;
          }
        } else {
          // Reaching the image edge on any side ends the search, and the result is
          // NotFoundException.
          sizeExceeded = true;
          break;
        }
      }

      if (sizeExceeded) {
        break;
      }

      // bottom border
      boolean bottomBorderNotWhite = true;
      while (bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) {
        if (down < height) {
          bottomBorderNotWhite = containsBlackPoint(left, right, down, true);
          if (bottomBorderNotWhite) {
            down++;
            aBlackPointFoundOnBorder = true;
            atLeastOneBlackPointFoundOnBottom = true;
          } else if (!atLeastOneBlackPointFoundOnBottom) {
            down++;
          }
        } else {
          sizeExceeded = true;
          break;
        }
      }

      if (sizeExceeded) {
        break;
      }

      // left border
      boolean leftBorderNotWhite = true;
      while (leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) {
        if (left >= 0) {
          leftBorderNotWhite = containsBlackPoint(up, down, left, false);
          if (leftBorderNotWhite) {
            left--;
            aBlackPointFoundOnBorder = true;
            atLeastOneBlackPointFoundOnLeft = true;
          } else if (!atLeastOneBlackPointFoundOnLeft) {
            left--;
          }
        } else {
          sizeExceeded = true;
          break;
        }
      }

      if (sizeExceeded) {
        break;
      }

      // top border
      boolean topBorderNotWhite = true;
      while (topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) {
        if (up >= 0) {
          topBorderNotWhite = containsBlackPoint(left, right, up, true);
          if (topBorderNotWhite) {
            up--;
            aBlackPointFoundOnBorder = true;
            atLeastOneBlackPointFoundOnTop = true;
          } else if (!atLeastOneBlackPointFoundOnTop) {
            up--;
          }
        } else {
          sizeExceeded = true;
          break;
        }
      }

      if (sizeExceeded) {
        break;
      }

      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }

    }

    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // Corner searches cut diagonals of growing length i into each corner, up to one less than
      // the box width.
      int maxSize = right - left;

      ResultPoint z = null;
      for (int i = 1; i < maxSize; i++) {
        // Starts at the bottom-left corner; the first black pixel on the shortest diagonal is the
        // point nearest that corner.
        z = findBlackPointOnSegment(left, down - i, left + i, down);
        if (z != null) {
          break;
        }
      }

      if (z == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint t = null;
      for (int i = 1; i < maxSize; i++) {
        t = findBlackPointOnSegment(left, up + i, left + i, up);
        if (t != null) {
          break;
        }
      }

      if (t == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint x = null;
      for (int i = 1; i < maxSize; i++) {
        x = findBlackPointOnSegment(right, up + i, right - i, up);
        if (x != null) {
          break;
        }
      }

      if (x == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      ResultPoint y = null;
      for (int i = 1; i < maxSize; i++) {
        y = findBlackPointOnSegment(right, down - i, right - i, down);
        if (y != null) {
          break;
        }
      }

      if (y == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      // Argument order is bottom-right, bottom-left, top-right, top-left, as expandToCorners
      // expects.
      return expandToCorners(y, z, x, t);

    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Range a..b is inclusive. When horizontal, fixed is the row and a..b are x values; otherwise
   * fixed is the column.
   */
  public final boolean containsBlackPoint(int a, int b, int fixed, boolean horizontal) {

    if (horizontal) {
      for (int x = a; x <= b; x++) {
        if (image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = a; y <= b; y++) {
        if (image.get(fixed, y)) {
          return true;
        }
      }
    }

    return false;
  }

  public final ResultPoint findBlackPointOnSegment(float aX, float aY, float bX, float bY) {

    int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
    float xStep = (bX - aX) / dist;
    float yStep = (bY - aY) / dist;

    // Samples run from a toward b but never reach b, since i stops below dist; a diagonal with i 3
    // is about 4.24 long, giving roughly 4 samples 0.75 apart. Equal points give dist 0 and return
    // null.
    for (int i = 0; i < dist; i++) {
      int x = MathUtils.round(aX + i * xStep);
      int y = MathUtils.round(aY + i * yStep);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }

  /**
   * Moves the found points one pixel outward to give the corners of the rectangle.
   *
   * @param y bottom right point
   * @param z bottom left point
   * @param x top right point
   * @param t top left point
   * @return {@link ResultPoint}[] describing corners of the rectangle
   */
  public final ResultPoint[] expandToCorners(ResultPoint y,
                                       ResultPoint z,
                                       ResultPoint x,
                                       ResultPoint t) {

    float yX = y.getX();
    float yY = y.getY();
    float zX = z.getX();
    float zY = z.getY();
    float xX = x.getX();
    float xY = x.getY();
    float tX = t.getX();
    float tY = t.getY();
    ResultPoint[] corners = new ResultPoint[4];

    // Which offset set applies depends only on whether the bottom-right point lies left of the
    // image's middle; width 100 switches at x 50.
    if (yX < (width / 2f)) {

      // Result order is always from t, z, x, y: top-left, bottom-left, top-right, bottom-right.
      corners[0] = new ResultPoint(tX - 1.0f, tY + 1.0f);
      corners[1] = new ResultPoint(zX + 1.0f, zY + 1.0f);
      corners[2] = new ResultPoint(xX - 1.0f, xY - 1.0f);
      corners[3] = new ResultPoint(yX + 1.0f, yY - 1.0f);

      return corners;

    }

    corners[0] = new ResultPoint(tX + 1.0f, tY + 1.0f);
    corners[1] = new ResultPoint(zX + 1.0f, zY - 1.0f);
    corners[2] = new ResultPoint(xX - 1.0f, xY + 1.0f);
    corners[3] = new ResultPoint(yX - 1.0f, yY - 1.0f);

    return corners;

  }

}
