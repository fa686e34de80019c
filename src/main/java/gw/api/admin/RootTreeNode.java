package gw.api.admin;

import gw.api.tree.TreeNode;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Root node for a tree built in memory. Children are added and removed one at a time. The node is
 * never a leaf, starts expanded, and its data is an empty string until setData changes it.
 */
public class RootTreeNode implements TreeNode {
    private List<TreeNode> _children = new ArrayList<TreeNode>();
    private Object _data = null;
    private boolean _expanded = true;

    @Scriptable( ScriptabilityModifier.ALL )
    RootTreeNode() {
      _data = "";
    }

    @Scriptable( ScriptabilityModifier.ALL )
    public void addChild(TreeNode child) {
      _children.add(child);
    }

    @Scriptable( ScriptabilityModifier.ALL )
    public boolean removeChild(TreeNode child) {
      // Matches with equals and returns false when the child is absent.
      return _children.remove(child);
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public TreeNode getChild(int idx) {
      // An index at or past the end gives null rather than an exception. A negative index still
      // throws from ArrayList.
      return idx >= _children.size() ? null : _children.get(idx);
    }

    @Override
    public List<? extends TreeNode> getChildren() {
      // Returns the live internal list, so changes made through it change this node's children.
      return _children;
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public Object getData() {
      return _data;
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public int getNumChildren() {
      return _children.size();
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public boolean isExpanded() {
      return _expanded;
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public boolean isLeaf() {
      return false;
    }

    @Override
    @Scriptable( ScriptabilityModifier.ALL )
    public void setData(Object data) {
      _data = data;
    }

    @Override
    public void toggle() {
      _expanded = !_expanded;
    }
  }
