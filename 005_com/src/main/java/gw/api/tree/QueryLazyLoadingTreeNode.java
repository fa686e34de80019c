/*
 * Works like the list-based lazy tree node, except that the load function returns a query result,
 * which is iterated to build the child nodes. Each child is a new node of this class carrying the
 * same load, count and expand-by-default functions, so the whole tree is expanded one level at a
 * time from query results. The expand flag is computed once per node when that node is built.
 */
package gw.api.tree;

import gw.api.database.IQueryResult;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree node object whose children are loaded lazily by invoking functions in
 * the constructor.
 * <p>
 * This can generally be used instead of wrapping the containing data objects in
 * other objects. The children are loaded from a query result.
 */
public class QueryLazyLoadingTreeNode extends AbstractLazyLoadingTreeNode implements IGosuClassObject
{
  IFunction1 _loadChildrenFunc;
  IFunction1 _numChildrenFunc;
  IFunction1 _expandByDefault;

  static {
    GosuClassPathThing.init();
  }

  /**
   * Without an expand function the field stays null, so descendants created in loadChildren are
   * not expanded either.
   */
  public QueryLazyLoadingTreeNode(Object modelData, IFunction1 loadChildrenFunc, IFunction1 numChildrenFunc) {
    super(modelData, false);
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
  }

  public QueryLazyLoadingTreeNode(Object modelData, IFunction1 loadChildrenFunc, IFunction1 numChildrenFunc, IFunction1 expandByDefault) {
    // The function receives the model data, and its Boolean result is unboxed to set the initial
    // expansion.
    super(modelData, expandByDefault == null ? false : ((Boolean) expandByDefault.invoke(modelData)).booleanValue());
    _loadChildrenFunc = loadChildrenFunc;
    _numChildrenFunc = numChildrenFunc;
    _expandByDefault = expandByDefault;
  }

  @Override
  public int getNumChildren() {
    // The count comes from the count function rather than from the query result, so it is
    // available without running the child query.
    return (Integer) _numChildrenFunc.invoke(getData());
  }

  @Override
  protected List<TreeNode> loadChildren() {
    IQueryResult childData = (IQueryResult) _loadChildrenFunc.invoke(getData());
    if (childData != null) {
      // The query result's count sizes the list up front.
      ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>(childData == null ? 0 : childData.getCount());
      Iterator iterator = childData.iterator();
      while (iterator.hasNext()) {
        Object data = iterator.next();
        childNodes.add(new QueryLazyLoadingTreeNode(data, _loadChildrenFunc, _numChildrenFunc, _expandByDefault));
      }
      return childNodes;
    }
    // A null query result gives null, not an empty list.
    return null;
  }
  
  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
