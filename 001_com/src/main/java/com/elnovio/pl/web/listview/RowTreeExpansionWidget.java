/*
 * Renders the expand/collapse link of a tree row. The link is shown only for rows whose node is
 * not a leaf, and its icon and alternate text follow the row's current expansion state.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.WebImage;

import gw.api.tree.TreeNode;

public class RowTreeExpansionWidget extends LinkWidget {

  /**
   * Row whose state drives the icon and label; it must be set through setEntry before getIcon or
   * getLabel is called.
   */
  RowTreeEntryWidget _entry;

  public RowTreeExpansionWidget(RowTreeExpansionWidgetConfig compiledElement) {
    super(compiledElement);
  }

  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    // Visibility uses the nearest enclosing row entry, not _entry. The link is hidden outside any
    // row, and on a row with no node or a leaf node.
    RowTreeEntryWidget entryWidget = PCFElementFindUtil.findAncestor(this, RowTreeEntryWidget.class);
    TreeNode treeNode = entryWidget == null ? null : entryWidget.getTreeNode();
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) && treeNode != null && !treeNode.isLeaf();
  }

  public void setEntry(RowTreeEntryWidget entry) {
    _entry = entry;
  }

  public WebImage getIcon() {
    // An expanded row shows the collapse icon and a collapsed row shows the expand icon.
    if (_entry.isExpanded()) {
      return ImageConstants.TREE_TABLE_COLLAPSE;
    } else {
      return ImageConstants.TREE_TABLE_EXPAND;
    }
  }

  public String getLabel() {
    if (_entry.isExpanded()) {
      return PLDisplayKeys.Java_Web_Image_TreeTableCollapse_AltText.localize();
    } else {
      return PLDisplayKeys.Java_Web_Image_TreeTableExpand_AltText.localize();
    }
  }
}
