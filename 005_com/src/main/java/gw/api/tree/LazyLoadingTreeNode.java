/*
 * Wraps one model object as a tree node whose child count and children come from caller-supplied
 * functions applied to that object. loadChildren turns each element of the returned list into a
 * new node that shares the same three functions, so every level of the tree is built the same way,
 * one level at a time. The expand-by-default function, when present, is evaluated once per node
 * when the node is constructed.
 */
package gw.api.tree;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node object whose children are loaded lazily by invoking functions in
 * the constructor.
 * <p>
 * This can generally be used instead of wrapping the containing data objects in
 * other objects.
 */
public class LazyLoadingTreeNode extends AbstractLazyLoadingTreeNode implements IGosuClassObject
{
  protected IFunction1 _loadChildrenFunc;
  protected IFunction1 _numChildrenFunc;
  IFunction1 _expandByDefault;

  static {
    GosuClassPathThing.init();
  }

  /**
   * Leaves _expandByDefault null, so this node and every descendant built by loadChildren start
   * not expanded.
   */
  public LazyLoadingTreeNode(Object modelData, IFunction1 loadChildrenFunc, IFunction1 numChildrenFunc) {
    super(modelData, false);
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
  }

  public LazyLoadingTreeNode(Object modelData, IFunction1 loadChildrenFunc, IFunction1 numChildrenFunc, IFunction1 expandByDefault) {
    // When the function is present, it is called on this node's data and must return a Boolean,
    // which is unboxed.
    super(modelData, expandByDefault == null ? false : ((Boolean) expandByDefault.invoke(modelData)).booleanValue());
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
    _expandByDefault = expandByDefault;
  }

  @Override
  public int getNumChildren() {
    // The count comes from the count function, not from loading children, so no child nodes are
    // built to get it.
    return (Integer) _numChildrenFunc.invoke(getData());
  }

  @Override
  protected List<TreeNode> loadChildren() {
    List<Object> childData = (List<Object>) _loadChildrenFunc.invoke(getData());
    // A null list from the load function yields null rather than an empty list.
    if (childData != null) {
      ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>(childData.size());
      for (Object data : childData) {
        childNodes.add(new LazyLoadingTreeNode(data, _loadChildrenFunc, _numChildrenFunc, _expandByDefault));
      }
      return childNodes;
    }
    return null;
  }
  
  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
