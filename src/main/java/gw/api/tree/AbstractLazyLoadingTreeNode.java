/*
 * Tree node that defers loading its children and deciding its leaf status until first asked, then
 * caches both. Giving setData a different object clears both caches, so the subclass is asked
 * again.
 */
package gw.api.tree;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

public abstract class AbstractLazyLoadingTreeNode implements TreeNode {
  private Object _data;

  private Boolean _bLeaf = null;
  private boolean _bChildrenLoaded = false;
  private List<TreeNode> _children = null;
  private boolean _bExpanded = false;


  public AbstractLazyLoadingTreeNode(Object data) {
    this(data, false);
  }

  public AbstractLazyLoadingTreeNode(Object data, boolean expanded) {
    setData(data);
    _bExpanded = expanded;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public AbstractLazyLoadingTreeNode(boolean expanded) {
    this(null, expanded);
    // Runs after the delegating constructor stored null, so the node becomes its own data.
    setData(this);
  }

  public final void setData(Object data) {
    // Compared by reference: the same object keeps the cached children, while any other object,
    // even an equal one, forces a reload.
    if (data != _data) {
      _bChildrenLoaded = false;
      _bLeaf = null;
      _children = null;
    }
    _data = data;
  }

  public Object getData() {
    return _data;
  }

  public boolean isLeaf() {
    if (_bLeaf == null) {
      _bLeaf = calculateIsLeaf();
      assert _bLeaf != null;
    }
    return _bLeaf.booleanValue();
  }

  protected boolean calculateIsLeaf() {
    return getNumChildren() <= 0;
  }

  public final List<? extends TreeNode> getChildren() {
    if (!_bChildrenLoaded) {
      // Set before loadChildren runs, so a null result is also cached and not requested again.
      _bChildrenLoaded = true;
      _children = loadChildren();
    }
    return _children;
  }

  public TreeNode getChild(int idx) {
    return getChildren().get(idx);
  }

  public final void toggle() {
    assert !isLeaf() : "It's not allowed to open or close a leaf node";
    _bExpanded = !_bExpanded;
  }

  public final boolean isExpanded() {
    return _bExpanded;
  }

  public abstract int getNumChildren();

  protected abstract List<TreeNode> loadChildren();

}
