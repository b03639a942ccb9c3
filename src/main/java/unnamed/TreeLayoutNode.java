/*
 * Records a layout node's tree links and pending work as plain fields. The invalidate methods only
 * raise flags. The shown code never clears them, and nothing here lays out or draws. A node counts
 * as detached while it has no owner, whatever its released flag says.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A layout node: its chain's head, its children, its owner and what is pending on it. */
public final class TreeLayoutNode {
  public ModifierNode head;
  public final List<TreeLayoutNode> children = new ArrayList<>();
  public NodeOwner owner;
  public boolean released;
  public final LayoutDelegate layoutDelegate = new LayoutDelegate();
  public int positionObserverCount;
  public boolean positionCallbackScheduled;
  public boolean semanticsInvalidated;
  public boolean measurementsInvalidated;
  public boolean layoutInvalidated;
  public boolean layerInvalidated;

  public void setPositionObserverCount(int count) {
    positionObserverCount = count;
  }

  public boolean isDetached() {
    return owner == null;
  }

  public boolean isReleased() {
    return released;
  }

  public void invalidateMeasurements() {
    measurementsInvalidated = true;
  }

  public void invalidateLayout(boolean forceRequest) {
    layoutInvalidated = true;
  }

  // The layout node stands for its coordinators here (see NodeUtils.requireCoordinator).
  public void invalidateLayer() {
    layerInvalidated = true;
  }
}
