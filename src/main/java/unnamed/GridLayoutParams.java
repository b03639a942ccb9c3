/*
 * Layout params adding a row index and flags to each base constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

final public class GridLayoutParams extends BaseLayoutParams {
  public int rowIndex;
  public int flags;

  public GridLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);
  }

  public GridLayoutParams(ViewGroup.LayoutParams p) {
    super(p);
  }

  public GridLayoutParams(int width, int height) {
    super(width, height);
    // Only this constructor sets rowIndex to -1. The other constructors leave both fields at
    // Java's default of 0.
    rowIndex = -1;
    flags = 0;
  }

  public GridLayoutParams(ViewGroup.MarginLayoutParams p) {
    super(p);
  }
}
