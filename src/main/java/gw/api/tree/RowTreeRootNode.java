package gw.api.tree;

import gw.lang.function.IFunction1;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a row tree. The root itself is not shown: its children are the given top-level
 * rows. Each row node loads its children with the children function and starts expanded when the
 * expand function returns true for its data.
 */
public class RowTreeRootNode extends AbstractLazyLoadingTreeNode {
  private final IFunction1<Object, Object> _childrenFunc;
  private final IFunction1<Object, Object> _expandFunc;

  /**
   * @param rows         the top-level rows; null gives a root with no children
   * @param childrenFunc returns the list of child rows of a row, or null for none
   * @param expandFunc   returns whether a row starts expanded
   */
  public RowTreeRootNode(List<Object> rows, IFunction1<Object, Object> childrenFunc, IFunction1<Object, Object> expandFunc) {
    super(rows, true);
    _childrenFunc = childrenFunc;
    _expandFunc = expandFunc;
  }

  @Override
  public int getNumChildren() {
    List<?> rows = (List<?>) getData();
    return rows == null ? 0 : rows.size();
  }

  @Override
  protected List<TreeNode> loadChildren() {
    List<?> rows = (List<?>) getData();
    List<TreeNode> children = new ArrayList<>();
    if (rows != null) {
      for (Object row : rows) {
        children.add(new LazyLoadingTreeNode(row, this::childRows, data -> childRows(data).size(), this::isExpandedByDefault));
      }
    }
    return children;
  }

  @SuppressWarnings("unchecked")
  private List<Object> childRows(Object row) {
    List<Object> rows = (List<Object>) _childrenFunc.invoke(row);
    return rows == null ? new ArrayList<>() : rows;
  }

  private Boolean isExpandedByDefault(Object row) {
    return _expandFunc != null && Boolean.TRUE.equals(_expandFunc.invoke(row));
  }
}
