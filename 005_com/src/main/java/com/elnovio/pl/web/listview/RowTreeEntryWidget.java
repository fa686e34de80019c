/*
 * Wraps a TreeNode as one row of a row tree, passing the node's data to the iterator entry base
 * while keeping the node itself for expansion and leaf state. Depth, depth markers, the last-child
 * flag, the shell flag and the child index offset are set from outside and read by the expansion
 * renderer and the enclosing tree. toggleExpansion hands the entry to the nearest RowTreeWidget
 * ancestor, and isWidgetVisible hides entries whose parent entry is collapsed. When a node's data
 * does not fit the iterator's content type, generateChildElements swaps the row's explicit cells
 * for a parent label cell plus numbered blank cells.
 */
package com.elnovio.pl.web.listview;

import com.google.common.collect.Lists;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tree.TreeNode;
import gw.api.util.TypeUtil;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RowTreeEntryWidget extends IteratorEntryWidget<RowTreeEntryWidgetConfig> implements RowTreeEntryContainer {
  /**
   * The depth of this tree node in the tree.
   */
  private int _depth;
  /**
   * Property name that getPropertyValue answers with the depth instead of passing it to the base
   * class.
   */
  private static final String DEPTH = "depth";
  private TreeNode _treeNode;
  /**
   * Read by the expansion renderer to add the last-child CSS class.
   */
  private boolean _lastChildOfParent = false;
  /**
   * One flag per ancestor level, handed to the expansion template as depthMarkers.
   */
  private List<Boolean> _depthMarkers;
  /**
   * When true, generateChildElements builds no children at all.
   */
  private boolean _shell;
  /**
   * Added to each child entry's position in getEntryIndex.
   */
  private int _childIndexOffset;

  public RowTreeEntryWidget(RowTreeEntryWidgetConfig config, Object value, boolean blankRow, ListDetailPanelWidget listDetailPanelWidget, int depth, List<Boolean> depthMarkers) {
    // The base entry sees the node's data, not the node, and a null value gives a null entry
    // value.
    super(config, value == null ? null : ((TreeNode) value).getData(), blankRow, listDetailPanelWidget);

    _treeNode = ((TreeNode) value);
    _depth = depth;
    // Copied so that later addDepthMarker calls on this entry leave the caller's list unchanged,
    // whereas setDepthMarkers stores the given list as is.
    _depthMarkers = Lists.newArrayList(depthMarkers);
  }

  public int getDepth() {
    return _depth;
  }

  public void setDepth(int depth) {
    _depth = depth;
  }

  public List<Boolean> getDepthMarkers() {
    return _depthMarkers;
  }

  public void setDepthMarkers(List<Boolean> depthMarkers) {
    _depthMarkers = depthMarkers;
  }

  public void addDepthMarker(boolean depthMarkerValue) {
    _depthMarkers.add(depthMarkerValue);
  }

  /**
   * Unwraps the stored node so callers see its data, matching what the constructor gave the base
   * class.
   */
  public Object getValue() {
    return _treeNode == null ? null : _treeNode.getData();
  }

  /**
   * Expects a TreeNode. A null value clears the base value but keeps the previous _treeNode, so
   * isLeaf, isExpanded and getTreeNode still use the old node.
   */
  public void setValue(Object entryValue) {
    if (entryValue != null) {
      _treeNode = (TreeNode) entryValue;
      super.setValue(_treeNode.getData());
    }
    else {
      super.setValue(null);
    }
  }

  /**
   * Callback method used by RowTreeExpansionWidget to toggle the visual expansion of this
   * RowTreeEntryWidget's children.
   */
  public void toggleExpansion() {
    // find the RowTreeWidget and tell it to either expand or collapse rows
    PCFElementFindUtil.findAncestorByClass(this, RowTreeWidget.class).toggleRowExpansion(this);

    // Runs after the toggle, flagging the request so the client's scroll position is restored.
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  /**
   * Makes the row expand or collapse depending on the value of the 'expanded' argument.
   *
   * @param expanded specify true to expand the row and false to collapse it
   */
  public void setExpanded(boolean expanded) {
    // Without a node there is nothing to change, so the call does nothing.
    if(_treeNode != null && _treeNode.isExpanded() != expanded) //only toggle when current state is different
      _treeNode.toggle();
  }

  public void setAsLastChildOfParent() {
    _lastChildOfParent = true;
  }

  public boolean isLastChildOfParent() {
    return _lastChildOfParent;
  }

  @Override
  public Object getPropertyValue(String name) {
    // A lookup of "depth" returns the boxed int depth; every other name goes to the base class.
    if (DEPTH.equals(name)) {
      return _depth;
    }

    return super.getPropertyValue(name);
  }

  @Override
  public Boolean isCheckboxVisible() {
    // The checkbox shows only when the base allows it and the node's data type fits the iterator's
    // content type, the same test that turns a row into a parent label row.
    return super.isCheckboxVisible() && TypeUtil.isNominallyOrStructurallyAssignable(getConfig().getIteratorConfig().getContentType(), TypeSystem.getFromObject(getValue()));
  }

  @Override
  public boolean isWidgetVisible(final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    if(!super.isWidgetVisible(renderedOnly, renderContext, parentEditable)) {
      return false;
    }
    // a row nested under a collapsed parent row is hidden
    else if (getParent() instanceof RowTreeEntryWidget && !((RowTreeEntryWidget) getParent()).isExpanded()) {
      return  false;
    } else {
      return true;
    }
  }

  /**
   * Detaches each nested RowTreeEntryWidget child, leaves other children, and returns the removed
   * ones in their original order. Matches are gathered first and removed in a second pass so the
   * child list is not changed while it is iterated.
   */
  List<PCFElement> clearIteratorEntryChildren() {
    List<PCFElement> toRemove = new ArrayList<PCFElement>(getNumChildren());
    for (ListIterator it = iterateChildren(); it.hasNext(); ) {
      PCFElement child = (PCFElement) it.next();
      if (child instanceof RowTreeEntryWidget) {
        toRemove.add(child);
      }
    }
    for (ListIterator removeIt = toRemove.listIterator(); removeIt.hasNext(); ) {
      PCFElement child = (PCFElement) removeIt.next();
      remove(child);
    }
    return toRemove;
  }

  @Override
  protected void generateChildElements() {
    if (!isShell()) {
      super.generateChildElements();
      // Data whose type is not the iterator's content type is shown as a parent label row:
      // explicit cells are dropped and replaced by one label cell and blank filler cells.
      if(getValue() != null && !TypeUtil.isNominallyOrStructurallyAssignable(getConfig().getIteratorConfig().getContentType(), TypeSystem.getFromObject(getValue()))) {
        RowWidget row = getChild(RowWidget.class);
        // Starts at -1 because the label cell takes the place of one removed cell; removing 4
        // explicit cells leaves 3 extra cells to fill.
        int numExtraCells = -1;
        for(Object cellObj : row.getChildren(PCFElementByClassCriteria.CELL_WIDGET)) {
          CellWidget cell = (CellWidget) cellObj;
          // Implicit cells stay in the row; only explicit ones are removed and counted.
          if(!cell.isImplicit()) {
            row.remove(cell);
            numExtraCells++;
          }
        }
        row.add(getConfig().createParentLabelCell());
        // With a container label colspan configured no blank cells are added; otherwise 3 extra
        // cells yield blanks created with suffixes 3, 2 and 1 in that order.
        if (!getConfig().getIteratorConfig().hasContainerLabelColspan()) {
          while (numExtraCells > 0) {
            row.add(getConfig().createBlankCell(numExtraCells));
            numExtraCells--;
          }
        }
      }
    }
  }

  private boolean isShell() {
    return _shell;
  }

  public void setShell(boolean shell) {
    _shell = shell;
  }

  public void setChildIndexOffset(int offset) {
    _childIndexOffset = offset;
  }

  public boolean isLeaf() {
    // A missing node counts as not a leaf.
    return _treeNode != null ? _treeNode.isLeaf() : false;
  }

  /**
   * Unlike isLeaf this reads the node directly, so it needs a non-null node.
   */
  public boolean isExpanded() {
    return _treeNode.isExpanded();
  }

  /**
   * Position of the child among this entry's RowTreeEntryWidget children plus the offset: with
   * offset 5 the second child gives 6, and a widget that is not a child gives 4 because indexOf
   * returns -1.
   */
  public int getEntryIndex(RowTreeEntryWidget entryWidget) {
    return _childIndexOffset + getChildren(RowTreeEntryWidget.class).indexOf(entryWidget);
  }

  TreeNode getTreeNode() {
    return _treeNode;
  }

  public RowTreeWidgetConfig getIteratorConfig() {
    return getConfig().getIteratorConfig();
  }
}
