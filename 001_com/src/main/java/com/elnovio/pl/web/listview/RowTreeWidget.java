/*
 * Shows hierarchical data as a tree of rows. On each rebuild it walks the hierarchical iterator
 * data level by level, reusing existing row widgets whose data matches and creating the rest. Each
 * child row is nested inside its parent entry with a depth one greater. Expansion state lives on
 * the TreeNode objects: toggling, collapseAll and expandAll change the nodes, and toggling
 * recomputes the hierarchy so the next rebuild sees the new visible entries. Rows that are not
 * reused are passed to callLeaveOnRemovedChildren, and checked rows are gathered from every
 * nesting level.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.data.HierarchicalIteratorDataListImpl;

import gw.api.tree.TreeNode;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowTreeWidget extends RowIteratorWidget implements RowTreeEntryContainer {
  /**
   * Root used when the bound value is null: a leaf with no data and no children whose toggle does
   * nothing.
   */
  private static final TreeNode EMPTY_ROOT = new TreeNode() {
    public Object getData() {
      return null;
    }

    public int getNumChildren() {
      return 0;
    }

    public boolean isLeaf() {
      return true;
    }

    public List<? extends TreeNode> getChildren() {
      return Collections.emptyList();
    }

    public TreeNode getChild(int idx) {
      return null;
    }

    public void toggle() {
    }

    public boolean isExpanded() {
      return false;
    }

    public void setData(Object data) {
    }
  };

  public RowTreeWidget(RowTreeWidgetConfig config) {
    super(config);
  }

  protected Object getValueWithErrorChecking() {
    Object value = super.getValueWithErrorChecking();
    // A null value is replaced by EMPTY_ROOT, so a null result never reaches the iterator data.
    if (value == null) {
      return EMPTY_ROOT;
    } else {
      return value;
    }
  }

  protected void createEntries(List oldEntries) {
    HierarchicalIteratorDataListImpl data = (HierarchicalIteratorDataListImpl) getIteratorData();
    // oldEntries holds the rows from the previous build; reused entries are removed from it, and
    // leave is called on the remainder at the end.
    int numDisplayEntries = data.getNumDisplayEntries();
    for (int i = 0; i < numDisplayEntries; i++) {
      TreeNode entryValue = data.getDisplayEntryValue(i);
      RowTreeEntryWidget entryWidget;
      // Rows with null data are never reused. Each one gets a new widget, and postCreate then
      // enter are called on it in that order.
      if (entryValue.getData() != null && (entryWidget = removeReusableEntry(oldEntries, entryValue.getData())) != null) {
        add(entryWidget);
        entryWidget.setValue(entryValue);
      } else {
        entryWidget = createNewEntry(false, entryValue);
        entryWidget.postCreate();
        entryWidget.enter();
      }
      boolean expanded = entryValue.isExpanded();
      // Syncs the widget's node with the displayed node's expansion state, then rebuilds this
      // row's nested rows from the child data at the same index.
      entryWidget.setExpanded(expanded);
      createChildEntries(entryWidget, expanded, data.getChildData(i));
    }
    callLeaveOnRemovedChildren(oldEntries);
  }

  public IType getContentType() {
    return getConfig().getContentType();
  }

  private RowTreeEntryWidget removeReusableEntry(List entryList, Object entryValue) {
    RowTreeEntryWidget result = null;
    for (Object entry : entryList) {
      // Matches on the entry's node data using equals and takes the first match; the loop breaks
      // right after removing it, so the list is not iterated again after the change.
      if (entry instanceof RowTreeEntryWidget && entryValue.equals(((RowTreeEntryWidget) entry).getValue())) {
        entryList.remove(entry);
        result = (RowTreeEntryWidget) entry;
        break;
      }
    }
    return result;
  }

  @Override
  protected RowTreeEntryWidget createNewEntry(boolean blank, Object entryValue) {
    // Top-level rows start at depth 0 and are added directly to this widget.
    RowTreeEntryWidget newEntry = new RowTreeEntryWidget(getConfig().getEntryConfig(), entryValue, blank, getListDetailPanel(), 0);
    add(newEntry);
    return newEntry;
  }

  private void createChildEntries(RowTreeEntryWidget parent, boolean expanded, HierarchicalIteratorDataListImpl data) {
    // Nested rows are detached first so they can be reused by data match; leave is called on any
    // that are not reused.
    List oldEntries = parent.clearIteratorEntryChildren();
    if (data != null) {
      if (expanded) {
        int numDisplayEntries = data.getNumDisplayEntries();
        for (int i = 0; i < numDisplayEntries; i++) {
          TreeNode childValue = data.getDisplayEntryValue(i);
          RowTreeEntryWidget entryWidget;
          if (childValue.getData() != null && (entryWidget = removeReusableEntry(oldEntries, childValue.getData())) != null) {
            parent.add(entryWidget);
            entryWidget.setValue(childValue);
            // A reused row may have moved to another level, so its depth is reset from the parent.
            entryWidget.setDepth(parent.getDepth() + 1);
          } else {
            entryWidget = createNewEntry(false, childValue, parent);
            entryWidget.postCreate();
            entryWidget.enter();
          }
          boolean childExpanded = childValue.isExpanded();
          entryWidget.setExpanded(childExpanded);
          createChildEntries(entryWidget, childExpanded, data.getChildData(i));
        }
      } else {
        clearChildEntries(parent);
      }
    }
    // Also runs when data is null, so leave is called on every detached nested row of a row that
    // has no child data.
    callLeaveOnRemovedChildren(oldEntries);
  }

  private void clearChildEntries(RowTreeEntryWidget parent) {
    List<RowTreeEntryWidget> children = parent.getChildren(RowTreeEntryWidget.class);
    for (RowTreeEntryWidget child : children) {
      List removed = child.clearIteratorEntryChildren();
      callLeaveOnRemovedChildren(removed);
      clearChildEntries(child);
    }
  }

  protected RowTreeEntryWidget createNewEntry(boolean blank, Object entryValue, RowTreeEntryWidget parent) {
    // Nested rows get their parent's depth plus one and are added under the parent entry, not
    // under this widget.
    RowTreeEntryWidget newEntry = new RowTreeEntryWidget(getConfig().getEntryConfig(), entryValue, blank, getListDetailPanel(), parent.getDepth() + 1);
    parent.add(newEntry);
    return newEntry;
  }

  public IteratorEntryWidget[] getCheckedEntries() {
    List<IteratorEntryWidget> result = new ArrayList<IteratorEntryWidget>();
    // Pre-order walk: each entry is checked before its nested entries, so parents come before
    // their children in the result.
    Iterator iterator = iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    while (iterator.hasNext()) {
      IteratorEntryWidget entry = (IteratorEntryWidget) iterator.next();
      addCheckedEntries(entry, result);
    }
    return result.toArray(new IteratorEntryWidget[result.size()]);
  }

  private void addCheckedEntries(IteratorEntryWidget entry, List<IteratorEntryWidget> result) {
    addEntryIfChecked(entry, result);

    Iterator iterator = entry.iterateChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    while (iterator.hasNext()) {
      IteratorEntryWidget child = (IteratorEntryWidget) iterator.next();
      addCheckedEntries(child, result);
    }
  }

  public RowTreeWidgetConfig getConfig() {
    return (RowTreeWidgetConfig) super.getConfig();
  }

  public void toggleRowExpansion(RowTreeEntryWidget entryWidget) {
    // The node is toggled first and the hierarchy recomputed afterwards, so the iterator data's
    // visible entries and child data reflect the new state.
    entryWidget.getTreeNode().toggle();
    ((HierarchicalIteratorDataListImpl) getIteratorData()).recomputeHierarchy();
  }

  public int getEntryIndex(RowTreeEntryWidget entryWidget) {
    // Counts only top-level rows; a nested row gives -1 here and is indexed by its parent entry.
    return getChildren(RowTreeEntryWidget.class).indexOf(entryWidget);
  }

  public void collapseAll() {
    collapseAll((HierarchicalIteratorDataListImpl) getIteratorData());      // starting at the root will walk over the entire tree
  }

  private void collapseAll(HierarchicalIteratorDataListImpl iteratorData) {
    // Only expanded non-leaf nodes are toggled, so calling it again changes nothing; the recursion
    // follows whatever child data the iterator data currently holds.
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

  public void expandAll() {
    expandAll((HierarchicalIteratorDataListImpl) getIteratorData());    // starting at the root will walk over the entire tree
  }

  private void expandAll(HierarchicalIteratorDataListImpl iteratorData) {
    // first iteration - toggle all eligible nodes for expansion
    for (int i = 0; i < iteratorData.getNumDisplayEntries(); i++) {
      TreeNode entry = iteratorData.getDisplayEntryValue(i);
      // Only collapsed non-leaf nodes are toggled, so nodes that are already open stay open.
      if (!entry.isExpanded() && !entry.isLeaf()) {
        entry.toggle();
      }
    }
    // now that all valid nodes from this iteration are expanded, recompute to get the next level
    iteratorData.recomputeHierarchy();
    // Each child level is expanded by the recursive call, which toggles and recomputes that level
    // in turn before descending further.
    for (int i = 0; i < iteratorData.getNumDisplayEntries(); i++) {
      HierarchicalIteratorDataListImpl childData = iteratorData.getChildData(i);
      if (childData != null) {
        expandAll(childData);
      }
    }
  }
}
