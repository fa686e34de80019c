/*
 * Presents profiler frames as a lazily loaded tree that shows at most 40 children under any one
 * node. The first expansion of a frame node fetches all of its child data through the load
 * function and keeps that list. Child nodes are built for one page of the list. If data remains, a
 * trailing node is added whose data is a display text; it shares the same list and holds the next
 * start index, so expanding it shows the following page. The count function is used only before
 * the list is loaded.
 */
package gw.api.profiler;

import gw.api.locale.DisplayKey;
import gw.api.tree.LazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.IFunction1;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public class ProfilerLazyLoadingTreeNode extends LazyLoadingTreeNode implements IGosuClassObject
{
  /**
   * Child data for this node, null until loaded; a paging node shares its parent's list.
   */
  List<Object> _preLoadedChildren;
  /**
   * Start of this node's page within _preLoadedChildren; 0 for frame nodes.
   */
  int _nextIndex;
  
  static final int MAX_CHILDREN = 40;

  static
  {
    Bootstrap.init();
  }

  public ProfilerLazyLoadingTreeNode(Object modelData, IFunction1<List<Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc)
  {
    super(modelData, loadChildrenFunc, numChildrenFunc);
    _preLoadedChildren = null;
    _nextIndex = 0;
  }

  /**
   * Used for paging nodes, whose list is already set, so the ProfilerFrame checks below are
   * skipped even though their data is a display text.
   */
  ProfilerLazyLoadingTreeNode(Object modelData, IFunction1<List<Object>, Object> loadChildrenFunc, IFunction1<Integer, Object> numChildrenFunc, List<Object> preLoadedChildren, int nextIndex)
  {
    super(modelData, loadChildrenFunc, numChildrenFunc);
    _preLoadedChildren = preLoadedChildren;
    _nextIndex = nextIndex;
  }

  @Override
  public int getNumChildren()
  {
    if( _preLoadedChildren == null )
    {
      // call before loading all children, get how many should be expected
      // return a small number for now
      Object data = getData();
      if( !(data instanceof ProfilerFrame) )
      {
        throw new EvaluationException("Data is not a ProfilerFrame");
      }
      return Math.min(MAX_CHILDREN, (int) _numChildrenFunc.invoke(getData()));
    }
    else
    {
      // Example: list of 100 at index 80 gives min(40, 20) = 20.
      return Math.min(MAX_CHILDREN, CoreIterableEnhancement.getCount(_preLoadedChildren, ClassLazyTypeResolver.Object) - _nextIndex);
    }
  }

  @Override
  protected List<TreeNode> loadChildren()
  {
    if( _preLoadedChildren == null )
    {
      Object data = getData();
      if( !(data instanceof ProfilerFrame) )
      {
        throw new EvaluationException("Data is not a ProfilerFrame");
      }
      // Keeping the list means getNumChildren and later pages read it instead of loading again.
      _preLoadedChildren = (List) _loadChildrenFunc.invoke(getData());
    }
    if( _preLoadedChildren != null )
    {
      final int numChildData = getNumChildren();
      final List<TreeNode> childNodes = new ArrayList(numChildData);
      // Example: 100 items at index 0 give a page of 0..39 and toIndexExclusive 40.
      final int toIndexExclusive = _nextIndex + numChildData;
      List<Object> childData = _preLoadedChildren.subList(_nextIndex, toIndexExclusive);
      for( Object child : childData )
      {
        // New nodes start with no list and index 0, so each one loads its own children when
        // expanded.
        childNodes.add(new ProfilerLazyLoadingTreeNode(child, _loadChildrenFunc, _numChildrenFunc));
      }
      final int totalCount = _preLoadedChildren == null ? 0 : CoreIterableEnhancement.getCount(_preLoadedChildren, ClassLazyTypeResolver.Object);
      // With 100 items the chain of paging nodes starts at 40, then at 80 (20 items); at 80
      // toIndexExclusive is 100, so no further node is added.
      if( totalCount > toIndexExclusive )
      {
        childNodes.add(new ProfilerLazyLoadingTreeNode(DisplayKey.get("Web.Profiler.More"), _loadChildrenFunc, _numChildrenFunc, _preLoadedChildren, toIndexExclusive));
      }
      return childNodes;
    }
    // Reached only when the load function returned null.
    return null;
  }

  @Override
  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType( this );
  }
}
