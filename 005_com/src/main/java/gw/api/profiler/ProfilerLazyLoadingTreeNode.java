/*
 * Builds profiler call trees lazily and shows at most 40 children under any node. A node for a
 * ProfilerFrame fetches its child list once through the children loader and wraps up to 40 of
 * those children as fresh nodes. If more remain, it appends a "more" node. That node shares the
 * same loaded list and stores the index where its page starts, so expanding it shows the next 40,
 * and so on. For a frame with 100 children, the user sees 40 plus "more", then 40 plus "more"
 * starting at 80, then the last 20.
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
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

public class ProfilerLazyLoadingTreeNode extends LazyLoadingTreeNode implements IGosuClassObject {
  /**
   * Holds the full child list, which a node shares with the "more" nodes made from it. It stays
   * null in a frame node until loadChildren runs.
   */
  List<Object> _preLoadedChildren;
  /**
   * Marks the index into the shared list where this node's page begins. It is 0 for a frame node.
   */
  int _nextIndex;
  final static int MAX_CHILDREN = 40;

  static {
    GosuClassPathThing.init();
  }

  public ProfilerLazyLoadingTreeNode(Object data, IFunction1 childrenLoader, IFunction1 numChildrenLoader) {
    super(data, childrenLoader, numChildrenLoader);

    _preLoadedChildren = null;
    _nextIndex = 0;
  }

  ProfilerLazyLoadingTreeNode(Object data, IFunction1 childrenLoader, IFunction1 numChildrenLoader, List preLoadedChildren, int nextIndex) {
    super(data, childrenLoader, numChildrenLoader);

    //noinspection unchecked
    _preLoadedChildren = preLoadedChildren;
    _nextIndex = nextIndex;
  }

  @Override
  public int getNumChildren() {
    if (_preLoadedChildren == null) {
      if (getData() instanceof ProfilerFrame) {
        // Before loading, the count comes from the count loader and is capped, so a frame with 55
        // children reports 40.
        return Math.min(MAX_CHILDREN, (Integer) _numChildrenFunc.invoke(getData()));
      } else {
        throw new EvaluationException("Data is not a ProfilerFrame");
      }
    } else {
      // Counts only what is left from this node's start index, so a "more" node starting at 80 of
      // 100 reports 20.
      return Math.min(MAX_CHILDREN, CoreIterableEnhancement.getCount(_preLoadedChildren, ClassLazyTypeResolver.Object) - _nextIndex);
    }
  }

  @Override
  protected List<TreeNode> loadChildren() {
    if (_preLoadedChildren == null) {
      if (getData() instanceof ProfilerFrame) {
        //noinspection unchecked
        _preLoadedChildren = (List) _loadChildrenFunc.invoke(getData());
      } else {
        throw new EvaluationException("Data is not a ProfilerFrame");
      }
    }

    if (_preLoadedChildren != null) {
      int numChildrenNeeded = getNumChildren();
      List<TreeNode> childrenList = new ArrayList<TreeNode>(numChildrenNeeded);
      int endIndex = _nextIndex + numChildrenNeeded;
      // Takes a view over the shared list that covers just this page.
      List sublist = _preLoadedChildren.subList(_nextIndex, endIndex);
      for (Object o : sublist) {
        // Each child starts with no preloaded list, so it loads its own children through the same
        // loaders when it is expanded.
        childrenList.add(new ProfilerLazyLoadingTreeNode(o, _loadChildrenFunc, _numChildrenFunc));
      }
      // Remaining children are loaded on demand through a "more" node
      if (CoreIterableEnhancement.getCount(_preLoadedChildren, ClassLazyTypeResolver.Object) > endIndex) {
        // The "more" node's data is a display string, but it carries the shared list, so it never
        // reaches the ProfilerFrame check.
        childrenList.add(new ProfilerLazyLoadingTreeNode(DisplayKey.get("Web.Profiler.More"), _loadChildrenFunc, _numChildrenFunc, _preLoadedChildren, endIndex));
      }

      return childrenList;
    }
    // Reached only when the children loader returned null.
    return null;
  }

  @Override
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
