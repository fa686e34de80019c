/*
 * Wraps any model object as a tree node whose children are built on demand from functions supplied
 * by the caller. One function maps the node's data to a child count, one maps it to a list of
 * child data, and an optional third decides whether the node starts expanded. loadChildren wraps
 * each child datum in a new node that shares all three functions, so the same functions drive the
 * whole subtree.
 */
package gw.api.tree;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * A helper TreeNode class that allows for children to be lazy-loaded. The tree node uses its data object
 * and the functions passed into the constructor to determine whether it has children, and to load those children.
 */
public class LazyLoadingTreeNode extends AbstractLazyLoadingTreeNode
 implements IGosuClassObject
{
  protected IFunction1<List<Object>, Object> _loadChildrenFunc;
  protected IFunction1<Integer, Object> _numChildrenFunc;
  IFunction1<Boolean,Object> _expandByDefault;

  static {
    Bootstrap.init();
  }

  public LazyLoadingTreeNode(final Object modelData, IFunction1<List<Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc) {
    super(modelData, false);
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
  }

  public LazyLoadingTreeNode(final Object modelData, IFunction1<List<Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc, IFunction1<Boolean,Object> expandByDefault) {
    // A null expandByDefault passes false to the superclass; otherwise the function is evaluated
    // once, here, against this node's own data.
    super(modelData, expandByDefault == null ? false : expandByDefault.invoke(modelData));
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
    _expandByDefault = expandByDefault;
  }

  @Override
  public int getNumChildren() {
    return _numChildrenFunc.invoke(getData());
  }

  @Override
  protected List<TreeNode> loadChildren() {
    final List<?> modelChildren = _loadChildrenFunc.invoke(getData());
    if (modelChildren != null) {
      List<TreeNode> children = new ArrayList(modelChildren.size());
      for (Object modelChild : modelChildren) {
        // Each child gets the same functions, including a null _expandByDefault from the
        // three-argument constructor, so in that case every descendant also starts with false.
        children.add(new LazyLoadingTreeNode(modelChild, _loadChildrenFunc, _numChildrenFunc, _expandByDefault));
      }
      return children;
    }
    // A null result from the load function is returned as null, not turned into an empty list.
    return null;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
