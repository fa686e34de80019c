/*
 * Wraps a tree node's children as iterator data for the row tree widget and builds a matching tree
 * of child data objects for expanded nodes. The superclass constructor filters, sorts and pages
 * the children. The overridden pageList first runs computeHierarchy, which creates or reuses a
 * child data object for each expanded entry, stores it in _childData under the entry's list
 * position, and recurses through recomputeHierarchy. Filters and sort settings act on each node's
 * data; non-content nodes pass only through DualTypeRowTreeFilter filters and sort ahead of
 * content nodes. Display indexes are shifted by _pageStart to reach the stored keys.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.RowTreeWidget;
import com.elnovio.pl.web.navigation.Destination;

import gw.api.tree.TreeNode;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Used to specify data for the row tree widget
 */
public class HierarchicalIteratorDataListImpl extends IteratorDataListImpl {

  /**
   * Keyed by list position; collapsed entries with no earlier child are stored as null. It has no
   * initializer, so entries put here while the superclass constructor runs pageList are kept.
   */
  private Map<Integer, HierarchicalIteratorDataListImpl> _childData;
  private HierarchicalIteratorDataListImpl _parentData;
  private TreeNode _node;
  /**
   * Absolute index of the first entry on the current page, set in pageList.
   */
  private int _pageStart;

  public HierarchicalIteratorDataListImpl(TreeNode treeNode,
                          PCFThisSymbolProvider baseSymbols,
                          IteratorWidgetSettings settings,
                                          HierarchicalIteratorDataListImpl parentData) {
    // Filtering, sorting and paging of the children run inside this call, before _parentData and
    // _node are assigned.
    super(treeNode.getChildren(), baseSymbols, settings);
    _parentData = parentData;
    _node = treeNode;
  }

  public void setChildData(int index,
                           HierarchicalIteratorDataListImpl childData) {
    if (_childData == null)
      _childData = new HashMap<Integer, HierarchicalIteratorDataListImpl>();
    _childData.put(index, childData);
  }

  /**
   * With a page starting at 20, display index 0 maps to absolute index 20.
   */
  public HierarchicalIteratorDataListImpl getChildData(int displayIndex) {
    return getAbsoluteChildData(displayIndex + _pageStart);
  }

  public TreeNode getDisplayEntryValue(int entryIndex) throws IllegalArgumentException
  {
    return (TreeNode) super.getDisplayEntryValue( entryIndex );
  }

  // for row tree widgets, sumables and drilldown links bind the backing content -- not the row tree structure
  public Object getDisplayEntryValueForDrilldown( int entryIndex ) throws IllegalArgumentException
  {
    // Returns the node's backing data rather than the TreeNode wrapper.
    return getDisplayEntryValue( entryIndex ).getData();
  }

  /**
   * Creates the map on first use and returns null when no child is stored at that index.
   */
  public HierarchicalIteratorDataListImpl getAbsoluteChildData(int absIndex) {
    if (_childData == null)
      _childData = new HashMap<>();
    return _childData.get(absIndex);
  }

  /**
   * Builds the hierarchy over the whole filtered list before paging. _pageStart is read after
   * validateCurrentPage, which may lower the current page.
   */
  protected List pageList(List displayList, Paging paging) {
    computeHierarchy((List<TreeNode>) displayList);
    validateCurrentPage(paging);
    _pageStart = paging.getCurrentPageStart();

    return super.pageList(displayList, paging);
  }

  protected List filterList(List backingList) {
    List<Object> result = new ArrayList<>();
    BeanBasedQueryFilter[] filters = _settings.getAllFilters();

    for (Object entry : backingList) {
      boolean accept = true;
      // With no filters the node's data is never inspected, and every entry is kept.
      if (filters.length > 0) {
        Object data = ((TreeNode) entry).getData();
        // The base symbols must be a RowTreeWidget here, because its content type decides which
        // filters apply.
        boolean isContent = ((RowTreeWidget)getBaseSymbols()).getContentType().isAssignableFrom(TypeSystem.getFromObject(data));

        for (BeanBasedQueryFilter filter : filters) {
          //content nodes, or any filter which explicitly supports dual type node processing
          if (isContent || (filter instanceof DualTypeRowTreeFilter)) {
            if (!filter.applyFilter(data)) {
              accept = false;
              break;
            }
          }
          //filter is not dual type node support, and the node is not content
          else {
            continue;
          }
        }
      }
      if (accept) {
        result.add(entry);
      }
    }

    return result;
  }

  protected IteratorDataComparator getSortComparator(
      PCFThisSymbolProvider baseSymbols) {
    return new HierarchicalDataComparator(_settings, baseSymbols);
  }

  private class HierarchicalDataComparator extends IteratorDataComparator {
    public HierarchicalDataComparator(IteratorWidgetSettings settings,
                                      PCFThisSymbolProvider baseSymbols) {
      super(settings, baseSymbols);
    }

    public int compare(Object entry1, Object entry2) {
      IType contentType = ((RowTreeWidget)getBaseSymbols()).getContentType();
      // Only two content nodes are compared through the sort settings, on their data; non-content
      // nodes sort before content nodes and are equal to each other.
      boolean isContent1 = contentType.isAssignableFrom( TypeSystem.getFromObject( ((TreeNode)entry1).getData() ) );
      boolean isContent2 = contentType.isAssignableFrom( TypeSystem.getFromObject( ((TreeNode)entry2).getData() ) );
      if( isContent1 && isContent2 )
      {
        return super.compare(((TreeNode) entry1).getData(), ((TreeNode) entry2).getData());
      }
      else
      {
        // non-content nodes first, content nodes after
        return Boolean.compare(isContent1, isContent2);
      }
    }
  }

  private void computeHierarchy(List<TreeNode> displayList) {
    for (int i = 0; i < displayList.size(); i++) {
      TreeNode entry = displayList.get(i);
      // Each child gets its own settings copied from this list's, with a new Paging(0). These are
      // built on every pass, even for collapsed entries.
      Paging childPaging = new Paging(0);
      IteratorWidgetSettings childSettings = new IteratorWidgetSettings(_settings, childPaging);
      IteratorData childData = getAbsoluteChildData(i);
      // An existing child is reused and rebuilt. A collapsed entry keeps whatever child object it
      // had before, or null.
      if (entry.isExpanded()) {
        if (childData == null)
          childData = new HierarchicalIteratorDataListImpl(entry,
              getBaseSymbols(), childSettings, this);
        ((HierarchicalIteratorDataListImpl) childData).recomputeHierarchy();
      }
      setChildData(i, (HierarchicalIteratorDataListImpl) childData);
    }
  }

  public void recomputeHierarchy() {
    // Walks the paged _displayList, so keys here are display positions rather than filtered-list
    // positions.
    computeHierarchy(_displayList);
  }

  public Object getFilteredEntryValue(int i) {
    return _filteredList.get(i);
  }

  /**
   * Returns this list if any display entry's data equals any destination argument. Otherwise it
   * searches children depth-first in HashMap order, and returns null when nothing matches.
   */
  public IteratorData getIteratorDataForEntry(Destination destination) {
    boolean match = false;

    String[] argNames = destination.getDestinationArgNameArray();
    for (Object value : _displayList) {
      for (String argName : argNames) {
        Object destinationParam = destination.getVariable(argName);
        match = ObjectUtils.equals(destinationParam, ((TreeNode) value)
            .getData());
        if (match) {
          return this;
        }
      }
    }

    if (_childData != null) {
      for (HierarchicalIteratorDataListImpl child : _childData.values()) {
        if (child != null) {
          IteratorData rtn = child.getIteratorDataForEntry(destination);
          if (rtn != null) {
            return rtn;
          }
        }
      }
    }

    return null;

  }

  public HierarchicalIteratorDataListImpl getParentData() {
    return _parentData;
  }

  public Object getThisData() {
    return _node.getData();
  }

  /**
   * Matches children by equals and returns -1 if none matches.
   */
  public int getChildIndex(IteratorData child) {
    for( Map.Entry<Integer, HierarchicalIteratorDataListImpl> entry : _childData.entrySet() ) {
      if (ObjectUtils.equals(entry.getValue(), child))
        return entry.getKey().intValue();
    }
    return -1;
  }

  /**
   * Expands a collapsed, non-leaf entry, rebuilds the hierarchy and returns the child data object
   * stored for that display index. Any exception, such as an out-of-range index, yields null.
   */
  public Object getFirstChildData(int currentDataIndex) {
    try {
      Object child = _displayList.get(currentDataIndex);
      if (!(child instanceof TreeNode)) {
        return null;
      }
      TreeNode childNode = (TreeNode) child;
      if (childNode.isLeaf()) {
        return null;
      }
      if( !childNode.isExpanded() ) {
        childNode.toggle();
      }
      recomputeHierarchy();
      return _childData.get(currentDataIndex);
    } catch (Exception e) {
      return null;
    }
  }
}
