/*
 * Represents one row of a tree-shaped list as a widget wrapping a TreeNode. The node's data is
 * handed to the inherited iterator entry as its value, while the node itself is kept for expansion
 * state. Nested rows are child widgets of this entry, each one depth level deeper, and
 * RowTreeWidget builds and rebuilds them. Expansion requests go up to the enclosing RowTreeWidget.
 * A row whose data is not of the list's content type is redrawn as a container row, with a label
 * cell in place of its own cells.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.tree.TreeNode;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RowTreeEntryWidget extends IteratorEntryWidget implements RowTreeEntryContainer {
  /**
   * Nesting level of the row: 0 for top-level rows and the parent's depth plus one for nested
   * rows; page expressions read it as the "depth" property.
   */
  int _depth;

  private static final String DEPTH = "depth";
  static final String CONTAINER = "__container";

  private TreeNode _treeNode;
  private boolean _shell;
  private int _childIndexOffset;

  public RowTreeEntryWidget(RowTreeEntryWidgetConfig config, Object value, boolean blank, ListDetailPanelWidget listDetailPanel, int depth) {
    // The inherited value is the node's data, not the node itself; a null value gives null data.
    super(config, value == null ? null : ((TreeNode) value).getData(), blank, listDetailPanel);
    _treeNode = (TreeNode) value;
    _depth = depth;
  }

  public int getDepth() {
    return _depth;
  }

  public void setDepth(int depth) {
    _depth = depth;
  }

  public Object getValue() {
    return _treeNode == null ? null : _treeNode.getData();
  }

  public void setValue(Object entryValue) {
    // entryValue must be a TreeNode; the node is replaced and its data becomes the inherited
    // value.
    _treeNode = (TreeNode) entryValue;
    super.setValue(_treeNode.getData());
  }

  public void toggleExpansion() {
    // Delegates to the enclosing RowTreeWidget, which toggles the node and recomputes the visible
    // hierarchy.
    PCFElementFindUtil.findAncestor(this, RowTreeWidget.class).toggleRowExpansion(this);
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  public void setExpanded(boolean expanded) {
    // Toggles only on a mismatch, so passing the current state leaves the node untouched.
    if (_treeNode.isExpanded() != expanded) {
      _treeNode.toggle();
    }
  }

  @Override
  public Object getPropertyValue(String name) {
    if (DEPTH.equals(name)) {
      return _depth;
    } else if (CONTAINER.equals(name)) {
      // Returns the inherited value, which holds the node data passed to the constructor or to
      // setValue.
      return super.getValue();
    } else {
      return super.getPropertyValue(name);
    }
  }

  @Override
  public Boolean isCheckboxVisible() {
    // Container rows, whose data is not of the list's content type, show no checkbox even when the
    // inherited rule would show one.
    return super.isCheckboxVisible() && getConfig().getIteratorConfig().getContentType().isAssignableFrom(TypeSystem.getFromObject(getValue()));
  }

  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    if (!super.isWidgetVisible(renderedOnly, renderContext, parentEditable)) {
      return false;
    }
    // A nested row is hidden while its parent row is collapsed; top-level rows follow only the
    // inherited rule.
    return !(getParent() instanceof RowTreeEntryWidget) || ((RowTreeEntryWidget) getParent()).isExpanded();
  }

  List<PCFElement> clearIteratorEntryChildren() {
    // Matches are collected first and removed in a second pass so the child list is not changed
    // while it is being iterated; only nested row entries are removed, and other children stay.
    List<PCFElement> toRemove = new ArrayList<PCFElement>(getNumChildren());
    for (ListIterator childIterator = iterateChildren(); childIterator.hasNext();) {
      PCFElement child = (PCFElement) childIterator.next();
      if (child instanceof RowTreeEntryWidget) {
        toRemove.add(child);
      }
    }
    for (ListIterator removeIterator = toRemove.listIterator(); removeIterator.hasNext();) {
      PCFElement child = (PCFElement) removeIterator.next();
      remove(child);
    }
    return toRemove;
  }

  protected void generateChildElements() {
    if (!isShell()) {    // a shell entry generates no child elements
      super.generateChildElements();
      // Example: a container row with four non-implicit cells has all four removed, which leaves
      // numExtraCells at 3; the label cell and three blank cells are then added, so the column
      // count stays at four. With no non-implicit cells, the label cell is still added and no
      // blanks follow.
      if (getValue() != null && !getConfig().getIteratorConfig().getContentType().isAssignableFrom(TypeSystem.getFromObject(getValue()))) {
        RowWidget row = (RowWidget) getChild(RowWidget.class);
        int numExtraCells = -1;    // one of the removed cells is replaced by the container label cell
        for (CellWidget cell : row.getChildren(CellWidget.class)) {
          if (!cell.isImplicit()) {
            row.remove(cell);
            numExtraCells++;
          }
        }
        row.add(getConfig().createParentLabelCell());
        // fill the remaining removed cells with blank cells to keep the column count
        for (; numExtraCells > 0; numExtraCells--) {
          // Each blank cell gets its id suffixed with the remaining count (3, then 2, then 1), so
          // the ids differ within the row.
          row.add(getConfig().createBlankCell(numExtraCells));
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

  public RowTreeEntryWidgetConfig getConfig() {
    return (RowTreeEntryWidgetConfig) super.getConfig();
  }

  public boolean isExpanded() {
    return _treeNode.isExpanded();
  }

  public int getEntryIndex(RowTreeEntryWidget entryWidget) {
    // Index among this row's nested entries, shifted by _childIndexOffset; a widget that is not a
    // child gives indexOf's -1 plus the offset.
    return _childIndexOffset + getChildren(RowTreeEntryWidget.class).indexOf(entryWidget);
  }

  TreeNode getTreeNode() {
    return _treeNode;
  }
}
