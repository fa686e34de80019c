package gw.api.tree;

import com.elnovio.util.ArgCheck;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is a concrete implementation of a tree node. This class is scriptable, and therefore should
 * not be changed lightly.
 */
@PublishInGosu
public class SimpleTreeNode implements TreeNode {
  private Object _data;
  /**
   * Stays null until the first addChild; every read treats null as no children.
   */
  private ArrayList<TreeNode> _children;
  private boolean _expanded;

  /**
   * Creates an expanded tree node with the provided data object.
   *
   * @param data the data associated with this new node.
   * @see #SimpleTreeNode(Object, boolean)
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public SimpleTreeNode(Object data) {
    this(data, true);
  }

  /**
   * Creates a new tree node with the provided data object and expanded state.
   *
   * @param data the data associated with this new node.
   * @param expanded {@code true} if this node should be expanded by default, or {@code false} otherwise.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public SimpleTreeNode(Object data, boolean expanded) {
    _data = data;
    _expanded = expanded;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Object getData() {
    return _data;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public int getNumChildren() {
    return null == _children ? 0 : _children.size();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isLeaf() {
    // A node whose children were all removed is a leaf again, since the emptied list has size 0.
    return getNumChildren() == 0;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public List<TreeNode> getChildren() {
    if (_children == null) {
      // A shared empty list when there are no children; otherwise the live list is returned, so
      // callers such as TreeUtil.sort reorder this node's children.
      return Collections.emptyList();
    }
    return _children;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public TreeNode getChild(int idx) {
    // The valid range is 0 to getNumChildren() - 1, so a node with no children rejects every
    // index.
    ArgCheck.greaterThanOrEqual(idx, 0, "idx");
    ArgCheck.lessThan(idx, getNumChildren(), "idx");
    return getChildren().get(idx);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void toggle() {
    // Unlike the lazy-loading node, leaves may be toggled too.
    _expanded = !_expanded;
  }


  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isExpanded() {
    return _expanded;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setData(Object data) {
    _data = data;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void addChild(TreeNode child) {
    if (_children == null) {
      _children = new ArrayList<TreeNode>();
    }
    // No duplicate check; the same child may be added twice.
    _children.add(child);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void removeChild(TreeNode child) {
    // Removes only the first entry equal to child; a child that is not present is ignored.
    if (_children != null && _children.contains(child)) {
      _children.remove(child);
    }
  }
}
