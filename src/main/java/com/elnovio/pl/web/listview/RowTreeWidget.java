/*
 * Shows a TreeNode as nested entry rows. The backing value is read with null replaced by an empty
 * leaf root, and a collapsed root is expanded. createIteratorData may copy expansion state from
 * the previous tree. createEntries then builds top-level entries, and createChildEntries recurses
 * into expanded nodes. Both reuse old entry widgets whose value equals a node's data. Expand,
 * collapse and toggle change the TreeNodes and recompute the iterator data hierarchy that entry
 * creation reads. Checked entries are gathered depth-first across all levels.
 */
package com.elnovio.pl.web.listview;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.data.HierarchicalIteratorDataListImpl;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.treeview.TreeNodeExpansionState;

import gw.api.tree.TreeNode;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowTreeWidget extends RowIteratorWidget<RowTreeWidgetConfig>
  implements RowTreeEntryContainer
{
  /**
   * Returned when the backing value is null: no data, no children, a leaf, and toggle and setData
   * do nothing, so it never expands.
   */
  private static final TreeNode EMPTY_ROOT = new TreeNode() {
    @Override
    public Object getData()
    {
      return null;
    }

    @Override
    public int getNumChildren()
    {
      return 0;
    }

    @Override
    public boolean isLeaf()
    {
      return true;
    }

    @Override
    public List<? extends TreeNode> getChildren()
    {
      return Collections.emptyList();
    }

    @Override
    public TreeNode getChild(int idx)
    {
      return null;
    }

    @Override
    public void toggle()
    {
    }

    @Override
    public boolean isExpanded()
    {
      return false;
    }

    @Override
    public void setData(Object data)
    {
    }
  };

  /**
   * Tree passed to the last createIteratorData call, compared by identity on the next refresh.
   */
  private TreeNode _previousBackingTree = null;

  public RowTreeWidget(RowTreeWidgetConfig config)
  {
    super(config);
  }

  @Override
  protected TreeNode getValueWithErrorChecking()
  {
    TreeNode value = (TreeNode) super.getValueWithErrorChecking();
    if (value == null)
    {
     return EMPTY_ROOT;
    }
    // Expands the root so its children are shown; a leaf root is left as it is.
    if (!value.isExpanded() && !value.isLeaf())
    {
      value.toggle();
    }
    return value;
  }

  @Override
  protected IteratorData createIteratorData(Object backingData) {
    TreeNode newTree = (TreeNode) backingData;
    if (shouldCopyExpansionState(_previousBackingTree, newTree)) {
      new TreeNodeExpansionState(_previousBackingTree).syncTree(newTree);
    }

    IteratorData data = super.createIteratorData(newTree);
    // Recorded after the data is built, so the next refresh compares against this tree.
    _previousBackingTree = newTree;
    return data;
  }

  private boolean shouldCopyExpansionState(TreeNode previousTree, TreeNode newTree) {
    // Copies only when the flag is set, the tree object changed, and neither tree is the empty
    // root. For example, re-reading the same TreeNode instance skips the copy, because it already
    // carries its own expansion state.
    return getConfig().isPreserveExpansionStateOnRefresh() &&
           previousTree != newTree &&
           previousTree != null &&
           previousTree != EMPTY_ROOT &&
           newTree != EMPTY_ROOT;
  }

  @Override
  public HierarchicalIteratorDataListImpl getIteratorData()
  {
    return (HierarchicalIteratorDataListImpl) super.getIteratorData();
  }

  @Override
  protected void createEntries(List oldEntries)
  {
    HierarchicalIteratorDataListImpl data = getIteratorData();

    // One empty list shared by every top-level entry's depth markers.
    List<Boolean> depthMarkerEntries = Lists.newArrayList();

    int numDisplayEntries = data.getNumDisplayEntries();
    for (int i = 0; i < numDisplayEntries; i++)
    {
      TreeNode entryValue = data.getDisplayEntryValue(i);
      RowTreeEntryWidget entryWidget;
      // An old entry is reused only when the node has data and an old entry's value equals it; it
      // is re-added and given the new node. Otherwise a new entry is created, post-created and
      // entered.
      if (entryValue.getData() != null &&
          ((entryWidget = removeReusableEntry(oldEntries, entryValue.getData())) != null))
      {
        add(entryWidget);
        entryWidget.setValue(entryValue);
      }
      else
      {
        entryWidget = createNewEntry(false, entryValue);
        entryWidget.postCreate();
        entryWidget.enter();
      }

      boolean expanded = entryValue.isExpanded();
      // Only the final top-level entry is marked as last.
      if (i == numDisplayEntries - 1) {
        entryWidget.setAsLastChildOfParent();
      }
      entryWidget.setExpanded(expanded);
      entryWidget.setDepthMarkers(depthMarkerEntries); // ensure all top level entries are set for depth markers

      // recursively create children
      createChildEntries(entryWidget, expanded, data.getChildData(i));
    }
  }

  public IType getContentType()
  {
    return getConfig().getContentType();
  }

  private RowTreeEntryWidget removeReusableEntry(List entryList, Object entryValue) {
    for (Object entry : entryList) {
      // Removes the first match so each old widget is reused at most once; entries still in the
      // list at the end are the ones no longer shown.
      if (entry instanceof RowTreeEntryWidget && entryValue.equals(((RowTreeEntryWidget) entry).getValue())) {
        entryList.remove(entry);
        return (RowTreeEntryWidget) entry;
      }
    }
    return null;
  }

  @Override
  protected RowTreeEntryWidget createNewEntry(boolean blank, Object entryValue)
  {
    // Top-level entries start at depth 0 with a fresh marker list.
    RowTreeEntryWidget newEntry = new RowTreeEntryWidget(getConfig().getEntryConfig(), entryValue, blank, getListDetailPanel(), 0, Lists.<Boolean>newArrayList());
    add(newEntry);
    return newEntry;
  }


  void createChildEntries(RowTreeEntryWidget parent, boolean expanded, HierarchicalIteratorDataListImpl data)
  {
    // The parent's entry children are cleared first; reused ones are taken out of oldEntries, and
    // the rest have leave called at the end.
    List oldEntries = parent.clearIteratorEntryChildren();
    if( data != null )
    {
      if( expanded )
      {
        int numDisplayEntries = data.getNumDisplayEntries();
        for( int i = 0; i < numDisplayEntries; i++ )
        {
          TreeNode childValue = data.getDisplayEntryValue(i);
          RowTreeEntryWidget entryWidget;
          if (childValue.getData() != null &&
              ((entryWidget = removeReusableEntry(oldEntries, childValue.getData())) != null))
          {
            parent.add(entryWidget);
            entryWidget.setValue(childValue);
            // The depth is recomputed because a reused entry may now sit under a parent at another
            // level.
            entryWidget.setDepth(parent.getDepth() + 1);
          }
          else
          {
            entryWidget = createNewEntry(false, childValue, parent);
            entryWidget.postCreate();
            entryWidget.enter();
          }

          boolean childExpanded = childValue.isExpanded();
          entryWidget.setExpanded(childExpanded);
          if (i == numDisplayEntries - 1) {
            entryWidget.setAsLastChildOfParent();
          }
          createChildEntries(entryWidget, childExpanded, data.getChildData(i));
        }
      }
      else
      {
        clearChildEntries(parent);
      }
    }

    callLeaveOnRemovedChildren(oldEntries);
  }

  private void clearChildEntries(RowTreeEntryWidget parent) {
    List children = parent.getChildren(RowTreeEntryWidget.class);
    for (Object child : children) {
      List removed = ((RowTreeEntryWidget) child).clearIteratorEntryChildren();
      callLeaveOnRemovedChildren(removed);
      // call recursively
      clearChildEntries((RowTreeEntryWidget) child);
    }
  }

  protected RowTreeEntryWidget createNewEntry(boolean blank, Object entryValue, RowTreeEntryWidget parent)
  {
    // A child is one level deeper than its parent and starts from the parent's markers, plus one
    // more that is true when the parent is not its parent's last child.
    RowTreeEntryWidget newEntry = new RowTreeEntryWidget(getConfig().getEntryConfig(), entryValue, blank, getListDetailPanel(), parent.getDepth() + 1, parent.getDepthMarkers());
    newEntry.addDepthMarker(!parent.isLastChildOfParent());
    parent.add(newEntry);
    return newEntry;
  }

  @Override
  public IteratorEntryWidget[] getCheckedEntries()
  {
    List<IteratorEntryWidget> result = new ArrayList<IteratorEntryWidget>();
    for (Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();)
    {
      IteratorEntryWidget entry = (IteratorEntryWidget) iterator.next();
      // Recurses into each top-level entry so checked entries at every depth are returned, parents
      // before their children.
      addCheckedEntries(entry, result);
    }
    return result.toArray(new IteratorEntryWidget[result.size()]);
  }

  private void addCheckedEntries(IteratorEntryWidget entry, List<IteratorEntryWidget> result)
  {
    addEntryIfChecked(entry, result);
    for (Iterator iterator = entry.iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET); iterator.hasNext();)
    {
      IteratorEntryWidget child = (IteratorEntryWidget) iterator.next();
      addCheckedEntries(child, result);
    }
  }

  @Override
  public boolean isGroupingEnabled()
  {
    // never group TreeView Iterator entries
    return false;
  }

  public void toggleRowExpansion(RowTreeEntryWidget entryWidget)
  {
    entryWidget.getTreeNode().toggle();
    // The hierarchy is recomputed after the toggle so the iterator data shows or hides the node's
    // children on the next entry build.
    getIteratorData().recomputeHierarchy();
  }

  /**
   * Returns the index of a tree entry among its sibling entries.
   */
  @Override
  public int getEntryIndex(RowTreeEntryWidget entryWidget)
  {
    // Searches only this widget's direct tree entry children, so an entry not among them gives -1.
    return getChildren(RowTreeEntryWidget.class).indexOf(entryWidget);
  }

  public void collapseAll()
  {
    collapseAll(getIteratorData());
  }

  private void collapseAll(HierarchicalIteratorDataListImpl iteratorData)
  {
    // Collapses nodes without recomputing the hierarchy, so the recursion walks the child data
    // computed before this call.
    for (int i = 0; i < iteratorData.getNumDisplayEntries(); i++) {
      TreeNode entry = iteratorData.getDisplayEntryValue(i);

      if (entry.isExpanded() && !entry.isLeaf()) {
        entry.toggle();
      }

      HierarchicalIteratorDataListImpl childData = iteratorData.getChildData(i);
      if (childData != null) {
        collapseAll(childData);
      }
    }
  }

  public void expandAll()
  {
    expandAll(getIteratorData());
  }

  private void expandAll(HierarchicalIteratorDataListImpl iteratorData) {
    for (int i = 0; i < iteratorData.getNumDisplayEntries(); i++) {
      TreeNode entry = iteratorData.getDisplayEntryValue(i);

      if (!entry.isExpanded() && !entry.isLeaf()) {
        entry.toggle();
      }
    }

    // Recomputing before recursing lets getChildData return data for the nodes just expanded, so
    // each deeper level is expanded in turn.
    iteratorData.recomputeHierarchy();

    for (int i = 0; i < iteratorData.getNumDisplayEntries(); i++) {
      HierarchicalIteratorDataListImpl childData = iteratorData.getChildData(i);
      if (childData != null) {
        expandAll(childData);
      }
    }
  }
}
