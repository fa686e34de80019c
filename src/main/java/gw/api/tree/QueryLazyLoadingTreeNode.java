package gw.api.tree;

import gw.api.database.IQueryResult;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * A helper TreeNode class that allows for children to be lazy-loaded. The tree node uses its data object
 * and the functions passed into the constructor to determine whether it has children, and to load those children.
 * <p>
 * This implementation differs from the LazyLoadingTreeNode in how the children are loaded. This class allows Query (and other
 * {@link IQueryResult} based implementations) to be used.
 */
public class QueryLazyLoadingTreeNode extends AbstractLazyLoadingTreeNode
 implements IGosuClassObject
{
  /**
   * These fields are package-private, unlike the protected ones in LazyLoadingTreeNode.
   */
  IFunction1<IQueryResult<Bean,Object>, Object> _loadChildrenFunc;
  IFunction1<Integer, Object> _numChildrenFunc;
  IFunction1<Boolean, Object> _expandByDefault;

  static {
    Bootstrap.init();
  }

  public QueryLazyLoadingTreeNode(final Object modelData, IFunction1<IQueryResult<Bean,Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc) {
    super(modelData, false);
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
  }

  public QueryLazyLoadingTreeNode(final Object modelData, IFunction1<IQueryResult<Bean,Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc, IFunction1<Boolean, Object> expandByDefault) {
    // The expand function is run once, on this node's data, when the node is built. A null
    // function means collapsed.
    super(modelData, expandByDefault == null ? false : expandByDefault.invoke(modelData));
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
    _expandByDefault = expandByDefault;
  }

  @Override
  public int getNumChildren() {
    // The count comes from the function, not from the query result, so children need not be loaded
    // to answer it.
    return _numChildrenFunc.invoke(getData());
  }

  @Override
  protected List<TreeNode> loadChildren() {
    IQueryResult<?,?> modelChildren = _loadChildrenFunc.invoke(getData());
    if (modelChildren != null) {
      // getCount only sets the initial capacity. The number of children is whatever iterating the
      // result yields.
      List<TreeNode> children = new ArrayList(modelChildren.getCount());
      for (Object modelChild : modelChildren) {
        // Each row becomes a node with the same functions, so the whole subtree loads and expands
        // by one set of rules.
        children.add(new QueryLazyLoadingTreeNode(modelChild, _loadChildrenFunc, _numChildrenFunc, _expandByDefault));
      }
      return children;
    }
    // A null query result passes through as null, not as an empty list.
    return null;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
